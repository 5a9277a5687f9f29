package app.model;

/**
 * A message for the player's status panel, with an optional button that dismisses it and then runs
 * an action.
 */
public class Notification {

    public enum NotificationType {
        UNKNOWN,
        ERROR,
        ALERT,
        CRITICAL
    }

    private final String message;
    private final NotificationType type;
    private final String buttonText;
    private final Runnable action;

    public Notification(String message) {
        this(message, NotificationType.UNKNOWN);
    }

    public Notification(String message, NotificationType type) {
        this(message, type, "");
    }

    public Notification(String message, NotificationType type, String buttonText) {
        this(message, type, buttonText, () -> {
        });
    }

    public Notification(String message, NotificationType type, String buttonText, Runnable action) {
        this.message = message;
        this.type = type;
        this.buttonText = buttonText;
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public NotificationType getType() {
        return type;
    }

    /**
     * Empty when the notification has no button.
     */
    public String getButtonText() {
        return buttonText;
    }

    public Runnable getAction() {
        return action;
    }
}
