/*
 * Loads a data file of CutsceneDef entries into a CutsceneData, keyed by each entry's getId, with
 * the parsing done in DataLoader.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.CutsceneData;
import app.data.GameDataProto.CutsceneDef;

public class CutsceneLoader extends DataLoader<CutsceneData, CutsceneDef> {

    public CutsceneLoader(FileHandleResolver resolver) {
        super(resolver, CutsceneDef.getDefaultInstance(), CutsceneDef::getId, CutsceneData::new);
    }

}
