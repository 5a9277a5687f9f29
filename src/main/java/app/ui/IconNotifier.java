/*
 * Builds clickable launcher icons for panels and keeps them in step with lock state and
 * notifications. Each icon is stacked with a LockOverlay and a notification badge, stored as a
 * WidgetBinding under its key, and checked for unlock once at build time. refreshAll re-checks
 * unlocks, adds a glow when a lock disappears, shows the badge with a sound and applies the
 * world's current button action. Tapping opens the lock dialog while locked and the panel
 * otherwise; dragging a draggable panel's dialog stores its size per world.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import app.client.ButtonBindings;
import app.client.GameConstants;
import app.client.GameSettings;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.IconButtonFactory;
import app.ui3.RegionImage;
import app.ui3.ZoomContainer;
import app.world.GameWorld;
import game.hero.ButtonIds.EffectKind.ButtonAction;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;
import app.util.Clock;
import app.widgets.ScrollPanel;
import app.panel.BasePanel;
import core.EventBus;
import app.assets.Assets;
import app.skin.DefaultSkinStyle;

import java.util.Random;

public class IconNotifier {
    /**
     * Icons carry this gray tint until their button unlocks, when updateVisibility sets white. The
     * 0.9 factor scales only alpha.
     */
    private static final Color DIMMED_TINT = new Color(GameConstants.gray).mul(1, 1, 1, 0.9f);

    private final Assets assets;
    private final GameSettings settings;
    private final EventBus player;
    private final GameWorld context;
    /**
     * Building a second icon with the same key replaces the earlier binding, so refreshAll stops
     * updating the first one.
     */
    private final ObjectMap<String, WidgetBinding> entries;
        private final Clock clock;
    /**
     * The clock and the random source are passed into each unlock evaluation and lock dialog.
     */
    private final Random random;

    public IconNotifier(
            Assets assets,
            GameSettings settings,
            EventBus player,
            GameWorld context
    ) {
        this.assets = assets;
        this.settings = settings;
        this.player = player;
        this.context = context;

        entries = new ObjectMap<>();
        clock = new Clock();
        random = new Random();
    }

    private Actor buildIcon(
            final String key,
            final BasePanel window,
            final ButtonId button,
            Actor icon,
            final boolean noCaptions
    ) {
        // Read first, so the badge starts visible only if the panel is already shown and badges
        // are enabled in settings.
        boolean shown = window.isShown();

        setupDrag(key, window);

        // Restores a size that persistSize stored under this world and key, so it survives
        // rebuilding the icon.
        Vector2 size = settings.getContainerPosition(context.getServerState().getWorldKey(), key);
        if (size != null) window.setPlacement(size);

        Array<TextureRegion> notification = assets.getSkin().getRegions("icon_notification");
        Actor notificationIcon = new RegionImage(notification);
        notificationIcon.setTouchable(Touchable.disabled);
        notificationIcon.setVisible(shown && settings.isShowNotificationIcons());

        // The overlay ignores touches, so taps reach the icon's listener. That listener uses the
        // overlay's visibility to choose between the lock dialog and the panel.
        final LockOverlay lock = new LockOverlay(assets, button);
        lock.setTouchable(Touchable.disabled);

        icon.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                IconNotifier.this.onIconTapped(window, button, lock, noCaptions);
            }
        });

        ZoomContainer<Actor> container = new ZoomContainer<>(assets);
        container.setActor(icon);
        container.setTint(DIMMED_TINT);
        WidgetBinding result = new WidgetBinding(
                window, notificationIcon,
                container,
                lock, button
        );
        entries.put(key, result);
        // An already-unlocked button loses its overlay and dim tint before the stack is first
        // drawn.
        updateVisibility(result);

        // The stack draws the icon container first, then the lock overlay, then the badge on top.
        return new Stack(container, lock, wrapInTable(notificationIcon));
    }

    private void onIconTapped(
            BasePanel window, ButtonId button, LockOverlay lock, boolean noCaptions) {
        if (lock.isVisible()) {
            long startTime = context.getStartTime();
            ContainerLockDialog.show(assets, player.getStage(), button,
                    window.getIcon(), startTime, clock);
        } else {
            // Clearing the button's actions removes any glow added when it unlocked.
            ButtonBindings.removeButtonActions(context, button);
            // noCaptions is true only when a caller of createBigIcon passes it; it selects
            // player.show over openWindow.
            if (noCaptions) {
                player.show(window);
            } else {
                player.openWindow(window);
            }
        }
    }

    /**
     * Saves the dialog size under the same world and key that buildIcon reads, and applies it to
     * the panel at once.
     */
    private void persistSize(AppDialog dialog, String world, String key, BasePanel window) {
        Vector2 size = new Vector2(dialog.getWidth(), dialog.getHeight());
        settings.setContainerPosition(world, key, size);

        window.setPlacement(size);
    }

    private void setupDrag(String key, BasePanel window) {
        if (window.isDraggable()) addDragListener(key, window);
    }

    // Stores the dialog size for this world whenever a drag ends on a shown dialog.
    private void addDragListener(final String key, final BasePanel window) {
        final AppDialog dialog = window.getDialog();
        final String world = context.getServerState().getWorldKey();

        DragListener listener = new DragListener() {
            @Override
            public void dragStop(InputEvent event, float x, float y, int pointer) {
                super.dragStop(event, x, y, pointer);

                // Only a dialog still on a stage has its size saved. The world key used is the one
                // captured when the listener was added.
                if (dialog.getStage() != null) persistSize(dialog, world, key, window);
            }
        };
        // A zero tap square makes any pointer movement count as a drag, so even a small move ends
        // in dragStop and saves the size.
        listener.setTapSquareSize(0);
        dialog.addListener(listener);
    }

    private boolean refreshIcon(WidgetBinding entry) {
        BasePanel window = entry.getSource();
        boolean notification = window.hasNotification();
        boolean windowVisible = window.getDialog().getStage() != null;
        Actor icon = entry.getActor();

        // visible holds the lock actor's state before the check, and unlocked is true while that
        // actor is still shown after it. Together they detect the refresh in which the check hides
        // it.
        boolean visible = entry.getParent().isVisible();
        updateVisibility(entry);
        boolean unlocked = entry.getParent().isVisible();

        // GLOW is added only on that shown-to-hidden step. This keeps later refreshes from
        // re-adding it after a tap removed it.
        if (!unlocked && visible) {
            ButtonBindings.addButtonActions(context, entry.getStyle(), ButtonAction.GLOW);
        }

        // The badge is hidden while the panel is open, when badges are off, or while the lock
        // actor is shown. Otherwise a notification shows it, and the sound plays only when it goes
        // from hidden to shown. Once shown, it stays until one of the hiding conditions holds.
        if (windowVisible || !settings.isShowNotificationIcons() || unlocked) {
            icon.setVisible(false);
        } else if (notification && !icon.isVisible()) {
            Skin skin = assets.getSkin();
            skin.get(DefaultSkinStyle.class).playSound("menu_notification");
            icon.setVisible(true);
        }

        // The world's current action for this button is reapplied on every refresh. The return
        // value is the notification flag, whether or not the badge ended up visible.
        ButtonAction action = context.getButtonActions().get(entry.getStyle());
        entry.getWidget().setEffect(action);
        return notification;
    }

    private void updateVisibility(WidgetBinding entry) {
        Actor actor = entry.getParent();
        // Once hidden, the actor stays hidden, and this early return skips evaluating its rule
        // again.
        if (!actor.isVisible()) return;

        // The unlock-all setting skips rule evaluation entirely.
        if (settings.isUnlockAllContainers() ||
            LockRequirements.isUnlocked(entry.getStyle(), context, clock, random)) {
            actor.setVisible(false);

            entry.getWidget().setTint(Color.WHITE);
        }
    }

    private Table wrapInTable(Actor icon) {
        Table t = new Table();
        // Anchors the badge bottom-right; the negative right padding pushes it 4 units past the
        // edge.
        t.add(icon).expand().bottom().right().padRight(-4f);
        return t;
    }

    public Actor createIcon(String iconName, BasePanel window, ButtonId button) {
        return createBigIcon(iconName, window, button, false);
    }

    public Actor createBigIcon(String iconName, BasePanel window, ButtonId button, boolean noCaptions) {
        Assets assets = this.assets;
        // For example, "chest" loads "icon_chest_big", names the actor "chestButton" and uses
        // "chest" as both the binding key and the size key.
        Actor icon = IconButtonFactory.create(assets, "icon_" + iconName + "_big");
        icon.setName(iconName + "Button");

        return buildIcon(iconName, window, button, icon, noCaptions);
    }

    public ObjectMap<String, WidgetBinding> getEntries() {
        return entries;
    }

    public void scrollToVisible(ScrollPanel panel) {
        for (WidgetBinding entry : entries.values()) {
            ZoomContainer<?> container = entry.getWidget();
            // Containers whose effect is UNKNOWN are skipped. Every other container inside the
            // panel gets its own scrollTo call, in the map's iteration order.
            if (container.getEffect() == ButtonAction.UNKNOWN) continue;

            if (container.isDescendantOf(panel)) {
                Vector2 v = new Vector2();
                // Converting the zero vector gives the container's bottom-left corner in the
                // coordinates of the panel's actor.
                container.localToAscendantCoordinates(panel.getActor(), v);

                panel.scrollTo(v.x, v.y, container.getWidth(), container.getHeight());
            }
        }
    }

    /**
     * The caller's actor and key are used as given, with no big-icon lookup or renaming.
     */
    public Actor createIconWithActor(String key, BasePanel window, ButtonId button, Actor actor) {
        return buildIcon(key, window, button, actor, false);
    }

    public boolean refreshAll() {
        boolean answer = false;

        for (WidgetBinding entry : entries.values()) {
            // |= rather than || means every entry is refreshed even after one reports a
            // notification. The result is true if any panel has one.
            answer |= refreshIcon(entry);
        }

        return answer;
    }
}
