/*
 * Stacks a content actor above a small click-to-copy label; clicking the content copies the given
 * string, not the actor's own text, to the clipboard.
 */
package app.ui3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.assets.Assets;
import app.util.LocalizedStrings;

public class CopyableTextWidget extends Table {
  public CopyableTextWidget(Actor contentWidget, String contents, Assets assets) {
    LocalizedStrings strings = new LocalizedStrings(assets, "CopyableTextWidget");
    Skin skin = assets.getSkin();
    add(contentWidget).row();
    Label label = new Label(strings.get("clickToCopy"), skin, "tiny");
    label.setName("clickToCopyLabel");
    add(label);
    contentWidget.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        Gdx.app.getClipboard().setContents(contents);
        // The label stays hidden afterwards; nothing here shows it again.
        label.setVisible(false);
      }
    });
  }
}
