/*
 * Lets a guild member draw a 16x16 guild badge and save it. The badge is a 16x16 pixmap, seeded
 * from the guild's current icon and shown scaled up to a 400x400 image. Taps and drags on that
 * image paint one cell at a time with the brush color. The brush comes from the palette, or from
 * the erase toggle, which resets it to IconLookup.defaultBrush. An import screen can instead copy
 * a whole pixmap over the badge. The save button runs confirmImport: a save within an hour of the
 * last one is sent as forced, without a coin check. Any other save first asks for confirmation at
 * a cost of 1000 coins, and saveBadge then flattens the pixels into a message for the server.
 */
package app.screen;

import app.util.Clock;
import app.util.Colors2;
import app.util.Formatter;
import app.util.LocalizedStrings;

import app.widgets.ScrollPanel;

import app.color.ColorPickerPanel;

import app.model.Notification;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;

import app.proto.ClientMessage;

import app.client.IconLookup;

import java.util.concurrent.TimeUnit;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ConfirmDialogs;
import app.ui3.ButtonFactory;

import app.panel.BasePanel;
import app.context.GameContext;
import app.data.GameData;
import app.net.ActionQueue;

import app.battle.BuyCoinsAction;
import app.ui.CoinDisplayFactory;
import app.proto.GuildMessages.BadgeData;
import app.proto.GuildMessages.BadgeData.PixelColor;
import app.proto.GuildMessages.BadgeMessages;
import app.proto.GuildMessages.BadgeMessages.BadgeSave;

public class GuildBadgePanel extends BasePanel {
   /**
    * One hour in milliseconds, assigned in the static block at the end of the class and compared
    * with the time since the guild's last badge save.
    */
   private static final long HOUR_MILLIS;
   /**
    * Holds the badge being edited and is what saveBadge reads. The texture below is its copy on
    * the GPU, so every edit must redraw both or the screen and the saved data drift apart.
    */
   private final Pixmap badgePixmap;
   private final Texture badgeTexture;
   private ActionButton saveButton;
   /**
    * Changed in place by the palette and erase button, so paintPixel always reads the current
    * choice.
    */
   private final Color brushColor;
   private ActionButton eraseButton;
   private BadgeImportScreen imagePicker;
   /**
    * True while the last save is less than an hour old; onUpdate keeps it in step and
    * confirmImport uses it to send a forced, free save.
    */
   private boolean badgeSaved;
   private Container<Actor> coinsContainer;
   private AppDialog confirmDialog;
   /**
    * Here it is used to check whether 1000 coins can be afforded and to hide its dialog when the
    * panel hides.
    */
   private final BuyCoinsAction saveCooldown;
   private final Clock clock;
   private final GameContext dialogContext = context;
   private final ActionQueue client = connection;
   private final GameData resources = context.getData();

   public GuildBadgePanel(GameContext context) {
      super(context);
      // Gets the stage through a method reference, so the stage is read when it is needed rather
      // than now.
      this.saveCooldown = new BuyCoinsAction(this.assets, this::getStage, this.game, context.getAdManager());
      this.clock = new Clock();
      this.badgePixmap = new Pixmap(16, 16, Pixmap.Format.RGBA8888);
      // Without blending, a drawn pixel replaces the old one, alpha included, instead of mixing
      // with it; this lets erasing and translucent colors overwrite pixels.
      this.badgePixmap.setBlending(Pixmap.Blending.None);
      // Must run before the texture is built so that the texture starts out showing the base
      // badge.
      this.loadBaseBadge();
      this.badgeTexture = new Texture(this.badgePixmap);
      this.brushColor = new Color(IconLookup.defaultBrush);
   }

   private void confirmImport() {
      // A guild that already has a badge gets an error notification and nothing is sent.
      if (this.game.getGuild().getBadge() != null) {
         this.showError("notPossible");
      } else if (this.badgeSaved) {
         this.saveBadge(true);
      } else {
         // Otherwise the player confirms a cost of 1000 coins first; confirming leads to
         // saveBadge(false), which still checks that the coins are affordable.
         LocalizedStrings strings = new LocalizedStrings(this.assets, "GuildBadge");
         String durationText = Formatter.format(strings.get("confirm"), new Object[] { Formatter.formatNumber(1000L) });
         this.confirmDialog = ConfirmDialogs.replaceConfirmText(this.confirmDialog, this.stage, this.assets, durationText,
               () -> {
                  this.retryImport();
               });
      }
   }

   /**
    * Writes the imported pixels into both the pixmap and the texture at the origin, then enables
    * saving; saveButton exists only after createContent has run.
    */
   private void applyPixmap(Pixmap imported) {
      this.badgePixmap.drawPixmap(imported, 0, 0);
      this.badgeTexture.draw(imported, 0, 0);
      this.saveButton.setDisabled(false);
   }

   /**
    * A fully transparent color becomes the default PixelColor whatever its RGB. Otherwise each
    * channel is scaled from 0..1 to 0..255 with truncation, e.g. 0.5 gives 127 (from 127.5), and
    * alpha is dropped.
    */
   private PixelColor toPixelColor(Color c) {
      if (c.a == 0.0F) {
         return PixelColor.getDefaultInstance();
      } else {
         int r = (int) (c.r * 255.0F);
         int g = (int) (c.g * 255.0F);
         int b = (int) (c.b * 255.0F);
         return PixelColor.newBuilder().setRed(r).setGreen(g).setBlue(b).build();
      }
   }

   private void retryImport() {
      this.saveBadge(false);
   }

   private Stage getStage() {
      return this.stage;
   }

   private void openImagePicker() {
      // A new import screen is made on each click and kept so that onUpdate can drive it every
      // frame.
      this.imagePicker = new BadgeImportScreen(this.dialogContext, (data) -> {
         this.applyPixmap(data);
      });
      this.windows.show(this.imagePicker);
   }

   private void saveBadge(boolean force) {
      // A forced save skips the affordability check; an unaffordable, unforced save does nothing.
      if (force || this.saveCooldown.canAffordCoins(1000L)) {
         Color tmpColor = new Color();
         BadgeData.Builder pixels = BadgeData.newBuilder();

         // Rows are stored in order, 16 pixels each, so pixel (x, y) is entry y*16+x, e.g. (3, 2)
         // is entry 35, and there are 256 entries in all.
         for (int y = 0; y < 16; ++y) {
            for (int x = 0; x < 16; ++x) {
               Color.rgba8888ToColor(tmpColor, this.badgePixmap.getPixel(x, y));
               pixels.addPixels(this.toPixelColor(tmpColor));
            }
         }

         // The force flag is passed on to the server together with the pixels.
         BadgeSave save = BadgeSave.newBuilder().setBadge(pixels).setForce(force).build();
         this.client.send(ClientMessage.ActionMessage.newBuilder()
               .setGuildMessage(BadgeMessages.newBuilder().setSaveBadge(save)).build());
         // The local guild record is updated right after sending, without waiting for a reply.
         this.game.getGuild().saveBadge(save);
      }
   }

   private void paintPixel(float x, float y) {
      // Each badge pixel covers a 25x25 cell of the 400x400 image; y grows upwards on the stage.
      float cellSize = 25;
      // Example: a touch at (60, 330) gives column 60/25 = 2 and row (400-330)/25 = 2, so pixel
      // (2, 2) is painted.
      int bx = (int) (x / cellSize);
      int by = (int) ((400.0F - y) / cellSize);
      this.badgePixmap.drawPixel(bx, by, Color.rgba8888(this.brushColor));
      // The whole pixmap is uploaded again after each single pixel.
      this.badgeTexture.draw(this.badgePixmap, 0, 0);
      this.saveButton.setDisabled(false);
   }

   private void setBrushColor(Color color) {
      this.brushColor.set(color);
      // Choosing a palette color turns the erase toggle off.
      this.eraseButton.setChecked(false);
   }

   private void loadBaseBadge() {
      // Looks up the icon region for the player's guild name and copies just that region into the
      // top-left of the badge pixmap.
      TextureRegion iconRegion = IconLookup.find(this.game.getPlayer().getGuildName(), this.resources,
            this.game);
      Pixmap baseBadge = iconRegion.getTexture().getTextureData().consumePixmap();
      this.badgePixmap.drawPixmap(baseBadge, 0, 0, iconRegion.getRegionX(), iconRegion.getRegionY(),
            iconRegion.getRegionWidth(), iconRegion.getRegionHeight());
   }

   private void showError(String key) {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "Status");
      this.game.showNotification(new Notification(strings.get(key), Notification.NotificationType.ERROR));
   }

   @Override
   protected void onDispose() {
      this.badgePixmap.dispose();
      this.badgeTexture.dispose();
   }

   @Override
   protected void onHide() {
      // The dialog exists only after a confirmation has been asked for once.
      if (this.confirmDialog != null) {
         this.confirmDialog.hide();
      }

      this.saveCooldown.hideDialog();
   }

   @Override
   protected Actor createContent() {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "GuildBadge");
      Skin skin = this.assets.getSkin();
      Actor frameImage = new Image(this.assets.getSkin().getPatch("minimap_frame"));
      // The frame is stacked above the badge; making it untouchable lets touches reach the badge
      // image and its painting listener.
      frameImage.setTouchable(Touchable.disabled);
      Actor badgeImage = new Image(this.badgeTexture);
      badgeImage.setName("badgeImage");
      Stack badgeStack = new Stack(new Actor[] { badgeImage, frameImage });
      ColorPickerPanel colorsPanel = new ColorPickerPanel(this.assets, Colors2.PALETTE, (swatchColor) -> {
         this.setBrushColor(swatchColor);
      });
      colorsPanel.setName("colorsPanel");
      Actor importButton = ButtonFactory.makeBigButton(strings.get("import"), skin);
      importButton.setName("importButton");
      this.eraseButton = new ActionButton(strings.get("erase"), skin, "bigCheckable");
      this.eraseButton.setName("eraseButton");
      // Starts checked to match the initial brush, which the constructor sets to the same default
      // as the erase button.
      this.eraseButton.setChecked(true);
      this.saveButton = ButtonFactory.makeShortButton(strings.get("save"), skin);
      this.saveButton.setName("saveButton");
      // Stays disabled until a pixel is painted or an image is imported.
      this.saveButton.setDisabled(true);
      Actor cooldownCoins = CoinDisplayFactory.createCoinsActor(1000L, this.assets,
            CoinDisplayFactory.CoinType.SHOP_COINS);
      // Wrapped in a container so onUpdate can swap the coin amount shown between 1000 and 0.
      this.coinsContainer = new Container<>(cooldownCoins);
      ScrollPanel colorsScroll = new ScrollPanel(colorsPanel, skin, "semiTransparent");
      Table saveAreaTable = new Table();
      Image saveBadge = new Image(this.badgeTexture);
      saveAreaTable.add(saveBadge).size(32.0F).left();
      saveAreaTable.add(this.coinsContainer).expandX().right().padRight(4.0F);
      saveAreaTable.add(this.saveButton).row();
      Table controlsTable = new Table();
      controlsTable.add(importButton).row();
      controlsTable.add(saveAreaTable).padTop(4.0F).growX().row();
      controlsTable.add(this.eraseButton).padTop(4.0F).row();
      Table leftColumnTable = new Table();
      leftColumnTable.add(controlsTable).row();
      Cell<ScrollPanel> scrollCell = leftColumnTable.<ScrollPanel>add(colorsScroll).prefHeight(100.0F).growY();
      scrollCell.padTop(4.0F);
      Table contentTable = new Table();
      // This 400x400 size must match the 400 and the 25-pixel cell used in paintPixel, or touches
      // land on the wrong pixel.
      contentTable.add(badgeStack).width(400.0F).height(400.0F);
      contentTable.add(leftColumnTable).padLeft(4.0F).growY();
      // Both single taps and drags paint, so a stroke fills every cell the finger passes over.
      ActorGestureListener touchListener = new PatchedActorGestureListener() {
         @Override
         public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
            super.pan(event, x, y, deltaX, deltaY);
            GuildBadgePanel.this.paintPixel(x, y);
         }

         @Override
         public void tap(InputEvent event, float x, float y, int count, int button) {
            super.tap(event, x, y, count, button);
            GuildBadgePanel.this.paintPixel(x, y);
         }
      };
      // A small tap square means a touch that moves more than a few pixels counts as a pan and
      // starts painting along the way.
      touchListener.getGestureDetector().setTapSquareSize(4.0F);
      badgeImage.addListener(touchListener);
      importButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            GuildBadgePanel.this.openImagePicker();
         }
      });
      this.eraseButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            // Resets the brush, clears the palette selection and checks the button again, so
            // clicking erase while it is already checked leaves it on.
            GuildBadgePanel.this.brushColor.set(IconLookup.defaultBrush);
            colorsPanel.setSelectedColor(null);
            GuildBadgePanel.this.eraseButton.setChecked(true);
         }
      });
      this.saveButton.addListener(new ActionClickListener() {
         @Override
         public void onClick() {
            GuildBadgePanel.this.confirmImport();
         }
      });
      return contentTable;
   }

   @Override
   protected void onUpdate() {
      if (this.imagePicker != null) {
         this.imagePicker.update();
      }

      // The guild stores the last save time in seconds, so it is turned into milliseconds to
      // compare with the clock.
      long lastSaveSeconds = this.game.getGuild().getLastSaveTime();
      long lastSaveMillis = TimeUnit.SECONDS.toMillis(lastSaveSeconds);
      // Saving again within an hour of the last save costs nothing.
      boolean cooldownActive = this.clock.now() - lastSaveMillis < HOUR_MILLIS;
      // The coin display is rebuilt only when the state flips, not every frame. Example: a save 30
      // minutes ago gives 1,800,000 < 3,600,000, so the display switches to 0 coins.
      if (cooldownActive != this.badgeSaved) {
         this.badgeSaved = cooldownActive;
         long displayAmount = cooldownActive ? 0L : 1000L;
         this.coinsContainer
               .setActor(CoinDisplayFactory.createCoinsActor(displayAmount, this.assets, CoinDisplayFactory.CoinType.SHOP_COINS));
      }

   }

   @Override
   protected String getTitle() {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "GuildBadge");
      return strings.get("title");
   }

   @Override
   public Image getIcon() {
      return new Image(this.assets.getSkin().getRegion("icon_guild"));
   }

   static {
      // Set here, before any instance exists, so every comparison in onUpdate uses one hour.
      HOUR_MILLIS = TimeUnit.HOURS.toMillis(1L);
   }
}
