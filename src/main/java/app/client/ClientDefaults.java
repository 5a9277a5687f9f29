package app.client;

import app.ui.ScreenLayout;

import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The values that GameSettings gives until the player changes them. Touch devices start with the
 * touchpad and the helps that suit a small screen; a desktop starts with keyboard labels.
 */
public class ClientDefaults {

    public static boolean defaultHotkeysKeysEnabled() {
        return ScreenLayout.isDesktop();
    }

    public static boolean defaultShowTouchpad() {
        return !ScreenLayout.isDesktop();
    }

    public static proto.ControlState.ControlMode defaultTouchpadType() {
        return ScreenLayout.isDesktop() ? proto.ControlState.ControlMode.NONE : proto.ControlState.ControlMode.ROUND;
    }

    public static boolean defaultUseBiggerMapFont() {
        return !ScreenLayout.isDesktop();
    }

    public static boolean defaultWalkAroundObjectsEnabled() {
        return !ScreenLayout.isDesktop();
    }

    /**
     * Every event starts subscribed.
     */
    public static boolean defaultSubscribedToMapEvent(events.MapEventData.MapEvent event) {
        return true;
    }

    /**
     * Every chat kind starts translated.
     */
    public static boolean defaultTranslateEnabled(app.proto.ChatProto.ChatMessage messageKind) {
        return true;
    }

    /**
     * The width of the viewport's left gutter, so nothing starts under a notch or bar.
     */
    public static int defaultLeftPaddingPx(Viewport screenViewport) {
        return screenViewport.getLeftGutterWidth();
    }

    public static int defaultRightPaddingPx(Viewport screenViewport) {
        return screenViewport.getRightGutterWidth();
    }
}
