package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.QuestCatalog;
import app.data.MapChangeModule.MapChangeCollection;

/**
 * Loads a data file of MapChangeCollection entries into a QuestCatalog, keyed by each entry's
 * getId, with the parsing and filling done in DataLoader.
 */
public class QuestLoader extends DataLoader<QuestCatalog, MapChangeCollection> {

    public QuestLoader(FileHandleResolver resolver) {
        super(resolver, MapChangeCollection.getDefaultInstance(), MapChangeCollection::getId, QuestCatalog::new);
    }

}
