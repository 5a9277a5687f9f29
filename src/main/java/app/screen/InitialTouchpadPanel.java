/*
 * Runs a first-run dialog where the user chooses walking by click or an on-screen touchpad, shown
 * in round or cross style according to the stored preference. The two radio check boxes share a
 * ButtonGroup, and tapping either image checks its radio. OK saves the choice into the settings,
 * switches the game to the LEARNING_MOVEMENTS panel mode and closes the panel.
 */
package app.screen;

import app.world.PanelMode;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.client.ActorTint;
import app.client.GameSettings;

import core.EventBus;

import app.ui3.CenteredCheckBox;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.Separator;

import app.context.GameContext;
import app.panel.BasePanel;

import proto.ControlState.ControlMode;

import app.util.LocalizedStrings;

public class InitialTouchpadPanel extends BasePanel {
    private final GameSettings locale = preferences;
    private final EventBus panelManager = windows;
    /**
     * Holds the two radios: the click radio is passed first, so it has index 0, and the touchpad
     * radio has index 1.
     */
    private ButtonGroup<CenteredCheckBox> touchpadGroup;
    public InitialTouchpadPanel(GameContext game) {
        super(game);
    }

    /**
     * Index 0 (click to walk) maps to NONE. Any other index means the touchpad, whose style is
     * read again from prefersRoundTouchpad, the same setting createContent used for the radio text
     * and image.
     */
    private ControlMode selectedTouchpadStyle() {
        int groupIndex = touchpadGroup.getCheckedIndex();
        if (groupIndex == 0) {
            return ControlMode.NONE;
        }
        return locale.prefersRoundTouchpad() ? ControlMode.ROUND : ControlMode.CROSS;
    }

    /**
     * Stores the mode, and the touchpad is shown only for a mode other than NONE, so choosing
     * click to walk both sets NONE and hides the touchpad.
     */
    private void saveTouchpadChoice() {
        var controlMode = selectedTouchpadStyle();
        locale.setTouchpadType(controlMode);
        locale.setShowTouchpad(controlMode != ControlMode.NONE);
        game.setPanelMode(PanelMode.LEARNING_MOVEMENTS);
        panelManager.close(this);
    }

    @Override
    protected void onHide() {
        getDialog().setVisible(false);
    }

    @Override
    protected Actor createContent() {
        var strings = new LocalizedStrings(assets, "InitialTouchpad");
        var skin = assets.getSkin();

        var clickRadioText = strings.get("clickToWalk");
        var clickRadio = new CenteredCheckBox(clickRadioText, skin, "radio");
        clickRadio.setName("clickToWalkCheckBox");

        // Read once, so the touchpad radio text and the touchpad image below show the same style.
        boolean preferRoundTouchpad = locale.prefersRoundTouchpad();

        String touchpadRadioName = preferRoundTouchpad ? "roundTouchpad" : "crossTouchpad";
        var touchpadRadioText = strings.get(touchpadRadioName);
        var touchpadRadio = new CenteredCheckBox(touchpadRadioText, skin, "radio");
        touchpadRadio.setName("touchpadCheckBox");
        // The touchpad radio starts checked, so pressing OK without changing anything keeps the
        // touchpad.
        touchpadRadio.setChecked(true);

        touchpadGroup = new ButtonGroup<>(clickRadio, touchpadRadio);

        var clickImage = new Image(assets.getSkin().getRegion("icon_click_2"));

        String touchpadImageName = preferRoundTouchpad
                ? "touchpad_round" : "touchpad_cross";
        var touchpadImage = new Image(assets.getSkin().getRegion(touchpadImageName));

        var tipLabel = new Label(strings.get("chooseLater"), skin, "small");
        tipLabel = ActorTint.tintIvory(tipLabel);

        // The hint icon next to the chooseLater text depends on the isShowEditHotkeysIcon setting.
        boolean hasController = locale.isShowEditHotkeysIcon();
        String discoverIconName = hasController ? "icon_adjust_controller" : "icon_misc";
        var discoverIcon = new Image(assets.getSkin().getRegion(discoverIconName));

        var tipTable = new Table();
        tipTable.add(tipLabel).padRight(2.0f);
        tipTable.add(discoverIcon).size(34.0f);

        var okButton = ButtonFactory.makeBigButton(strings.get("ok"), skin);
        okButton.setName("okButton");

        // The top two rows use three cells (radio or image, a middle cell, radio or image); the
        // rows below span 5 columns.
        var table = new Table();
        table.add(touchpadRadio).prefWidth(246.66666f);
        table.add();
        table.add(clickRadio).prefWidth(246.66666f).row();
        table.add(touchpadImage).size(136.0f);
        table.add(new Separator(skin)).growY();
        table.add(clickImage).size(68.0f).row();
        table.add(new Separator(skin)).growX().colspan(5).pad(10.0f).row();
        table.add(tipTable).colspan(5).row();
        table.add(okButton).colspan(5).row();

        // Tapping an image checks its radio, and the shared ButtonGroup unchecks the other one.
        clickImage.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                clickRadio.setChecked(true);
            }
        });
        touchpadImage.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                touchpadRadio.setChecked(true);
            }
        });
        okButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                saveTouchpadChoice();
            }
        });

        return table;
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "InitialTouchpad").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.getSkin().getRegion("icon_misc"));
    }
}
