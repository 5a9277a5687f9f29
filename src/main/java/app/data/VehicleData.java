package app.data;

import app.data.GameDataProto.VehicleDef;

/**
 * The vehicles, by id, as read from data/vehicles.data.
 */
public class VehicleData extends CatalogMap<VehicleDef> {

}
