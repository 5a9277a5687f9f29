/*
 * Shows a terms-of-use panel with a text, a button that opens the terms page, an agreement
 * checkbox and two continue buttons. Unchecking the box disables both continue buttons, and
 * checking it again enables them. One continue button goes to CreateCharacterDialog and the other
 * to NewAccountScreen, while the panel's own next screen is EntranceScreen.
 */
package app.screens;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;

import app.stages.StageConfig;

import app.assets.Assets;

public class TermsScreen extends DialogScreenPanel {
  public TermsScreen(Assets assets, StageConfig screenManager, ScreenContext screenContext) {
    super(assets, screenManager, screenContext);
  }

  @Override
  String getTitle() {
    return new LocalizedStrings(assets, "TermsAndConditions").get("title");
  }

  @Override
  Class<? extends BaseScreen> getNextScreen2() {
    return EntranceScreen.class;
  }

  @Override
  Image createIcon() {
    // The panel has no header icon.
    return null;
  }

  @Override
  protected void fillContent(Table table) {
    Skin skin = assets.getSkin();
    LocalizedStrings strings = new LocalizedStrings(assets, "TermsAndConditions");
    Label pleaseRead = ActorWrapper.wrap(new Label(strings.get("pleaseRead"), skin, "small"));
    Actor termsButton = ButtonFactory.makeBigSecondaryButton(strings.get("terms"), skin);
    termsButton.setName("termsButton");
    final CenteredCheckBox agreeBox = new CenteredCheckBox(strings.get("agree"), skin);
    // The box is checked before its listener is attached, so no change event fires for this call
    // and both buttons start enabled to match.
    agreeBox.setChecked(true);
    agreeBox.setName("checkBox");
    final ActionButton continueButton = ButtonFactory.makeBigSensitiveButton(strings.get("continue"), skin);
    continueButton.setName("continueButton");
    final ActionButton continueWithEmailButton = ButtonFactory.makeBigSecondaryButton(strings.get("continueWithEmail"), skin);
    continueWithEmailButton.setName("continueWithEmailButton");

    table.add(pleaseRead).prefWidth(302).padBottom(4).row();
    table.add(termsButton).padBottom(4).row();
    // expandY takes up the spare height, pushing the continue buttons to the bottom of the panel.
    table.add(agreeBox).padBottom(4).expandY().row();
    table.add(continueButton).padBottom(4).row();
    table.add(continueWithEmailButton).row();

    termsButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // The terms open outside the game, and this screen stays where it is.
        Platform.openUrl("https://www.studio.example/contact-about#terms");
      }
    });

    // both continue buttons are only enabled while the terms are accepted
    agreeBox.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // The checkbox's current state is read on each change, so repeated toggles always leave
        // the buttons matching it.
        continueButton.setDisabled(!agreeBox.isChecked());
        continueWithEmailButton.setDisabled(!agreeBox.isChecked());
      }
    });

    continueButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // Plain continue goes to character creation.
        setNextScreen(CreateCharacterDialog.class);
      }
    });

    continueWithEmailButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // The email path goes to account creation.
        setNextScreen(NewAccountScreen.class);
      }
    });
  }
}
