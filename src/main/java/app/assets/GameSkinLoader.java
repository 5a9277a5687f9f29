/*
 * Fetches the loaded skin and adjusts the padding of its named drawables in place, then registers
 * a DefaultSkinStyle under "default". Because Skin hands back its stored drawable, every style
 * using one of these drawables sees the new padding. skin/skin.json must already be loaded, and a
 * missing drawable name makes getDrawable throw.
 */
package app.assets;

import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import app.core.SkinLoader;
import app.skin.DefaultSkinStyle;

public class GameSkinLoader implements SkinLoader {

    @Override
    public Skin load(Assets assets) {
        Skin skin = assets.get("skin/skin.json", Skin.class);

        Drawable textField = skin.getDrawable("text_field");
        textField.setLeftWidth(10.0F);
        textField.setRightWidth(10.0F);
        textField.setTopHeight(7.0F);
        textField.setBottomHeight(7.0F);

        // A right padding of 44 instead of 10 leaves 34 more units on the right than text_field.
        Drawable textFieldWithTrailingIcon = skin.getDrawable("text_field_with_trailing_icon");
        textFieldWithTrailingIcon.setLeftWidth(10.0F);
        textFieldWithTrailingIcon.setRightWidth(44.0F);
        textFieldWithTrailingIcon.setTopHeight(7.0F);
        textFieldWithTrailingIcon.setBottomHeight(7.0F);

        // Dialogs set left, right and bottom padding only; their top padding stays as the skin
        // defines it.
        Drawable dialog = skin.getDrawable("dialog");
        dialog.setLeftWidth(8.0F);
        dialog.setRightWidth(8.0F);
        dialog.setBottomHeight(8.0F);

        Drawable dialogSemiTransparent = skin.getDrawable("dialog_semi_transparent");
        dialogSemiTransparent.setLeftWidth(8.0F);
        dialogSemiTransparent.setRightWidth(8.0F);
        dialogSemiTransparent.setBottomHeight(8.0F);

        Drawable scrollPane = skin.getDrawable("scroll_pane");
        scrollPane.setLeftWidth(4.0F);
        scrollPane.setRightWidth(4.0F);
        scrollPane.setTopHeight(4.0F);
        scrollPane.setBottomHeight(4.0F);

        Drawable scrollPaneSemiTransparent = skin.getDrawable("scroll_pane_semi_transparent");
        scrollPaneSemiTransparent.setLeftWidth(4.0F);
        scrollPaneSemiTransparent.setRightWidth(4.0F);
        scrollPaneSemiTransparent.setTopHeight(4.0F);
        scrollPaneSemiTransparent.setBottomHeight(4.0F);

        // Select boxes get 36 on the right but only 4 on the left; top and bottom stay unchanged.
        Drawable selectBox = skin.getDrawable("select_box");
        selectBox.setLeftWidth(4.0F);
        selectBox.setRightWidth(36.0F);

        Drawable selectBoxOpened = skin.getDrawable("select_box_opened");
        selectBoxOpened.setLeftWidth(4.0F);
        selectBoxOpened.setRightWidth(36.0F);

        Drawable slider = skin.getDrawable("slider");
        slider.setLeftWidth(0.0F);
        slider.setRightWidth(-2.0F);

        // The list selection drawable is taken from the default ListStyle rather than by name, and
        // gets 4 units above and below.
        Drawable listSelection = skin.get(List.ListStyle.class).selection;
        listSelection.setBottomHeight(4.0F);
        listSelection.setTopHeight(4.0F);

        Drawable progressBar = skin.getDrawable("progress_bar");
        progressBar.setLeftWidth(8.0F);
        progressBar.setRightWidth(8.0F);

        Drawable progressBarDense = skin.getDrawable("progress_bar_dense");
        progressBarDense.setLeftWidth(8.0F);
        progressBarDense.setRightWidth(8.0F);

        // Added after the drawable changes; registering under "default" makes
        // skin.get(DefaultSkinStyle.class) return it.
        skin.add("default", new DefaultSkinStyle(), DefaultSkinStyle.class);

        return skin;
    }

}
