/*
 * Sets the world's follow mode, then shows a notification with the localized line for that mode.
 */
package app.ui;

import app.model.Notification;
import app.world.GameWorld;
import app.util.LocalizedStrings;

public class FollowModeHelper {

    public static void applyFollowMode(
            final GameWorld.FollowMode mode,
            final GameWorld session,
            final LocalizedStrings strings
    ) {
        session.setFollowMode(mode);

        // Any mode other than FOLLOW_TARGET and FOLLOW_FRIENDLY_TARGET reports the disabled line.
        final var lineKey = switch (mode) {
            case FOLLOW_TARGET -> "followTargetEnabled";
            case FOLLOW_FRIENDLY_TARGET -> "followFriendlyTargetEnabled";
            default -> "followTargetDisabled";
        };

        session.showNotification(
                new Notification(
                        strings.get(lineKey)
                )
        );
    }
}
