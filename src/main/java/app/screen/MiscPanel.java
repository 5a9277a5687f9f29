/*
 * Offers a local-chat checkbox and a logout button. Logging out first hands an action request,
 * built with the default action type, to the game context, then sends a logout message over the
 * connection.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.proto.ShopProto.ActionRequest;
import app.proto.ShopProto.ActionRequest.ActionType;
import app.session.SessionMessages.Logout;
import app.session.SessionMessages.LogoutReason;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.Separator;
import app.util.LocalizedStrings;

import app.panel.BasePanel;
import app.context.GameContext;

public class MiscPanel extends BasePanel {

    public MiscPanel(GameContext gameContext) {
        super(gameContext);
    }

    @Override
    protected String getKey() {
        return "misc";
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "CameraMisc");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(assets.b().getRegion("icon_misc"));
    }

    private void logout() {
        var builder = ActionRequest.newBuilder()
                .setActionType(ActionType.getDefaultInstance());
        gameContext.y3(builder.build());
        var logout = Logout.q0()
                .H0(LogoutReason.g0());
        connection.n(logout.build());
    }

    @Override
    protected Actor createContent() {
        var strings = new LocalizedStrings(assets, "CameraMisc");
        var skin = assets.b();

        var localChatBox = new CenteredCheckBox(strings.get("localChat"), skin);
        localChatBox.setName("localChatCheckBox");
        // The box starts checked when the value read here is false, and the click listener below
        // writes back the negation of the checked state, so the two stay mirrored.
        localChatBox.setChecked(!gameContext.w().a());
        var logoutButton = ButtonFactory.makeBigButton(strings.get("logout"), skin);
        logoutButton.setName("logoutButton");
        logoutButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                logout();
            }
        });
        // Stacks the checkbox, a separator padded by 10 that spans the width, and the logout
        // button in one column.
        var container = new Table();
        container.add(localChatBox).row();
        container.add(new Separator(skin)).pad(10f).growX().row();
        container.add(logoutButton).row();

        localChatBox.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                gameContext.w().c(!localChatBox.isChecked());
            }
        });

        return container;
    }
}
