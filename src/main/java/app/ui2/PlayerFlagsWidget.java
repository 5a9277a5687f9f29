/*
 * Builds and refreshes a HUD panel with the player's status bars, a row of flag icons with labels,
 * and slots for the current hostile and friendly targets. createActor assembles the actor tree and
 * must run before update, because update uses the tables, containers and panels it creates. Each
 * update refreshes the bars and the flag panels. It rebuilds the flag row only when the player's
 * effect map or the small-flag setting has changed. It then points each target container at its
 * panel or an empty placeholder, and may make the root visible. targetsByKind and lastFlagState
 * hold the state last used to build the row, so changes can be detected.
 */
package app.ui2;

import app.client.BattleChecks;
import app.client.ButtonBindings;
import app.combat.CombatModel.CombatInfo;
import app.context.GameContext;
import app.entity.Entity;
import app.entity.FlaggedEntry;
import app.ui.GestureHints;
import app.ui.InstanceSicknessRule;
import app.ui.StatsPanel;
import app.ui.StatusBarsPanel;
import app.ui.TargetPanel;
import app.ui.TouchUtil;
import app.ui3.ZoomContainer;
import app.widgets.DetailsTooltip;
import app.state.CooldownTimer;
import app.world.PanelMode;

import game.hero.ButtonIds.EffectKind.ButtonAction;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;

import ui.details.DetailsRefreshKt;
import ui.details.FlagDetails;

public class PlayerFlagsWidget extends BasePanel {

    private Table flagsTable;
    private Table flagsLabelsTable;
    private ZoomContainer<Actor> animatedContainer;
    private Actor targetActor;
    private Actor friendlyTargetActor;
    private Actor targetPlaceholder;
    private Actor friendlyPlaceholder;
    private Container<Actor> targetContainer;
    private Container<Actor> friendlyTargetContainer;
    /**
     * Small-flag setting the current icons and labels were built with; a change alone forces a
     * rebuild in refreshFlags.
     */
    private boolean lastFlagState;
    private StatusBarsPanel flagsLabelBuilder;
    private TargetPanel targetSlot;
    private TargetPanel friendlyTargetSlot;
    private Table rootTable;
    /**
     * Copy of the effect map the flag row was last built from, compared by contents with the live
     * map to decide whether to rebuild.
     */
    private final ObjectMap<CombatInfo.CombatKind, FlaggedEntry> targetsByKind = new OrderedMap<>();
    /**
     * Panels for the icons currently shown, refreshed on every update and replaced whenever the
     * row is rebuilt.
     */
    private final Array<StatsPanel> targetEntries = new Array<>();

    public PlayerFlagsWidget(GameContext context, Stage stage, Stage menuStage) {
        super(context, stage, menuStage);
    }

    /**
     * Appends one icon and its label for kind, or nothing if the player has no entry for it or
     * InstanceSicknessRule rejects it. The icon and the label are added to the two stacked tables
     * in the same order, so the nth cell of each belongs to the same entry. The click action's
     * detail view receives the entry captured during this rebuild.
     */
    private void addTarget(CombatInfo.CombatKind kind) {
        FlaggedEntry entry = playerData.getEffects().get(kind);
        if (entry == null) {
            return;
        }
        if (!InstanceSicknessRule.isInstanceAllowed(kind, playerData)) {
            return;
        }
        StatsPanel statsPanel = new StatsPanel(entry, assets, uiSkinData.sprites().getFlags());
        Actor icon = statsPanel.buildIcon(lastFlagState);
        targetEntries.add(statsPanel);
        flagsTable.add(icon);
        flagsLabelsTable.add(statsPanel.buildLabels(lastFlagState));
        statsPanel.refresh();
        DetailsTooltip onClick = DetailsRefreshKt.createDefaultAction(
                new FlagDetails(playerData, assets, uiSkinData, worldData, () -> passThrough(entry)));
        onClick.setStage(secondaryStage);
        icon.addListener(onClick);
    }

    /**
     * Returns its argument unchanged; it forms the lambda body that hands the captured entry to
     * FlagDetails.
     */
    private static FlaggedEntry passThrough(FlaggedEntry target) throws Exception {
        return target;
    }

    private void refreshFlags() {
        // A button action bound to the flags id is copied onto the container; with none bound, the
        // container keeps its previous effect.
        ButtonAction flagsAction = playerData.getButtonActions().get(ButtonId.PLAYER_FLAGS_ID);
        if (flagsAction != null) {
            animatedContainer.setEffect(flagsAction);
        }
        // The flags area accepts touches only while it carries a known effect or the player has
        // turned on flag details.
        boolean showFlags = animatedContainer.getEffect() != ButtonAction.UNKNOWN ||
                worldData.isShowFlagDetails();
        TouchUtil.setTouchEnabled(animatedContainer, showFlags);
        for (StatsPanel entry : targetEntries) {
            entry.refresh();
        }
        ObjectMap<CombatInfo.CombatKind, FlaggedEntry> flaggedEntries =
                playerData.getEffects();
        boolean renderSmallerFlags = worldData.isRenderSmallerFlags();
        // Example: gaining a new effect makes the maps differ, and toggling small flags with the
        // same effects also differs from lastFlagState; either case rebuilds the whole row from
        // scratch.
        if (!targetsByKind.equals(flaggedEntries) || renderSmallerFlags != lastFlagState) {
            // Read before the clear so the hint below fires only when PROTECTION_ZONE newly
            // appears, not on every rebuild while it stays present.
            boolean hadPzFlag = targetsByKind.containsKey(CombatInfo.CombatKind.PROTECTION_ZONE);
            targetsByKind.clear();
            flagsTable.clear();
            flagsLabelsTable.clear();
            targetEntries.clear();
            targetsByKind.putAll(flaggedEntries);
            lastFlagState = renderSmallerFlags;
            // Icons follow the order of BattleChecks.targetKinds, not the map's order, and kinds
            // missing from that list are never shown.
            for (CombatInfo.CombatKind kind : BattleChecks.targetKinds) {
                addTarget(kind);
            }
            boolean hasPzFlag = targetsByKind.containsKey(CombatInfo.CombatKind.PROTECTION_ZONE);
            // hasChildren guards the case where the zone entry exists but addTarget skipped every
            // kind, leaving no icon to attach the hint to.
            if (!hadPzFlag && hasPzFlag && flagsTable.hasChildren()) {
                Actor firstFlag = flagsTable.getChild(0);
                GestureHints.showHoldHint(firstFlag, assets, worldData);
            }
        }
    }

    /**
     * Only ever turns the root on, when a flags button action exists or the panel mode is NONE;
     * nothing here hides it after createActor set its initial visibility.
     */
    private void updateRootVisibility() {
        ButtonAction flagsAction = playerData.getButtonActions().get(ButtonId.PLAYER_FLAGS_ID);
        if (flagsAction != null || playerData.getPanelMode() == PanelMode.NONE) {
            rootTable.setVisible(true);
        }
    }

    private void updateTargetActors() {
        CooldownTimer cooldown = playerData.getTargetTimer();
        // Both ids come from the target timer and are resolved through the entity map; an id with
        // no entity shows the placeholder instead of a stale panel.
        Entity target = playerData.getEntities().get(cooldown.getTargetId());
        targetContainer.setActor(target != null ? targetActor : targetPlaceholder);
        if (target != null) {
            targetSlot.setTarget(target);
        }
        Entity friendlyTarget = playerData.getEntities().get(cooldown.getFriendlyTargetId());
        friendlyTargetContainer.setActor(friendlyTarget != null ? friendlyTargetActor : friendlyPlaceholder);
        if (friendlyTarget != null) {
            friendlyTargetSlot.setTarget(friendlyTarget);
        }
    }

    @Override
    protected Actor createActor() {
        flagsLabelBuilder = new StatusBarsPanel(playerData, assets, worldData);
        flagsTable = new Table();
        flagsTable.setName("playerFlagsTable");
        flagsLabelsTable = new Table();
        flagsLabelsTable.setName("playerFlagsLabelsTable");
        TouchUtil.disableTouch(flagsLabelsTable);
        animatedContainer = new ZoomContainer<>(assets);
        // The label table is layered over the icon table; its touches are disabled so clicks fall
        // through to the icons' detail listeners.
        animatedContainer.setActor(new Stack(flagsTable, flagsLabelsTable));
        animatedContainer.setName("playerFlagsAnimatedContainer");
        targetSlot = new TargetPanel(assets, uiSkinData.sprites().getFlags(), worldData);
        friendlyTargetSlot = new TargetPanel(assets, uiSkinData.sprites().getFlags(), worldData);
        targetActor = targetSlot.createActor();
        targetActor.setName("targetActor");
        friendlyTargetActor = friendlyTargetSlot.createActor();
        friendlyTargetActor.setName("friendlyTargetActor");
        targetPlaceholder = new Table().padTop(-4);
        friendlyPlaceholder = new Table().padTop(-4);
        targetContainer = new Container<>();
        friendlyTargetContainer = new Container<>();
        Table flags = new Table();
        flags.defaults().left();
        flags.add(animatedContainer).row();
        flags.add(targetContainer).padTop(4).row();
        flags.add(friendlyTargetContainer).padTop(4).row();
        Table playerBars = flagsLabelBuilder.build();
        rootTable = new Table();
        rootTable.add(playerBars).expandX().left().row();
        rootTable.add(flags).expandX().left().colspan(2).padTop(4);
        rootTable.setVisible(playerData.getPanelMode() == PanelMode.NONE);
        TouchUtil.disableTouch(playerBars);
        TouchUtil.disableTouch(targetActor);
        TouchUtil.disableTouch(friendlyTargetActor);
        // Any touch on the flags area removes the flags button binding before normal click
        // handling continues.
        animatedContainer.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                ButtonBindings.removeButtonActions(playerData, ButtonId.PLAYER_FLAGS_ID);
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        return rootTable;
    }

    public void update() {
        // Order matters: bars first, then flags, which may set the container effect, then targets,
        // then visibility, which reads the same button binding.
        flagsLabelBuilder.refresh();
        refreshFlags();
        updateTargetActors();
        updateRootVisibility();
    }
}
