/*
 * Fills a two-column grid with a quest's details in a fixed order. The order is the name, the
 * stage description, an optional target image, progress, experience and gold rewards, a separator
 * and a hint line. Rows either span both columns or put a key on the left and a right-aligned
 * value. Rewards come from MapChangeFactory and depend on the player's level, premium status and
 * whether a GLOBAL_WAR effect is active. populate never clears the grid, so each call appends
 * below what is already there.
 */
package app.battle;

import app.util.Formatter;
import app.util.LocalizedStrings;
import app.data.GameData;
import app.data.MapChangeModule.MapChangeCollection;
import app.data.MapChangeModule.MapChangeCollection.MapChangeBatch;
import app.data.MonsterData;
import app.combat.CombatModel;
import app.client.ActorTint;
import app.client.AnimationFrames;
import app.client.GameSettings;
import app.client.ItemIconLookup;
import app.client.ItemText;
import app.client.MapChangeFactory;
import app.ui3.Separator;
import app.world.GameWorld;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import app.proto.ItemPlacements.MapChange;
import app.widgets.ActorWrapper;
import app.assets.Assets;

public class QuestDetailsPanel {
    private final Table grid;
    private final Assets assets;
    private final GameWorld world;
    /**
     * Game data, used for monster definitions and the sprite catalogs.
     */
    private final GameData context;
    private final GameSettings settings;

    public QuestDetailsPanel(Table grid, Assets assets, GameWorld world, GameData context, GameSettings settings) {
        this.grid = grid;
        this.assets = assets;
        this.world = world;
        this.context = context;
        this.settings = settings;
    }

    private void addProgressRow(MapChangeCollection map, MapChange.InventoryEntry inv) {
        // A null inventory entry adds no progress row.
        if (inv == null) {
            return;
        }
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "QuestDetails");
        // Progress text depends on premium status and the monster definitions. Empty text adds no
        // row.
        String progress = MapChangeFactory.describeProgress(map, world.getPlayer().isPremium(), inv,
                context.definitions().getMonsters());
        if (!progress.isEmpty()) {
            Label progressLabel = new Label(progress, skin, "small");
            progressLabel.setName("progressLabel");
            addRow(new Label(strings.get("progress"), skin, "small"), progressLabel);
        }
    }

    private void addDescriptionRow(MapChangeCollection map, MapChange.InventoryEntry inv) {
        // The stage whose description is shown is chosen from the quest and the inventory entry.
        MapChangeBatch batch = MapChangeFactory.getStage(map, inv);
        String desc = ItemText.localize(settings.getLanguage(), batch.getDescription());
        if (!desc.isEmpty()) {
            Label label = ActorTint.tintIvory(new Label(desc, assets.getSkin(), "small"));
            label.setName("descriptionLabel");
            addFullWidthRow(label);
        }
    }

    private void addRow(Actor key, Actor value) {
        // The key cell expands, which pushes the value to the right edge.
        grid.add(key).left().expandX();
        grid.add(value).right().row();
    }

    private void addFullWidthRow(Label label) {
        // Spans both columns with a preferred width of 302 for the wrapped label.
        grid.add(ActorWrapper.wrap(label)).growX().colspan(2).prefWidth(302f).row();
    }

    private Image createMonsterImage(int id) {
        MonsterData monsterData = context.definitions().getMonsters();
        // Sprite frames are looked up by the monster's sprite-sheet number as a string, and a
        // preview image is built from them.
        return AnimationFrames.createPreviewImage(new Array<>(context.sprites().getMonsters().lookup(String.valueOf(monsterData.get(id).getSpriteSheet()))));
    }

    private Image createTargetImage(MapChangeCollection map) {
        // Only item and monster quests get a target image; for any other type this returns null
        // and populate skips the target row.
        switch (map.getType()) {
            case ITEM_QUEST:
                return ItemIconLookup.findIcon(context.sprites().getItems(), map.getCollectObjective().getItemId());
            case MONSTER_QUEST:
                return createMonsterImage(map.getKillObjective().getMonsterId());
            default:
                return null;
        }
    }

    public void populate(MapChangeCollection map, MapChange.InventoryEntry inv) {
        Skin skin = assets.getSkin();
        LocalizedStrings strings = new LocalizedStrings(assets, "QuestMainDetails");
        Label nameLabel = new Label(ItemText.localize(settings.getLanguage(), map.getName()), skin);
        nameLabel.setName("nameLabel");
        addFullWidthRow(nameLabel);
        addDescriptionRow(map, inv);
        Actor targetImage = createTargetImage(map);
        if (targetImage != null) {
            targetImage.setName("targetImage");
            Table w = new Table();
            // Wrapped in a table so that the image sits right-aligned within the value column.
            w.add(targetImage).right().expandX();
            addRow(new Label(strings.get("target"), skin, "small"), w);
        }
        addProgressRow(map, inv);
        MonsterData monsterData = context.definitions().getMonsters();
        int level = world.getPlayer().getLevel();
        boolean hardcore = world.getPlayer().isPremium();
        // True while the world's effects include GLOBAL_WAR. It is passed only to the experience
        // calculation.
        boolean world2 = world.getEffects().containsKey(CombatModel.CombatInfo.CombatKind.GLOBAL_WAR);
        long experience = MapChangeFactory.experienceFor(map, level, hardcore, world2, inv, monsterData);
        long gold = MapChangeFactory.goldFor(map, hardcore, inv, monsterData);
        // Zero or negative rewards get no row.
        if (experience > 0) {
            Label label = new Label(Formatter.formatNumber(experience), skin, "small");
            label.setName("experienceLabel");
            addRow(new Image(skin.getRegion("icon_experience")), label);
        }
        if (gold > 0) {
            Label label = new Label(Formatter.formatNumber(gold), skin, "small");
            label.setName("goldLabel");
            addRow(new Image(skin.getRegion("icon_gold")), label);
        }
        grid.add(new Separator(skin)).growX().pad(10f).colspan(2).row();
        addFullWidthRow(ActorTint.tintIvory(new Label(strings.get("fullDetails"), skin, "small")));
    }
}
