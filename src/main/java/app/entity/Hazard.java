package app.entity;

import app.proto.Body.Cell2;
import app.proto.EventRequest.TaskRequest;
import app.proto.HeroTask.TaskInfo.TaskType;
import app.timing.Timed;

import java.util.Locale;

/**
 * A hint icon shown on a cell of the map for a while, such as the welcome sign.
 */
public class Hazard extends Timed {

    private final TaskType type;
    private final Cell2 cell;

    /**
     * The request's duration counts seconds.
     */
    public Hazard(TaskRequest request) {
        super(request.getDuration().getNumber() * 1000);
        this.type = request.getType();
        this.cell = request.getCell();
    }

    public TaskType getType() {
        return type;
    }

    public Cell2 getCell() {
        return cell;
    }

    /**
     * The name of the icon's frames: the type's name in lower case.
     */
    public String getTextureKey() {
        return type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The icon fades out over the last tenth of its time.
     */
    public float getAlpha() {
        return Math.min(1, (1 - getRatio()) * 10);
    }
}
