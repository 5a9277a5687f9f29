/*
 * Holds a panel, an actor, a zoom container, a lock overlay and a button id together in final
 * fields. The constructor sets all five, and the getters return them unchanged.
 */
package app.ui;

import app.ui3.ZoomContainer;
import app.panel.BasePanel;
import game.hero.ButtonIds.ButtonIdGroup.ButtonId;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class WidgetBinding {
    private final BasePanel source;
    private final Actor actor;
    private final ZoomContainer<? extends Actor> widget;
    private final LockOverlay parent;
    private final ButtonId style;

    /**
     * Package-private, so only code in app.ui creates bindings. Each argument is stored as given,
     * with no checks.
     */
    WidgetBinding(BasePanel source, Actor actor, ZoomContainer<? extends Actor> widget, LockOverlay parent, ButtonId style) {
        this.source = source;
        this.actor = actor;
        this.widget = widget;
        this.parent = parent;
        this.style = style;
    }

    public ZoomContainer<? extends Actor> getWidget() {
        return widget;
    }

    public BasePanel getSource() {
        return source;
    }

    public ButtonId getStyle() {
        return style;
    }

    public LockOverlay getParent() {
        return parent;
    }

    public Actor getActor() {
        return actor;
    }
}
