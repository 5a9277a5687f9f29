/*
 * A scene2d Table with one swatch per colour, four to a row. Each swatch is a shared 1×1 white
 * texture tinted with its colour. A click first calls setSelectedColor and then the listener, so
 * the mark is already updated when the listener runs. swatches and colors stay in step by index,
 * and setSelectedColor matches them by position.
 */
package app.color;

import java.util.function.Consumer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import app.assets.Assets;
import app.ui3.ActionClickListener;
import app.util.Colors2;

/**
 * A grid of colour swatches. Tapping one marks it and hands its colour to the listener.
 */
public class ColorPickerPanel extends Table {
    private static final int COLUMNS = 4;
    private static final float SWATCH_SIZE = 32F;
    /**
     * Made on first use and shared by every panel.
     */
    private static Texture white;

    private final Array<Container<Image>> swatches = new Array<>();
    /**
     * Kept as given, not copied. setSelectedColor reads it by index, so changing the array later
     * shifts which swatch gets marked.
     */
    private final Array<Color> colors;
    private final Drawable frame;

    public ColorPickerPanel(Assets assets, Array<Color> colors, Consumer<Color> listener) {
        this.colors = colors;
        TextureRegionDrawable base = new TextureRegionDrawable(getWhite());
        // The frame is the same white texture tinted with the highlight colour. It becomes the
        // cell's background, and the 2-pixel padding leaves it showing as a border around the
        // swatch.
        frame = base.tint(Colors2.HIGHLIGHT);
        for (int i = 0; i < colors.size; i++) {
            Color color = colors.get(i);
            Image swatch = new Image(base.tint(color));
            swatch.setName("colorSwatch");
            Container<Image> cell = new Container<>(swatch).size(SWATCH_SIZE).pad(2F);
            swatch.addListener(new ActionClickListener() {
                @Override
                public void onClick() {
                    setSelectedColor(color);
                    listener.accept(color);
                }
            });
            swatches.add(cell);
            add(cell);
            // A row ends after every fourth swatch (i = 3, 7, …). With six colours the second row
            // holds two.
            if ((i + 1) % COLUMNS == 0) {
                row();
            }
        }
    }

    /**
     * Marks the swatch of the given colour and unmarks the others; null unmarks all.
     */
    public void setSelectedColor(Color selected) {
        for (int i = 0; i < swatches.size; i++) {
            // Color.equals compares the components, so every swatch with an equal colour is
            // marked.
            boolean marked = selected != null && colors.get(i).equals(selected);
            swatches.get(i).setBackground(marked ? frame : null);
        }
    }

    private static Texture getWhite() {
        // Making a Texture needs the GL context, so the first panel has to be built on the render
        // thread. The pixmap is disposed because the texture keeps its own uploaded copy.
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new Texture(pixmap);
            pixmap.dispose();
        }
        return white;
    }
}
