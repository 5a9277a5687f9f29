/*
 * Builds and drives the on-screen friend-target button: an icon stacked over a sized background
 * inside a ZoomContainer, placed from the root's bottom-right corner by a padding table. Outside
 * edit mode a press calls targetFriend, which reconfigures the one TargetFilterOptions from the
 * current settings and hands it to FriendTargetPicker. In edit mode a tap opens the friend target
 * options through ActionController, a pan moves the button, panStop may snap it to the grid and
 * touchUp stores the padding per character name and hotkeys index. createUi must run before
 * refresh or getActor return anything usable.
 */
package app.hotkey;

import app.ui.ScreenSizes;
import app.ui.FriendTargetPicker;
import app.ui.TargetFilterOptions;

import app.net.ActionQueue;

import app.world.GameWorld;

import app.ui3.ZoomContainer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;

import app.client.GameSettings;
import app.client.UiColors;
import app.client.VibrationHelper;

import app.ui.GestureHints;

import app.assets.Assets;

import proto.HotkeyData;

public class FriendTargetPanel {
   /**
    * idleColor (white at 70% alpha) and UiColors.PRESSED tint the background outside edit mode;
    * selectedColor marks edit mode and tells updateColor the edit styling is already applied.
    */
   static final Color idleColor;
   static final Color selectedColor;
   private final GameWorld session;
   private final Assets assets;
   private final GameSettings state;
   private final ActionController actions;
   private final VibrationHelper inputHandler;
   private final FriendTargetPicker sender;
   private final TargetFilterOptions builder;
   private Table root;
   private Table paddingTable;
   private Image backgroundImage;
   /**
    * True from an accepted touchDown until touchUp on the background image; only updateColor reads
    * it.
    */
   private boolean pressed;

   public FriendTargetPanel(GameWorld session, ActionQueue sendMessage, Assets assets, GameSettings state, ActionController actions, VibrationHelper inputHandler) {
      this.session = session;
      this.assets = assets;
      this.state = state;
      this.actions = actions;
      this.inputHandler = inputHandler;
      this.sender = new FriendTargetPicker(session, sendMessage);
      this.builder = new TargetFilterOptions();
   }

   static {
      idleColor = new Color(1.0F, 1.0F, 1.0F, 0.7F);
      selectedColor = Color.RED;
   }

   private ClickListener createClickListener() {
      return new ClickListener() {
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // A touch the base listener rejects gets no vibration, tint or targeting.
            if (!super.touchDown(event, x, y, pointer, button)) {
               return false;
            } else {
               FriendTargetPanel.this.pressed = true;
               FriendTargetPanel.this.inputHandler.vibrateIfEnabled();
               FriendTargetPanel.this.updateColor();
               // Outside of layout editing a press picks a friendly target.
               if (!FriendTargetPanel.this.session.isEditMode()) {
                  FriendTargetPanel.this.targetFriend();
               }

               return true;
            }
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            FriendTargetPanel.this.pressed = false;
            FriendTargetPanel.this.updateColor();
         }
      };
   }

   /**
    * Saves the current right and bottom padding, unrounded, as the friend-target button position
    * for this character name and hotkeys index; the gesture listener calls it on touchUp in edit
    * mode.
    */
   private void sendAction() {
      Vector2 pos = new Vector2(this.paddingTable.getPadRight(), this.paddingTable.getPadBottom());
      String characterName = this.session.getPlayer().getName();
      this.state.setTargetFriendPosition(pos, characterName, this.state.getHotkeysIndex());
   }

   private void updateColor() {
      if (!this.session.isEditMode()) {
         this.backgroundImage.setColor(this.pressed ? UiColors.PRESSED : idleColor);
      } else if (!this.backgroundImage.getColor().equals(selectedColor)) {
         this.backgroundImage.setColor(selectedColor);
         GestureHints.showClickDragHint(this.backgroundImage, this.assets, this.state);
      }

   }

   private void panPad(float deltaX, float deltaY) {
      // Dragging right lowers padRight and dragging up raises padBottom, both clamped so the
      // button stays inside root; e.g. root height 480, button 48, padBottom 420 and deltaY 30
      // give 450, clamped to 432.
      float maxX = this.root.getWidth() - this.backgroundImage.getWidth();
      float padX = MathUtils.clamp(this.paddingTable.getPadRight() - deltaX, 0.0F, maxX);
      float maxY = this.root.getHeight() - this.backgroundImage.getHeight();
      float padY = MathUtils.clamp(this.paddingTable.getPadBottom() + deltaY, 0.0F, maxY);
      this.paddingTable.padRight(padX).padBottom(padY);
      this.paddingTable.invalidateHierarchy();
   }

   // Snaps the padding to whole multiples of the button size.
   private void savePosition() {
      float w = this.backgroundImage.getWidth();
      float h = this.backgroundImage.getHeight();
      // Example: a 48-high button with padBottom 130 gives 130 / 48 = 2.71, rounded to 3, so
      // padBottom becomes 144.
      float snappedX = (float)Math.round(this.paddingTable.getPadRight() / w) * w;
      float snappedY = (float)Math.round(this.paddingTable.getPadBottom() / h) * h;
      this.paddingTable.padRight(snappedX).padBottom(snappedY);
      this.paddingTable.invalidateHierarchy();
   }

   private void showTarget(HotkeyData.HotkeySize size) {
      // The zoom container sits in the first cell, so that cell takes the new drawable's preferred
      // size and the table is validated at once; called at creation and as the size callback of
      // the options panel.
      this.backgroundImage.setDrawable(this.assets.getSkin().getDrawable(HotkeySlotStyles.getSlotStyle(size)));
      Cell firstCell = (Cell)this.paddingTable.getCells().first();
      firstCell.size(this.backgroundImage.getPrefWidth(), this.backgroundImage.getPrefHeight());
      this.paddingTable.validate();
   }

   private PatchedActorGestureListener createGestureListener() {
      PatchedActorGestureListener listener = new PatchedActorGestureListener() {
         public void tap(InputEvent event, float x, float y, int count, int button) {
            if (FriendTargetPanel.this.session.isEditMode()) {
               FriendTargetPanel.this.actions.openFriendTargetOptions(size -> FriendTargetPanel.this.showTarget(size));
            }

         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (FriendTargetPanel.this.session.isEditMode()) {
               FriendTargetPanel.this.sendAction();
            }

         }

         public void pan(InputEvent e, float x, float y, float deltaX, float deltaY) {
            super.pan(e, x, y, deltaX, deltaY);
            if (FriendTargetPanel.this.session.isEditMode()) {
               FriendTargetPanel.this.panPad(deltaX, deltaY);
            }
         }

         public void panStop(InputEvent e, float x, float y, int pointer, int button) {
            super.panStop(e, x, y, pointer, button);
            // Grid snapping happens only when the hotkeys grid setting is on.
            if (FriendTargetPanel.this.session.isEditMode() && FriendTargetPanel.this.state.isHotkeysGridEnabled()) {
               FriendTargetPanel.this.savePosition();
            }

         }
      };
      // Moving more than 5 units out of the tap square turns the touch into a pan, so slight drags
      // don't open the options.
      listener.getGestureDetector().setTapSquareSize(5.0F);
      return listener;
   }

   public void createUi() {
      this.root = new Table();
      this.backgroundImage = new Image();
      this.backgroundImage.setName("backgroundImage");
      TextureRegion region = this.assets.getSkin().getRegion("icon_target_friend_big");
      Image image = new Image(region);
      image.setTouchable(Touchable.disabled);
      ZoomContainer zoomContainer = new ZoomContainer<>(assets);
      zoomContainer.setActor(new Stack(new Actor[]{this.backgroundImage, image}));
      this.paddingTable = new Table();
      this.paddingTable.setName("paddingTable");
      this.paddingTable.add(zoomContainer);
      // showTarget needs the zoom container already in the padding table's first cell.
      this.showTarget(this.state.getTargetFriendButtonSize());
      String characterName = this.session.getPlayer().getName();
      Vector2 savedPos = this.state.getTargetFriendPosition(characterName, this.state.getHotkeysIndex());
      // With nothing saved for this character name and hotkeys index, default padding comes from
      // ScreenSizes.
      if (savedPos == null) {
         this.paddingTable.padRight(ScreenSizes.getPanelHeight()).padBottom(ScreenSizes.getPanelWidth());
      } else {
         this.paddingTable.padRight(savedPos.x).padBottom(savedPos.y);
      }

      // Expanding the cell and aligning it right and bottom makes the padding count from the
      // root's bottom-right corner.
      this.root.add(this.paddingTable).right().bottom().expand();
      this.backgroundImage.addListener(this.createClickListener());
      this.paddingTable.addListener(this.createGestureListener());
   }

   public Actor getActor() {
      return this.root;
   }

   public void targetFriend() {
      // Each setter receives one setting exactly as paired in this chain, read fresh on every
      // press, and the configured options go straight to the picker.
      this.sender.selectTarget(this.builder.setRequireVisible(this.state.isAutoFriendlyTargetPartyOnly()).setRequireTargetable(this.state.isAutoFriendlyTargetSummons()).setRequireFocus(this.state.isLockAutoFriendlyTarget()).setSortMode(this.state.getTargetFriendStrategy()).setMaxCount(this.state.getAutoFriendlyTargetVocations()).setRequireAlive(this.state.isAutoFriendlyTargetPets()));
   }

   public void refresh() {
      // Visibility follows the setting alone; edit mode does not force the button to show.
      this.paddingTable.setVisible(this.state.isShowTargetFriendButton());
      this.updateColor();
   }
}
