/*
 * Shows one tappable button per distinct emoji image in a panel table that starts a new row after
 * every 20 buttons. Names from FontSetup.soundNames are sorted by length, then by text, and looked
 * up in the catalog, and the first region of each name becomes a button. A name whose first region
 * is already in use is skipped, so the shortest name keeps a shared image. Tapping removes the
 * picker from its parent, then reports the name to the listener.
 */
package app.ui3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;

import app.assets.FontSetup;
import app.assets.AssetCatalog;

/** A tappable list of emojis. */
public class EmojiPicker extends Table {
  EmojiPicker(Skin skin, AssetCatalog catalog, EmojiSelectListener listener) {
    bottom();
    left();
    add(buildEmojiTable(skin, catalog, listener));
  }

  private void addEmojiButton(
      String message,
      TextureRegion iconRegion,
      Skin skin,
      Table out,
      IntSet seen,
      EmojiSelectListener listener) {
    int key = regionKey(iconRegion);
    if (seen.contains(key)) {
      return;
    }
    seen.add(key);

    Actor button = IconButtonFactory.create(iconRegion, skin);
    button.setName("emojiButton");
    out.add(button);
    // Only buttons add cells, so the row breaks after the 20th, the 40th and so on.
    if (out.getCells().size % 20 == 0) {
      out.row();
    }
    button.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        EmojiPicker.this.remove();
        listener.onEmojiSelected(message);
      }
    });
  }

  /**
   * Shorter names come first, and ties follow String order: "ab" before "ac" before "abc".
   */
  private int compareByLengthThenText(String leftName, String rightName) {
    int byLength = Integer.compare(leftName.length(), rightName.length());
    return byLength != 0 ? byLength : leftName.compareTo(rightName);
  }

  /** Key identifying a region by its position in the texture. */
  private int regionKey(TextureRegion region) {
    // Example: region (10, 2) gives 10 + 2 * 32000 = 64010.
    return region.getRegionX() + region.getRegionY() * 32000;
  }

  private Array<String> sortedEmojiNames() {
    Array<String> names = new Array<>();
    for (String soundName : FontSetup.soundNames) {
      names.add(soundName);
    }
    names.sort((leftName, rightName) -> compareByLengthThenText(leftName, rightName));
    return names;
  }

  private Table buildEmojiTable(
      Skin skin, AssetCatalog catalog, EmojiSelectListener listener) {
    Table iconTable = new Table(skin);
    iconTable.setName("emojiTable");
    iconTable.defaults().pad(2);
    iconTable.setBackground("panel");
    IntSet seen = new IntSet();
    for (String message : sortedEmojiNames()) {
      Array<TextureRegion> regions = new Array<>(catalog.lookup(message));
      if (regions.isEmpty()) {
        continue;
      }
      addEmojiButton(message, regions.first(), skin, iconTable, seen, listener);
    }
    iconTable.pack();
    return iconTable;
  }

  public void showNear(Actor actor) {
    // Removing first lets repeated calls re-add the picker to the actor's current stage.
    remove();
    actor.getStage().addActor(this);
    Vector2 local = new Vector2();
    Vector2 global = actor.localToStageCoordinates(local);
    // Places the picker to the left of and below the actor's origin, clamped at the stage bottom:
    // an actor at (300, 100) with a 200 by 150 picker gives (100, 0).
    setPosition(global.x - getPrefWidth(), Math.max(0, global.y - getPrefHeight()));
  }

  public interface EmojiSelectListener {
    void onEmojiSelected(String emojiName);
  }
}
