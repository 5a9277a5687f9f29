/*
 * Shows the current target as its name over an animated health bar, with a row of combat-condition
 * icons beneath. createActor builds the widgets and must run before setTarget. setTarget does a
 * full refresh with an animator reset when the target object changes, and only a health update
 * otherwise. It rebuilds the icon row only when the target's combat info or the flag size setting
 * changes.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.assets.AssetCatalog;
import app.client.BattleChecks;
import app.client.GameSettings;
import app.client.StatCalculator;
import app.assets.Assets;
import app.ui.anim.LabelAnimator;
import app.ui.anim.ParallelLabelAnimator;
import app.ui3.AnimatedSlider;
import app.entity.Entity;
import app.entity.Pet;
import app.combat.CombatModel.CombatInfo.CombatKind;

public class TargetPanel {
    private final TargetPanelOptions options;
    private final Assets skinProvider;
    private final AssetCatalog bundle;
    private final GameSettings gameContext;
    /**
     * Combat info and flag size behind the icon row now shown; lastId starts at 0.
     */
    private long lastId;
    private boolean lastFlagged;
    private Label nameLabel;
    private AnimatedSlider healthBar;
    private Table flagsTable;
    private Entity target;
    private LabelAnimator healthUpdater;

    public TargetPanel(Assets skinProvider, AssetCatalog bundle, GameSettings gameContext) {
        this(new TargetPanelOptions(), skinProvider, bundle, gameContext);
    }

    public TargetPanel(TargetPanelOptions options, Assets skinProvider, AssetCatalog bundle, GameSettings gameContext) {
        this.options = options;
        this.skinProvider = skinProvider;
        this.bundle = bundle;
        this.gameContext = gameContext;
    }

    private float healthFraction(Entity entity) {
        // Pets with hidden health show a full bar; otherwise the value is health over max health,
        // so 30 of 120 gives 0.25.
        return entity instanceof Pet && !((Pet) entity).isHealthVisible()
                ? 1.0f
                : (float) entity.getHealth() / StatCalculator.getMaxHealth(entity);
    }

    private Stack buildHealthStack(AnimatedSlider healthBar, Label nameLabel) {
        Table table = new Table();
        table.add(nameLabel)
                .padTop(-2).padBottom(2)
                .padLeft(4).padRight(4).width(133);
        return new Stack(healthBar, table);
    }

    /**
     * For the same target, update lets the animator follow the change, while a new target calls
     * reset instead.
     */
    private void refreshHealth(Entity entity) {
        float value = healthFraction(entity);
        healthBar.setValue(value);
        healthUpdater.update();
    }

    private void refreshTarget(Entity entity) {
        String name = entity.getDisplayName(gameContext.getLanguage());
        applyNameStyle(name);
        nameLabel.setText(name);
        healthBar.setValue(healthFraction(entity));
        healthUpdater.reset();
    }

    private void applyNameStyle(String name) {
        // When showFlags is set the label keeps its style. Otherwise names of 10 or more
        // characters use tiny and shorter ones use small, so an 8-letter name gets small; the
        // reference check skips setStyle when nothing changes.
        if (options.isShowFlags()) return;
        Skin skin = skinProvider.getSkin();
        Label.LabelStyle style = skin.get(name.length() >= 10 ? "tiny" : "small", Label.LabelStyle.class);
        if (nameLabel.getStyle() != style) {
            nameLabel.setStyle(style);
        }
    }

    public Actor createActor() {
        Skin skin = skinProvider.getSkin();
        // The label takes its style from sizeStyle and the bar from nameStyle.
        nameLabel = new Label("", skin, options.getSizeStyle());
        nameLabel.setName("nameLabel");
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.center);
        healthBar = new AnimatedSlider(skin, options.getNameStyle());
        healthBar.setName("healthProgressBar");
        healthUpdater = new ParallelLabelAnimator(gameContext, healthBar, nameLabel);
        flagsTable = new Table();
        flagsTable.setName("targetFlagsTable");
        Table table = new Table();
        table.add(buildHealthStack(healthBar, nameLabel)).left().width(133).row();
        table.add(flagsTable).padTop(-10).left();
        return table;
    }

    public void setTarget(Entity target) {
        // Compared by reference, so the same object counts as unchanged even if its data changed;
        // target must not be null.
        boolean changed = target != this.target;
        this.target = target;
        if (changed) {
            refreshTarget(target);
        } else {
            refreshHealth(target);
        }
        // Flagged icons are used when the panel's showHealth option or the smaller-flags setting
        // is on.
        boolean flagged = options.isShowHealth() || gameContext.isRenderSmallerFlags();
        if (lastId != target.getCombatInfo() || lastFlagged != flagged) {
            lastId = target.getCombatInfo();
            lastFlagged = flagged;
            flagsTable.clear();
            // Negative right padding equal to the label height makes adjacent icons overlap.
            int padding = IconTables.getLabelHeight(flagged);
            for (Object entry : BattleChecks.targetKinds) {
                CombatKind type = (CombatKind) entry;
                // Icons follow the order of BattleChecks.targetKinds, one for each kind whose
                // condition holds for the current combat info.
                if (BattleChecks.hasCondition(lastId, type)) {
                    flagsTable.add(IconTables.createIconTable(bundle, type.getNumber(), flagged)).padRight(-padding);
                }
            }
        }
    }
}
