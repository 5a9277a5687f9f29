/*
 * Builds and maintains the on-screen touchpad: one TouchpadWidget knob and one drawable per
 * ControlMode, with a single table cell inside a ZoomContainer holding either the live knob or, in
 * edit mode, a red editing image. The gesture listener on the editing image moves the cell by its
 * left and bottom padding, resizes it by pinching, opens touchpad settings on tap and saves
 * position and size on touch up. build must run before refresh, which swaps the cell's actor,
 * picks the editing drawable and sets visibility from the settings and edit mode.
 */
package app.hotkey;

import app.world.GameWorld;

import proto.ControlState;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.PatchedActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;

import app.client.GameSettings;
import app.client.VibrationHelper;

import app.ui.GestureHints;

import java.util.Locale;

import app.ui3.ZoomContainer;
import app.ui3.TouchpadWidget;

import app.assets.Assets;

public class TouchpadPanel {
   /**
    * The red editing image; the gesture listener is attached only to it, so drag, pinch and tap
    * work only while it is in the cell, that is, in edit mode.
    */
   private Image touchpad;
   private Table table;
   private ZoomContainer<Table> touchpadContainer;
   private ObjectMap<ControlState.ControlMode, TouchpadWidget> knobs;
   private ObjectMap<ControlState.ControlMode, TextureRegionDrawable> drawables;
   /**
    * lastZoom remembers the initial pinch distance of the current gesture and baseWidth the cell
    * width when that gesture began.
    */
   private float lastZoom;
   private float baseWidth;
   private final Assets resources;
   private final GameWorld session;
   private final GameSettings settings;
   private final ActionController actions;
   private final VibrationHelper inputHandler;

   public TouchpadPanel(Assets resources, GameWorld session, GameSettings settings, ActionController actions, VibrationHelper inputHandler) {
      this.resources = resources;
      this.session = session;
      this.settings = settings;
      this.actions = actions;
      this.inputHandler = inputHandler;
   }

   private void updateDrawable() {
      TextureRegionDrawable drawable = this.drawables.get(this.settings.getTouchpadType());
      this.touchpad.setDrawable(drawable);
   }

   private void dragCell(float deltaX, float deltaY) {
      Cell cell = this.firstCell();
      // The cell is anchored bottom-left, so a pan to the right raises padLeft and a pan up raises
      // padBottom, each clamped to keep the image inside the container.
      float maxX = this.touchpadContainer.getWidth() - this.touchpad.getWidth();
      float padX = MathUtils.clamp(cell.getPadLeft() + deltaX, 0.0F, maxX);
      float maxY = this.touchpadContainer.getHeight() - this.touchpad.getHeight();
      float padY = MathUtils.clamp(cell.getPadBottom() + deltaY, 0.0F, maxY);
      cell.padLeft(padX).padBottom(padY);
      this.table.invalidateHierarchy();
   }

   // A new pinch gesture starts from the cell's current width; the size stays within the stage.
   private void zoomCell(Cell cell, float initialDistance, float distance) {
      // Example: baseWidth 200, initial distance 100, current 160 give 260; on a 1280 by 720 stage
      // with padLeft 68 and padBottom 34 the limit is min(686, 1212) = 686, so the size stays 260.
      if (initialDistance != this.lastZoom) {
         this.lastZoom = initialDistance;
         this.baseWidth = cell.getPrefWidth();
      }

      float sizeDelta = distance - initialDistance;
      Stage stage = cell.getActor().getStage();
      float maxHeight = stage.getHeight() - cell.getPadBottom();
      float maxWidth = stage.getWidth() - cell.getPadLeft();
      float maxSize = Math.min(maxHeight, maxWidth);
      float size = Math.min(this.baseWidth + sizeDelta, maxSize);
      cell.prefWidth(size).prefHeight(size);
      this.table.invalidateHierarchy();
   }

   private void addTouchListener() {
      // The same cell is kept for the listener's lifetime; refreshActor only swaps the actor
      // inside it, so the captured cell stays valid.
      Cell cell = this.firstCell();
      this.touchpad.addListener(new PatchedActorGestureListener() {
         public void zoom(InputEvent event, float initialDistance, float distance) {
            super.zoom(event, initialDistance, distance);
            TouchpadPanel.this.zoomCell(cell, initialDistance, distance);
         }

         public void tap(InputEvent event, float x, float y, int count, int button) {
            super.tap(event, x, y, count, button);
            TouchpadPanel.this.actions.openTouchpadSettings();
         }

         public void pan(InputEvent e, float x, float y, float deltaX, float deltaY) {
            super.pan(e, x, y, deltaX, deltaY);
            TouchpadPanel.this.dragCell(deltaX, deltaY);
         }

         public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            super.touchUp(event, x, y, pointer, button);
            // Saves position and size after every touch, whether it was a drag, a pinch or a tap.
            TouchpadPanel.this.saveCellPosition(cell);
         }
      });
   }

   /**
    * The size is stored as the preferred width alone, since zoomCell keeps width and height equal.
    */
   private void saveCellPosition(Cell<Actor> cell) {
      Vector2 pos = new Vector2(cell.getPadLeft(), cell.getPadBottom());
      this.settings.setTouchpadPosition(pos);
      this.settings.setTouchpadSize(cell.getPrefWidth());
   }

   private void updateTouchpadStyle() {
      // With ControlMode NONE only the click hint is shown; any other mode shows the click, drag
      // and pinch hint.
      if (this.settings.getTouchpadType() == ControlState.ControlMode.NONE) {
         GestureHints.showClickHint(this.touchpad, this.resources, this.settings);
      } else {
         GestureHints.showClickDragPinchHint(this.touchpad, this.resources, this.settings);
      }

   }

   private Cell<Actor> firstCell() {
      return (Cell)this.table.getCells().first();
   }

   private void onTouchpadChanged() {
      this.inputHandler.vibrateIfEnabled();
   }

   private void refreshActor() {
      // The hint should appear only when the editing image is about to enter the stage, not on
      // each refresh while it is already shown.
      boolean setStyle = this.session.isEditMode() && this.touchpad.getStage() == null;
      Actor actor;
      if (this.session.isEditMode()) {
         actor = this.touchpad;
      } else {
         actor = this.getCurrentKnob();
      }

      this.firstCell().setActor(actor);
      if (setStyle) {
         this.updateTouchpadStyle();
      }

   }

   private void updateVisibility() {
      boolean showFixed = this.settings.getTouchpadType() == ControlState.ControlMode.NONE;
      // Shown only when the touchpad setting is on, and then always in edit mode but outside it
      // only for a type other than NONE.
      this.table.setVisible(this.settings.isShowTouchpad() && (this.session.isEditMode() || !showFixed));
   }

   public void build() {
      Skin skin = this.resources.getSkin();
      this.touchpad = new Image();
      this.touchpad.setName("editingTouchpad");
      this.touchpad.setColor(Color.RED);
      this.knobs = new ObjectMap<>();
      this.drawables = new ObjectMap<>();

      // Each mode's lowercase name selects both the drawable region with the touchpad_ prefix and
      // the knob style.
      for (ControlState.ControlMode mode : ControlState.ControlMode.values()) {
         String style = mode.name().toLowerCase(Locale.ROOT);
         this.drawables.put(mode, new TextureRegionDrawable(skin.getRegion("touchpad_" + style)));
         this.knobs.put(mode, new TouchpadWidget(skin, style, () -> this.onTouchpadChanged()));
      }

      this.table = new Table();
      this.table.setName("touchpadTable");
      // The defaults are padLeft 68, padBottom 34 and a minimum size of 200; a saved position and
      // a positive saved size override them.
      Cell firstCell = this.table.add(this.getCurrentKnob()).left().expand().bottom().padLeft(68.0F).padBottom(34.0F).minSize(200.0F);
      Vector2 cellPos = this.settings.getTouchpadPosition();
      if (cellPos != null) {
         firstCell.padLeft(cellPos.x).padBottom(cellPos.y);
      }

      float size = this.settings.getTouchpadSize();
      if (size > 0.0F) {
         firstCell.prefWidth(size).prefHeight(size);
      }

      this.touchpadContainer = new ZoomContainer<>(this.resources);
      this.touchpadContainer.setActor(this.table);
      this.touchpadContainer.fill();
      // The listener reads the table's first cell, so it can be added only after the table and its
      // cell exist.
      this.addTouchListener();
   }

   public TouchpadWidget getCurrentKnob() {
      return this.knobs.get(this.settings.getTouchpadType());
   }

   public ZoomContainer<Table> getContainer() {
      return this.touchpadContainer;
   }

   public void refresh() {
      this.updateDrawable();
      this.refreshActor();
      this.updateVisibility();
      ZoomContainer<Table> container = this.touchpadContainer;
      // The container's current effect is set again after the cell's actor may have changed.
      container.setEffect(container.getEffect());
   }
}
