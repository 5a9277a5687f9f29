/*
 * Scroll pane whose flick-scroll listener, obtained by ScrollPane through getFlickScrollListener,
 * is built on PatchedActorGestureListener. Drags move the scroll amounts directly, a new touch
 * stops a running fling, and fast flings start one lasting flingTime.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;

public class PatchedScrollPane extends ScrollPane {
    public PatchedScrollPane(Actor widget, Skin skin, String styleName) {
        super(widget, skin, styleName);
    }

    @Override
    protected ActorGestureListener getFlickScrollListener () {
        return new PatchedActorGestureListener() {
            @Override
            public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) {
                setScrollbarsVisible(true);
                // Axes that cannot scroll ignore motion; amountX falls as deltaX rises while
                // amountY rises with deltaY, then clamp() keeps both in range.
                if (!scrollX) deltaX = 0;
                if (!scrollY) deltaY = 0;
                amountX -= deltaX;
                amountY += deltaY;
                clamp();
                if (cancelTouchFocus && (deltaX != 0 || deltaY != 0)) cancelTouchFocus();
            }

            @Override
            public boolean handle (Event event) {
                if (super.handle(event)) {
                    // A new touch resets flingTimer, stopping any fling still running.
                    if (((InputEvent)event).getType() == InputEvent.Type.touchDown) flingTimer = 0;
                    return true;
                }
                if (event instanceof InputEvent && ((InputEvent)event).isTouchFocusCancel()) PatchedScrollPane.this.cancel();
                return false;
            }

            @Override
            public void fling (InputEvent event, float x, float y, int button) {
                // Speeds of 150 or less, or on a non-scrolling axis, count as zero; e.g. x = 120
                // becomes 0 while y = 400 becomes -400.
                if (!(Math.abs(x) > 150) || !scrollX)
                    x = 0;
                if (Math.abs(y) > 150 && scrollY) y = -y;
                else
                    y = 0;
                if (x != 0 || y != 0) {
                    if (cancelTouchFocus) cancelTouchFocus();
                    PatchedScrollPane.this.fling(flingTime, x, y);
                }
            }
        };
    }
}
