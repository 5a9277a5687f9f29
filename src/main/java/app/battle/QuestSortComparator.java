package app.battle;

import app.util.Language;
import app.data.GameDataProto.MarketItem;
import app.data.GameData;
import app.data.MonsterData;
import app.client.GameSettings;
import app.client.ItemText;
import app.client.RequirementUtil;
import app.proto.BoostProtocol;

import java.text.Collator;

/**
 * Orders drop entries by the current sort mode, which starts as LEVEL. Each compare looks up both
 * monsters and works out level with higher first, localized name by a collator fixed at
 * construction, whether each entry meets its monster's requirement for its kills, and the monster
 * id. Each mode returns one key, with another key to break ties.
 */
public class QuestSortComparator {
    private final GameData context;
    private final GameSettings settings;
    private final Collator collator;
    private SortMode sortMode;

    public QuestSortComparator(GameData context, GameSettings settings) {
        this.context = context;
        this.settings = settings;
        collator = Collator.getInstance(settings.getLanguage().getLocale());
        sortMode = SortMode.LEVEL;
    }

    public int compare(BoostProtocol.DropEntry d1, BoostProtocol.DropEntry d2) {
        MonsterData monsterData = context.definitions().getMonsters();
        MarketItem m1 = monsterData.get(d1.getMonsterId());
        MarketItem m2 = monsterData.get(d2.getMonsterId());
        MarketItem.MonsterInfo i1 = m1.getInfo();
        MarketItem.MonsterInfo i2 = m2.getInfo();
        boolean ok1 = RequirementUtil.meetsRequirement(m1, d1.getKills());
        boolean ok2 = RequirementUtil.meetsRequirement(m2, d2.getKills());
        Language language = settings.getLanguage();
        int level = -Integer.compare(i1.getLevel(), i2.getLevel());
        int name = collator.compare(ItemText.localize(language, m1.getName()), ItemText.localize(language, m2.getName()));
        // Negated so that entries meeting the requirement sort first.
        int complete = -Boolean.compare(ok1, ok2);
        // Negated so that higher monster ids come first.
        int id = -Long.compare(d1.getMonsterId(), d2.getMonsterId());
        switch (sortMode) {
            case NAME:
                return name == 0 ? level : name;
            case LEVEL:
                return level == 0 ? name : level;
            case COMPLETE:
                // COMPLETE puts met entries first and breaks ties by level.
                return complete == 0 ? level : complete;
            case INCOMPLETE:
                // INCOMPLETE puts unmet entries first and breaks ties with higher ids first. With
                // ok1 false and ok2 true, complete is 1 and the result is -1, so d1 comes first.
                return complete == 0 ? id : -complete;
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
