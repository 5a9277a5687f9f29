package app.loaders;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.data.MonsterData;
import app.data.GameDataProto.MarketItem;

/**
 * Loads a data file of MarketItem entries into a MonsterData, keyed by each entry's getId, with
 * the parsing done in DataLoader.
 */
public class MonsterLoader extends DataLoader<MonsterData, MarketItem> {

    public MonsterLoader(FileHandleResolver resolver) {
        super(resolver, MarketItem.getDefaultInstance(), MarketItem::getId, MonsterData::new);
    }

}
