/*
 * Shows a panel that invites the player to join a community, with a text, an icon image, a join
 * button and a skip button. Join opens a fixed address through Platform.openUrl and then shows a
 * dialog that can open it again or close. Skip and close both go to EntranceScreen, which is also
 * this panel's next screen.
 */
package app.screens;

import app.util.LocalizedStrings;
import app.util.Platform;

import app.widgets.ActorWrapper;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;

import app.stages.StageConfig;

import app.assets.Assets;

public class JoinCommunityScreen extends DialogScreenPanel {
  public JoinCommunityScreen(Assets assets, StageConfig screenManager, ScreenContext screenContext) {
    super(assets, screenManager, screenContext);
  }

  /**
   * The address is passed in so that the dialog's join button reopens the same link as the panel.
   * Close changes screen without hiding the dialog first.
   */
  private void showJoinDialog(final String url) {
    Skin skin = assets.getSkin();
    LocalizedStrings strings = new LocalizedStrings(assets, "JoinCommunityDialog");

    final AppDialog dialog = new AppDialog(strings.get("title"), skin);
    dialog.setName("joinCommunityDialog");
    Table table = dialog.getContentTable();

    Label text = ActorWrapper.wrap(new Label(strings.get("joined"), skin, "small"));
    Actor joinButton = ButtonFactory.makeBigButton(strings.get("join"), skin);
    joinButton.setName("joinButton");
    Actor closeButton = ButtonFactory.makeBigSecondaryButton(strings.get("close"), skin);
    closeButton.setName("closeButton");

    // 302 matches the preferred width of the panel text, so the wrapped label breaks lines at the
    // same width in both places.
    table.add(text).prefWidth(302).row();
    table.add(joinButton).padTop(4).row();
    table.add(closeButton).padTop(4);

    joinButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        Platform.openUrl(url);
      }
    });

    closeButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        setNextScreen(EntranceScreen.class);
      }
    });

    dialog.show(backgroundStage);
  }

  @Override
  String getTitle() {
    return new LocalizedStrings(assets, "JoinCommunity").get("title");
  }

  @Override
  Class<? extends BaseScreen> getNextScreen2() {
    return EntranceScreen.class;
  }

  @Override
  Image createIcon() {
    // This panel has no header icon; its only image sits next to the text in fillContent.
    return null;
  }

  @Override
  protected void fillContent(Table table) {
    LocalizedStrings strings = new LocalizedStrings(assets, "JoinCommunity");
    Skin skin = assets.getSkin();
    Label text = ActorWrapper.wrap(new Label(strings.get("discord"), skin, "small"));
    Actor joinButton = ButtonFactory.makeBigSensitiveButton(strings.get("join"), skin);
    joinButton.setName("joinDiscordButton");
    Actor skipButton = ButtonFactory.makeBigSecondaryButton(strings.get("skip"), skin);
    skipButton.setName("skipButton");
    Table textTable = new Table();
    // The label takes all spare width so the image stays at the right edge of the row.
    textTable.add(text).expandX().fillX();
    textTable.add(new Image(assets.get("image/social/discord.png", Texture.class)));

    table.add(textTable).prefWidth(302).row();
    table.add(joinButton).padTop(4).row();
    table.add(skipButton).padTop(4).row();

    joinButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // The browser opens first, and then the follow-up dialog appears over the panel.
        String url = "http://discord.studio.example";
        Platform.openUrl(url);
        showJoinDialog(url);
      }
    });
    skipButton.addListener(new ActionClickListener() {
      @Override
      public void onClick() {
        // Skipping leaves without opening any link.
        setNextScreen(EntranceScreen.class);
      }
    });
  }
}
