/*
 * Builds and drives the on-screen attack button: an icon stacked over a sized background inside a
 * ZoomContainer, placed from the root's bottom-right corner by the right and bottom padding of a
 * padding table, saved per character name and hotkeys index. Outside edit mode a press asks
 * TargetSelector to pick a target from the settings' strategy and lock flag. In edit mode a tap
 * opens the attack button options through ActionController, a pan moves the button, panStop may
 * snap it to the grid and touchUp stores the padding. createUi must run before refresh, because
 * refresh uses the AutoAttackController that createUi creates.
 */
package app.hotkey;

import app.ui.PlatformSizes;
import app.ui.TargetSelector;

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

public class AttackTargetPanel {
   /**
    * Outside edit mode the background uses this tint, or UiColors.PRESSED while held;
    * selectedColor marks edit mode and also serves updateColor as the sign that edit styling is
    * already applied.
    */
   static final Color idleColor = new Color(1.0F, 1.0F, 1.0F, 0.7F);
   static final Color selectedColor;
   private final GameWorld session;
   private final Assets assets;
   private final GameSettings state;
   private final ActionController actions;
   private final VibrationHelper inputHandler;
   private final TargetSelector builder;
   private Table root;
   private Table paddingTable;
   private Image backgroundImage;
   private AutoAttackController autoAttack;
   /**
    * True from an accepted touchDown until touchUp on the background image; only updateColor reads
    * it.
    */
   private boolean pressed;

   public AttackTargetPanel(GameWorld session, ActionQueue sendMessage, Assets assets, GameSettings state, ActionController actions, VibrationHelper inputHandler) {
      this.session = session;
      this.assets = assets;
      this.state = state;
      this.actions = actions;
      this.inputHandler = inputHandler;
      this.builder = new TargetSelector(session, sendMessage);
   }

   static {
      selectedColor = Color.RED;
   }

   private ClickListener createClickListener() {
      return new ClickListener() {
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // If the base listener rejects the touch, no feedback or attack happens and the event
            // is left unhandled.
            if (!super.touchDown(event, x, y, pointer, button)) {
               return false;
            } else {
               AttackTargetPanel.this.pressed = true;
               AttackTargetPanel.this.inputHandler.vibrateIfEnabled();
               AttackTargetPanel.this.updateColor();
               // Vibration and tint happen in both modes, but attacking only outside edit mode, so
               // pressing the button to move it never attacks.
               if (!AttackTargetPanel.this.session.isEditMode()) {
                  AttackTargetPanel.this.attack();
               }

               return true;
            }
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            AttackTargetPanel.this.pressed = false;
            AttackTargetPanel.this.updateColor();
         }
      };
   }

   /**
    * Stores the current right and bottom padding, unrounded, as the saved attack button position
    * for this character name and hotkeys index; called on touchUp while in edit mode.
    */
   private void snapPadding() {
      Vector2 pos = new Vector2(this.paddingTable.getPadRight(), this.paddingTable.getPadBottom());
      String characterName = this.session.getPlayer().getName();
      this.state.setAttackButtonPosition(pos, characterName, this.state.getHotkeysIndex());
   }

   // Snaps the padding to whole multiples of the button size.
   private void savePosition() {
      // Example: a 64-wide button with padRight 100 gives 100 / 64 = 1.56, rounded to 2, so
      // padRight becomes 128; invalidating the hierarchy makes the table lay out again with the
      // new padding.
      float snappedX = (float)Math.round(this.paddingTable.getPadRight() / this.backgroundImage.getWidth()) * this.backgroundImage.getWidth();
      float snappedY = (float)Math.round(this.paddingTable.getPadBottom() / this.backgroundImage.getHeight()) * this.backgroundImage.getHeight();
      this.paddingTable.padRight(snappedX).padBottom(snappedY);
      this.paddingTable.invalidateHierarchy();
   }

   private void showTarget(HotkeyData.HotkeySize size) {
      // The first cell holds the zoom container, so it is sized to the new drawable's preferred
      // size and the table laid out at once; used at creation and as the size callback of the
      // options panel.
      this.backgroundImage.setDrawable(this.assets.getSkin().getDrawable(HotkeySlotStyles.getSlotStyle(size)));
      Cell firstCell = (Cell)this.paddingTable.getCells().first();
      firstCell.size(this.backgroundImage.getPrefWidth(), this.backgroundImage.getPrefHeight());
      this.paddingTable.validate();
   }

   private void updateColor() {
      // In edit mode the red tint and click-drag hint are applied only on the switch to red, so
      // repeated refreshes don't show the hint again; outside edit mode the tint is reset on every
      // call.
      if (!this.session.isEditMode()) {
         this.backgroundImage.setColor(this.pressed ? UiColors.PRESSED : idleColor);
      } else if (!this.backgroundImage.getColor().equals(selectedColor)) {
         this.backgroundImage.setColor(selectedColor);
         GestureHints.showClickDragHint(this.backgroundImage, this.assets, this.state);
      }

   }

   private void panPad(float deltaX, float deltaY) {
      // Right padding shrinks as the finger moves right and bottom padding grows as it moves up,
      // each clamped so the button stays inside root; e.g. root 800 wide, button 64, padRight 730
      // and deltaX -20 give 750, clamped to 736.
      float maxX = this.root.getWidth() - this.backgroundImage.getWidth();
      float padX = MathUtils.clamp(this.paddingTable.getPadRight() - deltaX, 0.0F, maxX);
      float maxY = this.root.getHeight() - this.backgroundImage.getHeight();
      float padY = MathUtils.clamp(this.paddingTable.getPadBottom() + deltaY, 0.0F, maxY);
      this.paddingTable.padRight(padX).padBottom(padY);
      this.paddingTable.invalidateHierarchy();
   }

   private PatchedActorGestureListener createGestureListener() {
      PatchedActorGestureListener listener = new PatchedActorGestureListener() {
         public void tap(InputEvent event, float x, float y, int count, int button) {
            if (AttackTargetPanel.this.session.isEditMode()) {
               AttackTargetPanel.this.actions.openAttackButtonOptions(size -> AttackTargetPanel.this.showTarget(size));
            }

         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (AttackTargetPanel.this.session.isEditMode()) {
               AttackTargetPanel.this.snapPadding();
            }

         }

         public void pan(InputEvent e, float x, float y, float deltaX, float deltaY) {
            super.pan(e, x, y, deltaX, deltaY);
            if (AttackTargetPanel.this.session.isEditMode()) {
               AttackTargetPanel.this.panPad(deltaX, deltaY);
            }
         }

         public void panStop(InputEvent e, float x, float y, int pointer, int button) {
            super.panStop(e, x, y, pointer, button);
            // Snapping runs only when the hotkeys grid setting is on; otherwise the dragged
            // position is kept as it is.
            if (AttackTargetPanel.this.session.isEditMode() && AttackTargetPanel.this.state.isHotkeysGridEnabled()) {
               AttackTargetPanel.this.savePosition();
            }

         }
      };
      // A touch that moves more than 5 units out of the tap square is no longer a tap, so small
      // drags start a pan instead of opening the options.
      listener.getGestureDetector().setTapSquareSize(5.0F);
      return listener;
   }

   public void attack() {
      this.builder.selectTarget(this.state.getAttackCreatureStrategy(), this.state.isLockMonsterTarget());
   }

   public void createUi() {
      this.root = new Table();
      this.backgroundImage = new Image();
      this.backgroundImage.setName("backgroundImage");
      TextureRegion region = this.assets.getSkin().getRegion("icon_attack_creature_big");
      Image image = new Image(region);
      image.setTouchable(Touchable.disabled);
      ZoomContainer zoomContainer = new ZoomContainer<>(assets);
      zoomContainer.setActor(new Stack(new Actor[]{this.backgroundImage, image}));
      this.paddingTable = new Table();
      this.paddingTable.setName("paddingTable");
      this.paddingTable.add(zoomContainer);
      // showTarget reads the padding table's first cell, so the zoom container has to be added
      // before this call.
      this.showTarget(this.state.getAttackButtonSize());
      String characterName = this.session.getPlayer().getName();
      Vector2 savedPos = this.state.getAttackButtonPosition(characterName, this.state.getHotkeysIndex());
      if (savedPos == null) {
         this.paddingTable.padRight(PlatformSizes.getPanelHeight()).padBottom(PlatformSizes.getPanelWidth());
      } else {
         this.paddingTable.padRight(savedPos.x).padBottom(savedPos.y);
      }

      // Expanding the cell and aligning it right and bottom makes the padding measure distance
      // from the root's bottom-right corner.
      this.root.add(this.paddingTable).right().bottom().expand();
      // Presses go to the background image, while gestures go to the padding table around it.
      this.backgroundImage.addListener(this.createClickListener());
      this.paddingTable.addListener(this.createGestureListener());
      this.autoAttack = new AutoAttackController(this.session, this.assets, this.state, zoomContainer);
   }

   public Actor getActor() {
      return this.root;
   }

   public void refresh() {
      boolean shouldShow = this.state.isShowAttackButton();
      // Edit mode shows the button even when the setting hides it, so it can still be moved.
      this.paddingTable.setVisible(shouldShow || this.session.isEditMode());
      this.autoAttack.tryAutoAttack();
      this.updateColor();
   }
}
