package app.data;

import app.data.GameDataProto.CutsceneDef;

/**
 * The cutscenes, by id, as read from data/cutscenes.data.
 */
public class CutsceneData extends CatalogMap<CutsceneDef> {

}
