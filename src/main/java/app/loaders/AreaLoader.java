/*
 * Sets up DataLoader for AreaData built from AreaDef records, passing the default AreaDef, its id
 * getter and the AreaData constructor.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.AreaData;
import app.data.GameDataProto.AreaDef;

public class AreaLoader extends DataLoader<AreaData, AreaDef> {

    public AreaLoader(FileHandleResolver resolver) {
        super(resolver, AreaDef.getDefaultInstance(), AreaDef::getId, AreaData::new);
    }

}
