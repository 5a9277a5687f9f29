package game.geom;

/**
 * A width and a height, as a scratch holder the renderers fill and read.
 */
public class Size {

    private float width;
    private float height;

    public static Size of(float width, float height) {
        Size size = new Size();
        size.setWidth(width);
        size.setHeight(height);
        return size;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
