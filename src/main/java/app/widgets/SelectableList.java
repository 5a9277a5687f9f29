package app.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

/**
 * A List whose rows can show an actor before the text (an icon, or a whole row widget when the
 * text is empty) and a color per row. Icons, colors and items are parallel arrays matched by
 * index.
 */
public class SelectableList<T> extends List<T> {
  private final Drawable selection;
  private Array<? extends Actor> icons = new Array<>();
  private Array<Color> colors = new Array<>();
  private float iconSize;
  private float rowHeight;
  private String truncate = "...";
  private float parentAlpha = 1;
  private final Color savedColor = new Color();

  public SelectableList(Skin skin) {
    this(skin, "default");
  }

  public SelectableList(Skin skin, String styleName) {
    this(skin.get(styleName, ListStyle.class));
  }

  public SelectableList(ListStyle style) {
    // The style is copied so that the row padding set in layout stays with this list.
    super(new ListStyle(style));
    selection = style.selection;
  }

  public void setIcons(Array<? extends Actor> icons) {
    this.icons = icons;
    invalidateHierarchy();
  }

  /** Each row shows its images side by side. */
  public void setIconRows(Array<Array<Image>> iconRows) {
    Array<Actor> rows = new Array<>();
    for (Array<Image> images : iconRows) {
      HorizontalGroup row = new HorizontalGroup();
      for (Image image : images) {
        row.addActor(image);
      }
      rows.add(row);
    }
    setIcons(rows);
  }

  public void setColors(Array<Color> colors) {
    this.colors = colors;
  }

  /** Draws every icon at this width and height instead of its own size. */
  public void setIconSize(float iconSize) {
    this.iconSize = iconSize;
    invalidateHierarchy();
  }

  /** The least height of a row. */
  public void setRowHeight(float rowHeight) {
    this.rowHeight = rowHeight;
    invalidateHierarchy();
  }

  /** The text that ends a row too long for the list's width. */
  public void setPlaceholder(String truncate) {
    this.truncate = truncate;
  }

  private Actor iconAt(int index) {
    return index < icons.size ? icons.get(index) : null;
  }

  private float iconWidth(Actor icon) {
    // a row without an icon (a null entry) takes no room
    return icon == null ? 0 : iconSize > 0 ? iconSize
        : icon instanceof Layout ? ((Layout) icon).getPrefWidth() : icon.getWidth();
  }

  private float iconHeight(Actor icon) {
    return icon == null ? 0 : iconSize > 0 ? iconSize
        : icon instanceof Layout ? ((Layout) icon).getPrefHeight() : icon.getHeight();
  }

  @Override
  public void layout() {
    if (selection == null) {
      // Called from List's constructor, before this class's fields are set.
      super.layout();
      return;
    }
    BitmapFont font = getStyle().font;
    float textHeight = font.getCapHeight() - font.getDescent() * 2
        + selection.getTopHeight() + selection.getBottomHeight();
    float height = rowHeight;
    for (Actor icon : icons) {
      height = Math.max(height, iconHeight(icon));
    }
    // List sizes its rows from the font and the selection drawable's padding, so a taller row is
    // made by padding the selection drawable evenly above and below.
    float extra = Math.max(0, height - textHeight) / 2;
    BaseDrawable padded = new BaseDrawable(selection) {
      @Override
      public void draw(Batch batch, float x, float y, float width, float height) {
        selection.draw(batch, x, y, width, height);
      }
    };
    padded.setTopHeight(selection.getTopHeight() + extra);
    padded.setBottomHeight(selection.getBottomHeight() + extra);
    getStyle().selection = padded;
    super.layout();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    for (Actor icon : icons) {
      if (icon != null) {
        icon.act(delta);
      }
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    this.parentAlpha = parentAlpha;
    super.draw(batch, parentAlpha);
  }

  @Override
  protected GlyphLayout drawItem(Batch batch, BitmapFont font, int index, T item, float x, float y,
      float width) {
    float textX = x;
    Actor icon = iconAt(index);
    if (icon != null) {
      // y is the top of the text; the row spans itemHeight below the selection's top padding.
      float rowTop = y + getStyle().selection.getTopHeight() - font.getDescent();
      float iconWidth = iconWidth(icon);
      float iconHeight = iconHeight(icon);
      icon.setBounds(x, rowTop - (getItemHeight() + iconHeight) / 2, iconWidth, iconHeight);
      if (icon instanceof Layout) {
        ((Layout) icon).validate();
      }
      icon.draw(batch, getColor().a * parentAlpha);
      textX += iconWidth + 4;
    }
    savedColor.set(font.getColor());
    if (index < colors.size) {
      Color color = colors.get(index);
      font.setColor(color.r, color.g, color.b, color.a * savedColor.a);
    }
    String string = toString(item);
    GlyphLayout layout = font.draw(batch, string, textX, y, 0, string.length(),
        Math.max(0, width - (textX - x)), getAlignment(), false, truncate);
    font.setColor(savedColor);
    return layout;
  }

  @Override
  public float getPrefWidth() {
    float iconWidth = 0;
    if (icons == null) {
      // List's constructor asks for the width before this class's fields are set.
      return super.getPrefWidth();
    }
    for (Actor icon : icons) {
      iconWidth = Math.max(iconWidth, iconWidth(icon) + 4);
    }
    return super.getPrefWidth() + iconWidth;
  }
}
