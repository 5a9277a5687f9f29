package app.entity;

import app.timing.Timed;

/**
 * An animation an entity plays for a while, such as an attack: it shows the frames from a start
 * frame, one block of frames per facing.
 */
public class Flash extends Timed {

    private final int startFrame;
    private final int frameStride;

    /**
     * @param duration the running time in milliseconds
     */
    public Flash(int duration, int startFrame, int frameStride) {
        super(duration);
        this.startFrame = startFrame;
        this.frameStride = frameStride;
    }

    public int getStartFrame() {
        return startFrame;
    }

    /**
     * The number of frames between one facing's block and the next.
     */
    public int getFrameStride() {
        return frameStride;
    }
}
