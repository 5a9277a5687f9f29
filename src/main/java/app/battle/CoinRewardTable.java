/*
 * Scene2d table row showing a coin icon followed by an amount label; setCoinDisplay replaces the
 * icon actor and text on each call.
 */
package app.battle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import app.ui3.RegionImage;

public class CoinRewardTable extends Table {
   private final Container<RegionImage> container;
   private final Label label;

   public CoinRewardTable(Skin assets) {
      this.container = new Container<>();
      this.label = new Label("", assets, "small");
      this.label.setName("itemCoinLabel");
      // The icon sits in its own container so setCoinDisplay can swap the image without rebuilding
      // the row; 2 units of padding separate it from the label.
      add(container).padRight(2);
      add(label);
   }

   public void setCoinDisplay(Array<TextureRegion> icon, CharSequence amountText) {
      container.setActor(new RegionImage(icon));
      label.setText(amountText);
   }
}
