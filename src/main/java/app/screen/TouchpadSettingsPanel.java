/*
 * Edits two touchpad settings in place: the control mode, from a drop-down list, and the
 * sensitivity, from a slider. Each change event writes straight into GameSettings, so there is no
 * separate save step. The list is filled in the order of the ControlMode values, and a position in
 * the list is turned back into a mode by its protobuf number.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.client.GameSettings;
import app.client.ProtoTypeLabelLoader;

import app.ui3.SliderWidget;

import app.context.GameContext;

import app.panel.BasePanel;

import proto.ControlState;
import app.util.AdminResponseText;
import app.util.LocalizedStrings;

public class TouchpadSettingsPanel extends BasePanel {
   private final GameSettings settings = preferences;

   public TouchpadSettingsPanel(GameContext context) {
      super(context);
   }

   /**
    * Turns a list position into a mode by treating it as the enum number. This works only while
    * each value's position in values() equals its number.
    */
   private void setTouchpadType(int index) {
      ControlState.ControlMode type = ControlState.ControlMode.forNumber(index);
      this.settings.setTouchpadType(type);
   }

   @Override
   protected Actor createContent() {
      LocalizedStrings strings = new LocalizedStrings(this.assets, "Touchpad");
      AdminResponseText mappings = new ProtoTypeLabelLoader(this.assets);
      Skin skin = this.assets.getSkin();
      SelectBox<String> selectBox = new SelectBox<>(skin);
      selectBox.setName("touchpadTypeSelectBox");
      Array<String> displayTypes = new Array<>();

      // Labels are added in values() order, so the position of each entry lines up with the mode
      // number used by setTouchpadType.
      for (ControlState.ControlMode type : ControlState.ControlMode.values()) {
         displayTypes.add(mappings.getLabel(type));
      }

      selectBox.setItems(displayTypes);
      // The saved mode's number is used as the list index, so the box opens showing the current
      // setting.
      selectBox.setSelectedIndex(this.settings.getTouchpadType().getNumber());
      final SliderWidget sensitivitySlider = new SliderWidget(1.0F, 2.0F, 0.5F, false, skin, "defaultHorizontal");
      sensitivitySlider.setName("touchpadSensitivitySlider");
      // Starts from the stored sensitivity so the slider shows the current value.
      sensitivitySlider.setValue(this.settings.getTouchpadSensitivity());
      Table rootTable = new Table();
      rootTable.add(new Label(strings.get("touchpadType"), skin, "small")).row();
      rootTable.add(selectBox).width(302.0F).row();
      rootTable.add(new Label(strings.get("touchpadSensitivity"), skin, "small")).padTop(4.0F).row();
      rootTable.add(sensitivitySlider).width(302.0F).row();
      selectBox.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            TouchpadSettingsPanel.this.setTouchpadType(selectBox.getSelectedIndex());
         }
      });
      sensitivitySlider.addListener(new ChangeListener() {
         @Override
         public void changed(ChangeEvent event, Actor actor) {
            // Writes on every change event, so dragging the slider saves each new value at once.
            TouchpadSettingsPanel.this.settings.setTouchpadSensitivity(sensitivitySlider.getValue());
         }
      });
      return rootTable;
   }

   @Override
   protected String getTitle() {
      return (new LocalizedStrings(this.assets, "Touchpad")).get("title");
   }

   @Override
   public Image getIcon() {
      return new Image(this.assets.getSkin().getRegion("icon_misc"));
   }
}
