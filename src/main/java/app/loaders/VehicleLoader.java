package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.VehicleData;
import app.data.GameDataProto.VehicleDef;

/**
 * Loads a data file of VehicleDef entries into a VehicleData, keyed by each entry's getId, with
 * the parsing done in DataLoader.
 */
public class VehicleLoader extends DataLoader<VehicleData, VehicleDef> {

    public VehicleLoader(FileHandleResolver resolver) {
        super(resolver, VehicleDef.getDefaultInstance(), VehicleDef::getId, VehicleData::new);
    }

}
