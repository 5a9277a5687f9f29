/*
 * Renders a dropdown of addon definitions for one player. For each row, drawItem first draws a
 * right-aligned restriction label in a separate font, then tints the row font and lets SelectBox
 * draw the localized name. Entries that AddonUtil says the player cannot equip are coloured
 * Colors2.DISABLED. The entry equal to GameConstants.defaultConfig stands for no addon: it shows
 * the "none" string, is never greyed and never gets a restriction label.
 */
package app.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.utils.Align;

import java.util.Optional;

import app.util.Colors2;
import app.util.LocalizedStrings;
import app.data.ItemCatalog.AchievementDef;
import app.client.AddonUtil;
import app.client.GameConstants;
import app.client.GameSettings;
import app.client.ItemText;
import app.world.GameWorld;
import app.assets.Assets;

/**
 * Addon dropdown: entries the player cannot equip appear greyed, and a restriction text is drawn
 * beside entries that have one.
 */
public class AddonSelectBox extends SelectBox<AchievementDef> {
	private final GameWorld player;
	private final GameSettings catalog;
	private final LocalizedStrings strings;
   /**
    * Font for restriction labels only; the entry name is drawn with the font SelectBox passes to
    * drawItem, which shadows this field there.
    */
   private final BitmapFont font;

   public AddonSelectBox(Assets assets, GameWorld player, GameSettings catalog) {
      this(assets, player, catalog, assets.getSkin().getFont("tiny"));
   }

   @Override
   protected GlyphLayout drawItem(Batch batch, BitmapFont font, AchievementDef item, float x, float y, float width) {
      drawAddonName(batch, item, x, y, width);
      // The restriction label is drawn before the row font colour is chosen, because the label
      // sets its own colour on the separate font.
      font.setColor(pickItemColor(font, item));
      return super.drawItem(batch, font, item, x, y, width);
   }

   private void drawAddonName(Batch batch, AchievementDef item, float x, float y, float width) {
      String restriction = formatAddonName(item);
      if (restriction == null)
         return;
      font.setColor(pickAddonColor(item));
      float fontHeight = font.getLineHeight();
      // The label is raised by one line height and shifted 32 to the right, then right-aligned
      // within the row width, so it lands at the row's right edge.
      font.draw(batch, restriction, x + 32, y + fontHeight, width, Align.right, false);
   }

   private Color pickItemColor(BitmapFont font, AchievementDef item) {
      // Equipable entries and the default entry keep the font's current colour; every other entry
      // switches to DISABLED.
      return item.equals(GameConstants.defaultConfig)
            || AddonUtil.canEquip(item, player)
            ? font.getColor()
            : Colors2.DISABLED;
   }

   private Color pickAddonColor(AchievementDef item) {
      // Not equipable wins over highlighted, and highlighted wins over normal.
      return !AddonUtil.canEquip(item, player)
            ? Colors2.DISABLED
            : item.getHighlighted()
            ? Colors2.HIGHLIGHT
            : Colors2.NORMAL;
   }

   private String formatAddonName(AchievementDef item) {
      // The player-specific restriction is used when non-null; the static restriction is consulted
      // only otherwise. The chosen value is a key into the ClothingAddon strings, and null means
      // no label is drawn.
      return item.equals(GameConstants.defaultConfig)
            ? null
            : Optional.ofNullable(AddonUtil.getAddonRestriction(item, player))
            .or(() -> Optional.ofNullable(AddonUtil.getStaticRestriction(item)))
            .map(strings::get)
            .orElse(null);
   }

   @Override
	protected String toString(AchievementDef item) {
		return item.equals(GameConstants.defaultConfig) ? strings.get("none")
				: ItemText.localize(catalog.getLanguage(), item.getName());
	}

	AddonSelectBox(Assets assets, GameWorld player, GameSettings catalog, BitmapFont font) {
		super(assets.getSkin());
		this.player = player;
		this.catalog = catalog;
		this.strings = new LocalizedStrings(assets, "ClothingAddon");
		this.font = font;
	}
}
