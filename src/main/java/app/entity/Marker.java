package app.entity;

import app.proto.Body.Cell2;
import app.timing.Timed;

/**
 * A text shown for a while over a cell of the map.
 */
public class Marker extends Timed {

    private final Cell2 cell;
    private final Text data;

    /**
     * @param duration the running time in milliseconds
     */
    public Marker(int duration, Cell2 cell, String text) {
        super(duration);
        this.cell = cell;
        this.data = new Text(text);
    }

    /**
     * The cell the text stands over.
     */
    public Cell2 getDirection() {
        return cell;
    }

    public Text getData() {
        return data;
    }

    /**
     * The words of a marker.
     */
    public static class Text {

        private final String text;

        Text(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
