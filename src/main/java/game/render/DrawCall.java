package game.render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import game.hero.HeroTemplate.Layers.Layer;

/**
 * One part of an entity's picture: its frames, and how they are tinted, shaded and shifted. Draw
 * calls are pooled, so a renderer fills one with the chained setters and frees it after drawing.
 */
public class DrawCall implements Pool.Poolable {

    private final Array<TextureRegion> frames = new Array<>();
    /**
     * Null leaves the batch colour as it is.
     */
    private Color color;
    private ShaderProgram shader;
    private float alpha = 1;
    private int x;
    private int y;
    private float padding;
    private float depth;
    /**
     * Degrees the part is turned by.
     */
    private float rotation;

    public DrawCall setRegions(Array<? extends TextureRegion> regions) {
        frames.clear();
        frames.addAll(regions);
        return this;
    }

    /**
     * A single frame.
     */
    public DrawCall build(TextureRegion region) {
        frames.clear();
        frames.add(region);
        return this;
    }

    public DrawCall tint(Color color) {
        this.color = color;
        return this;
    }

    public DrawCall setShader(ShaderProgram shader) {
        this.shader = shader;
        return this;
    }

    public DrawCall alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public DrawCall x(int x) {
        this.x = x;
        return this;
    }

    public DrawCall y(int y) {
        this.y = y;
        return this;
    }

    /**
     * The depth of the layer the part belongs to.
     */
    public DrawCall layer(Layer layer) {
        this.depth = layer.getDepth();
        return this;
    }

    /**
     * Moves the part by the given amount of depth.
     */
    public DrawCall depth(float amount) {
        this.depth += amount;
        return this;
    }

    public DrawCall setDepth(float depth) {
        this.depth = depth;
        return this;
    }

    public DrawCall setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public DrawCall copyFrom(DrawCall other) {
        frames.clear();
        frames.addAll(other.frames);
        color = other.color;
        shader = other.shader;
        alpha = other.alpha;
        x = other.x;
        y = other.y;
        padding = other.padding;
        depth = other.depth;
        rotation = other.rotation;
        return this;
    }

    public Array<TextureRegion> getFrames() {
        return frames;
    }

    public Color getColor() {
        return color;
    }

    public ShaderProgram getShader() {
        return shader;
    }

    /**
     * The alpha the part is drawn with, before the entity's own transparency.
     */
    public float getDelta() {
        return alpha;
    }

    /**
     * The horizontal shift of the given frame; every frame of a part shifts alike.
     */
    public int getOffsetX(int frame) {
        return x;
    }

    public int getOffsetY(int frame) {
        return y;
    }

    public float getPadding() {
        return padding;
    }

    public float getDepth() {
        return depth;
    }

    @Override
    public void reset() {
        frames.clear();
        color = null;
        shader = null;
        alpha = 1;
        x = 0;
        y = 0;
        padding = 0;
        depth = 0;
        rotation = 0;
    }
}
