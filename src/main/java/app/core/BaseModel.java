package app.core;

/**
 * A model whose fields are filled by reflection from a JSON asset.
 */
public abstract class BaseModel {

}
