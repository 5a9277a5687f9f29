/*
 * Scroll pane that follows the bottom of its content, like a log. Any event caught by the capture
 * listener stops following, and act resumes it once the content no longer scrolls vertically or
 * the user is back at the bottom.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;

import app.widgets.ScrollPanel;

public class AutoScrollPane extends ScrollPanel {
	private boolean stickToBottom = true;

	public AutoScrollPane(Actor child, Skin skin) {
		super(child, skin, "semiTransparent");
		addCaptureListener(new PatchedActorGestureListener() {
			@Override
			public boolean handle(Event event) {
				stickToBottom = false;
				return super.handle(event);
			}
		});
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (!stickToBottom) {
			stickToBottom = !isScrollY() || getScrollPercentY() == 1;
		}
		if (stickToBottom && getScrollPercentY() != 1) {
			setScrollPercentY(1);
			updateVisualScroll();
		}
	}
}
