package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.Context2;
import app.data.MapChangeModule.MapChangeCollection;

public class QuestLoader extends DataLoader<Context2, MapChangeCollection> {

    public QuestLoader(FileHandleResolver resolver) {
        super(resolver, MapChangeCollection.getDefaultInstance(), MapChangeCollection::getId, Context2::new);
    }

}
