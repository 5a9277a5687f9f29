/*
 * Shows a waiting message for an outgoing trade, with a cancel button that drops the trade from
 * the outgoing map by its number and closes this panel. Each update also checks the incoming map
 * for an entry under the same number. While this panel is the top window, it then opens a
 * TradeAcceptWindow for it.
 */
package app.screen;

import app.util.Formatter;
import app.util.LocalizedStrings;

import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;

import app.battle.NumberedText;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.context.GameContext;

public class TradeWaitScreen extends TradeScreen {
    private TradeAcceptWindow waitPopup;
    private final core.EventBus panels = windows;
    private final app.assets.Assets resources = assets;

    public TradeWaitScreen(final GameContext context, final NumberedText tradeModel) {
        super(context, tradeModel);
    }

    private void cancelTrade() {
        game.getTradeContext().getOutgoing().remove(tradeModel.getNumber());

        panels.close(this);
    }

    private void showWaitPopup() {
        waitPopup = new TradeAcceptWindow(context, tradeModel);
        panels.show(waitPopup);
    }

    @Override
    protected Actor createContent() {
        final LocalizedStrings strings = new LocalizedStrings(resources, "WaitTrade");
        final Skin skin = resources.getSkin();

        // Make label.
        final String template = strings.get("waiting");
        final String text = Formatter.format(template, tradeModel.getText());
        final Label waitingLabel = new Label(text, skin, "small");
        waitingLabel.setName("waitingLabel");
        waitingLabel.setAlignment(Align.center);

        // Make cancel button.
        final Actor cancelButton = ButtonFactory.makeBigDestructiveButton(strings.get("cancel"), skin);
        cancelButton.setName("cancelButton");
        cancelButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                cancelTrade();
            }
        });

        // Make user interface.
        final Table table = new Table();
        table.add(waitingLabel).row();
        table.add(cancelButton).padTop(4);
        return table;
    }

    @Override
    protected void onUpdate() {
        super.onUpdate();
        // Keeps the most recently opened accept window updated together with this panel.
        if (waitPopup != null) {
            waitPopup.update();
        }

        // The accept window opens only while an incoming entry exists for this trade's number and
        // no other window is above this panel. Each such update creates a new TradeAcceptWindow
        // and replaces waitPopup.
        final boolean valid = game.getTradeContext().getIncoming().get(tradeModel.getNumber()) != null;
        if ((panels.getTop() == this) && valid) {
            showWaitPopup();
        }
    }

}
