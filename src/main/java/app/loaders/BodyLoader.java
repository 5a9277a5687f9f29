/*
 * Sets up DataLoader for BodyData built from BodyDef records, passing the default BodyDef, its id
 * getter and the BodyData constructor.
 */
package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.BodyData;
import app.data.GameDataProto.BodyDef;

public class BodyLoader extends DataLoader<BodyData, BodyDef> {

    public BodyLoader(FileHandleResolver resolver) {
        super(resolver, BodyDef.getDefaultInstance(), BodyDef::getId, BodyData::new);
    }

}
