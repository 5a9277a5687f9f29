package app.entity;

/**
 * Something a player said: the words, and who said them.
 */
public class Effect extends Marker {

    /**
     * How long the words stay shown, in milliseconds.
     */
    private static final int DURATION = 5000;

    private final long speakerId;
    private final String speakerName;

    public Effect(long speakerId, String speakerName, String text) {
        super(DURATION, null, text);
        this.speakerId = speakerId;
        this.speakerName = speakerName;
    }
}
