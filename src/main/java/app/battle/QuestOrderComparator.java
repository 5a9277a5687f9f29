/*
 * Orders drop entries for a list by the current sort mode, which starts as LEVEL. Each compare
 * looks up both monsters and works out four keys: level with higher first, localized name by
 * collator, monster id, and an affordable count from CostCalculator using level and kills. Each
 * mode returns one key, with another key to break ties.
 */
package app.battle;

import app.util.Language;
import app.data.GameDataProto.MarketItem;
import app.data.GameData;
import app.data.MonsterData;
import app.client.CostCalculator;
import app.client.GameSettings;
import app.client.ItemText;
import app.proto.BoostProtocol;

import java.text.Collator;

public class QuestOrderComparator {
    private final GameData context;
    private final GameSettings settings;
    private final Collator collator;
    private SortMode sortMode;

    public QuestOrderComparator(GameData context, GameSettings settings) {
        this.context = context;
        this.settings = settings;
        // The collator's locale is fixed from the language at construction, while names are still
        // localized with the current language on each compare.
        collator = Collator.getInstance(settings.getLanguage().getLocale());
        sortMode = SortMode.LEVEL;
    }

    public int compare(BoostProtocol.DropEntry d1, BoostProtocol.DropEntry d2) {
        MonsterData monsterData = context.definitions().getMonsters();
        MarketItem m1 = monsterData.get(d1.getMonsterId());
        MarketItem m2 = monsterData.get(d2.getMonsterId());
        MarketItem.MonsterInfo i1 = m1.getInfo();
        MarketItem.MonsterInfo i2 = m2.getInfo();
        int level1 = i1.getLevel();
        int level2 = i2.getLevel();
        int affordable1 = CostCalculator.countAffordable(level1, d1.getKills());
        int affordable2 = CostCalculator.countAffordable(level2, d2.getKills());
        Language language = settings.getLanguage();
        int level = -Integer.compare(level1, level2);
        int name = collator.compare(ItemText.localize(language, m1.getName()), ItemText.localize(language, m2.getName()));
        int id = Long.compare(d1.getMonsterId(), d2.getMonsterId());
        int complete = Integer.compare(affordable1, affordable2);
        switch (sortMode) {
            case NAME:
                // NAME breaks ties by level, and LEVEL breaks ties by name.
                return name == 0 ? level : name;
            case LEVEL:
                return level == 0 ? name : level;
            case COMPLETE:
                // COMPLETE puts larger counts first, with higher ids first on ties. For counts 3
                // and 1, complete is 1 and the result is -1, so the entry with 3 comes first.
                // INCOMPLETE reverses both keys.
                return complete == 0 ? -id : -complete;
            case INCOMPLETE:
                return complete == 0 ? id : complete;
            default:
                throw new IllegalStateException("Unknown sort: " + sortMode);
        }
    }

    public void setSortMode(SortMode sortMode) {
        this.sortMode = sortMode;
    }

    public enum SortMode {
        LEVEL, NAME, COMPLETE, INCOMPLETE
    }
}
