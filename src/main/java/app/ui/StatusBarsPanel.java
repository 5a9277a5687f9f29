/*
 * Builds and refreshes the player's health, mana and experience bars and two exhaustion bars.
 * build creates the widgets and must run before refresh, because every update writes to fields
 * that build sets. refresh can be called repeatedly and pushes current world values into the bars
 * each time. Bar values and animators are updated on every call, but label text, the health tint
 * and the mana style are rebuilt only when the values they show change, using the cached last
 * values. The background and the advanced row follow the simplified-bars setting.
 */
package app.ui;

import app.assets.Assets;
import app.combat.CombatModel;
import app.client.BattleChecks;
import app.client.CoinMath;
import app.client.GameSettings;
import app.client.StatCalculator;
import app.entity.PlayerProfile;
import app.timing.Timed;
import app.ui.anim.FadeLabelAnimator;
import app.ui.anim.LabelAnimator;
import app.ui.anim.LabelFormat;
import app.ui.anim.OpaqueLabelAnimator;
import app.ui.anim.ParallelLabelAnimator;
import app.ui3.AnimatedSlider;
import app.util.Formatter;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class StatusBarsPanel {
    private final GameWorld game;
    private final Assets assets;
    private final GameSettings context;

    private AnimatedSlider healthBar;
    private Label healthLabel;
    private AnimatedSlider manaBar;
    private Label manaLabel;
    private AnimatedSlider experienceBar;
    private Label experienceLabel;
    private AnimatedSlider passiveExhaustionBar;
    private AnimatedSlider aggressiveExhaustionBar;
    private Table advancedTable;
    private Container<Table> barContainer;
    private Table panel;
    private LabelAnimator healthUpdater;
    private LabelAnimator manaUpdater;
    private LabelAnimator experienceUpdater;

    // Cache for detecting changes in status values
    private int lastHealthMax;
    /**
     * The cached values start at zero, so the first refresh rewrites the labels unless the shown
     * values are themselves zero.
     */
    private int lastHealth;
    private int lastManaMax;
    private int lastMana;
    /**
     * Starts false, which matches the blue style that build gives the mana bar, so the style is
     * swapped only when the shield condition actually changes.
     */
    private boolean manaShieldActive;
    private long lastExperience;

    /**
     * Reused for the experience label text, so each change does not concatenate a new String.
     */
    private final com.badlogic.gdx.utils.StringBuilder textBuilder;

    public StatusBarsPanel(GameWorld game, Assets assets, GameSettings context) {
        this.game = game;
        this.assets = assets;
        this.context = context;
        this.textBuilder = new com.badlogic.gdx.utils.StringBuilder();
    }

    /**
     * Overlays the label, centred, on the bar by stacking a one-cell table above it.
     */
    private Stack wrapWithLabel(AnimatedSlider bar, Label label) {
        Table center = new Table();
        center.add(label).center();
        return new Stack(bar, center);
    }

    /**
     * A missing timer counts as finished and fills the bar completely. Otherwise the bar shows the
     * timer's ratio.
     */
    private void updateExhaustionBars() {
        Timed passive = game.getActiveSpell();
        passiveExhaustionBar.setValue(passive == null ? 1.0f : passive.getRatio());
        Timed aggressive = game.getSessionData();
        aggressiveExhaustionBar.setValue(aggressive != null ? aggressive.getRatio() : 1.0f);
    }

    private void updateExperienceBar() {
        int level = CoinMath.levelOf(game.getExperience());
        long next = CoinMath.expForLevel(level);
        // The ratio is the experience gained within the current level divided by the amount that
        // expForLevel returns for that level. For example, 250 of 1000 gives 0.25 and a label of
        // 25%.
        float ratio = (float) CoinMath.expInLevel(game.getExperience(), level) / next;
        experienceBar.setValue(ratio);
        experienceUpdater.update();

        // The bar and its animator update on every call, but the label text changes only when
        // total experience has changed.
        if (lastExperience == game.getExperience()) return;
        lastExperience = game.getExperience();

        String valueString = LabelFormat.formatValue(ratio * 100, level);
        textBuilder.clear();
        textBuilder.append(valueString).append('%');
        experienceLabel.setText(textBuilder);
    }

    private void updateHealthBar() {
        PlayerProfile player = game.getPlayer();
        int maxHealth = StatCalculator.maxHealth(player.getLevel(), player.getVocation());
        int health = player.getHealth();
        // Maximum health comes from level and vocation through StatCalculator, not from the
        // profile. The float division keeps a fractional fill.
        float ratio = (float) health / maxHealth;
        healthBar.setValue(ratio);
        healthUpdater.update();

        // Label text and tint are redone only when current or maximum health has changed since the
        // last call.
        if (maxHealth == lastHealthMax && health == lastHealth) return;
        lastHealthMax = maxHealth;
        lastHealth = health;

        healthLabel.setText(Formatter.formatNumber(health) + "/" + Formatter.formatNumber(maxHealth));
        // The tint is applied from the same ratio that the bar shows.
        HealthBarTint.applyTint(healthBar, ratio, assets.getSkin());
    }

    private void updateManaBar() {
        PlayerProfile player = game.getPlayer();
        int maxMana = StatCalculator.maxMana(player.getLevel(), player.getVocation());
        int mana = game.getPlayer().getMana();
        float ratio = (float) mana / maxMana;
        manaBar.setValue(ratio);
        manaUpdater.update();

        // The mana bar uses the cyan style while the mana shield condition is present and the blue
        // style otherwise. The style is set only when that state flips.
        boolean manaShieldActive = BattleChecks.hasCondition(player.getCombatInfo(), CombatModel.CombatInfo.CombatKind.MANA_SHIELD);
        if (this.manaShieldActive != manaShieldActive) {
            this.manaShieldActive = manaShieldActive;
            String drawableName;
            if (manaShieldActive) {
                drawableName = "defaultTransparentHorizontalCyan";
            } else {
                drawableName = "defaultTransparentHorizontalBlue";
            }
            manaBar.setStyle(assets.getSkin().get(drawableName, ProgressBar.ProgressBarStyle.class));
        }

        if (maxMana == lastManaMax && mana == lastMana) return;
        lastManaMax = maxMana;
        lastMana = mana;

        manaLabel.setText(Formatter.formatNumber(mana) + "/" + Formatter.formatNumber(maxMana));
    }

    /**
     * previousIsSimplified holds the current setting, not an earlier one. Simplified mode shows
     * only health and mana by emptying the container; the other mode puts the advanced row back.
     */
    private void updateBackground() {
        boolean previousIsSimplified = context.isSimplifiedLifeBars();
        Drawable background = panel.getBackground();
        String backgroundName = previousIsSimplified ? "simplified_life_progress_bars" : "life_progress_bars";
        panel.setBackground(backgroundName);
        barContainer.setActor(previousIsSimplified ? null : advancedTable);

        // Layout is invalidated only when setBackground produced a different drawable, so repeated
        // refreshes with an unchanged setting do not force a relayout.
        if (background != panel.getBackground()) {
            panel.invalidateHierarchy();
        }
    }

    /**
     * Returns the panel. refresh keeps updating these same widgets, so calling build again
     * replaces the references that refresh uses.
     */
    public Table build() {
        Skin skin = assets.getSkin();
        healthBar = new AnimatedSlider(skin);
        healthBar.setName("healthProgressBar");
        healthLabel = new Label("", skin, "small");
        healthLabel.setName("healthLabel");
        manaBar = new AnimatedSlider(skin, "defaultTransparentHorizontalBlue");
        manaBar.setName("manaProgressBar");
        manaLabel = new Label("", skin, "small");
        manaLabel.setName("manaLabel");
        experienceBar = new AnimatedSlider(skin, "smallTransparentHorizontalGreen");
        experienceBar.setName("experienceProgressBar");
        experienceLabel = new Label("0%", skin, "tiny");
        experienceLabel.setName("experienceLabel");

        // Each bar gets a different kind of label animator built with the settings. Each animator
        // is updated from the matching update method.
        healthUpdater = new ParallelLabelAnimator(context, healthBar, healthLabel);
        manaUpdater = new FadeLabelAnimator(context, manaBar, manaLabel);
        experienceUpdater = new OpaqueLabelAnimator(context, experienceBar, experienceLabel);

        passiveExhaustionBar = new AnimatedSlider(skin, "tinyTransparentHorizontalGreen");
        passiveExhaustionBar.setName("passiveExhaustionProgressBar");
        aggressiveExhaustionBar = new AnimatedSlider(skin, "tinyTransparentHorizontalRed");
        aggressiveExhaustionBar.setName("aggressiveExhaustionProgressBar");

        // The two thin exhaustion bars, passive above aggressive, are stacked in a column 50 wide.
        Table stack = new Table();
        stack.add(passiveExhaustionBar).width(50.0f).row();
        stack.add(aggressiveExhaustionBar).width(50.0f).padTop(1.0f).row();

        Stack lifeBarStack = wrapWithLabel(healthBar, healthLabel);
        Stack manaBarStack = wrapWithLabel(manaBar, manaLabel);
        Stack barStack = wrapWithLabel(experienceBar, experienceLabel);

        // fill makes the advanced table take the container's size. The container is left empty in
        // simplified mode.
        barContainer = new Container<>();
        barContainer.fill();

        advancedTable = new Table();
        advancedTable.setName("advancedTable");
        advancedTable.add(barStack).width(100.0f).padLeft(2.0f).padTop(4.0f);
        advancedTable.add(stack).padLeft(27.0f).padTop(4.0f).top();
        advancedTable.add().growX();

        panel = new Table(skin);
        panel.setBackground("life_progress_bars");
        panel.add(lifeBarStack).width(200.0f).padTop(5.0f).row();
        panel.add(manaBarStack).width(200.0f).padTop(4.0f).row();
        panel.add(barContainer).width(200.0f).row();
        // The empty growing row pushes the bars to the top of the panel.
        panel.add().growY();
        return panel;
    }

    /**
     * The exhaustion bars have no cache, so they are set on every call.
     */
    public void refresh() {
        updateBackground();
        updateHealthBar();
        updateManaBar();
        updateExperienceBar();
        updateExhaustionBars();
    }
}
