/*
 * On each refresh, updates the fishing and exchange screens it opened earlier. It then opens new
 * ones when the held item has fish or exchange properties and a screen of that type is not already
 * on top of the stack.
 */
package app.core;

import app.state.HoldState;

import app.screen.ExchangePanel;
import app.screen.FishingScreen;

import app.data.GameDataProto.Item.ItemProperties;

import app.context.GameContext;
import core.EventBus;

public class StateRefresher {

    private final GameContext session;

    private FishingScreen walkState;
    private ExchangePanel followState;

    public StateRefresher(final GameContext session) {
        this.session = session;
    }

    public void refresh() {
        if (walkState != null) {
            walkState.update();
        }
        if (followState != null) {
            followState.update();
        }

        final HoldState holdState = session.getWorld().getHoldState();
        if (holdState.getItem() == null) {
            return;
        }

        final ItemProperties item = holdState.getItem();
        final EventBus stack = session.getEventBus();
        // If some other window is on top, a new fishing screen opens and replaces the stored
        // reference, so only the newest one gets updates.
        final boolean walking = stack.getTop() instanceof FishingScreen;
        if (item.hasFish() && !walking) {
            stack.open(walkState = new FishingScreen(session));
        }
        // Checked after the fishing open above, so an item with both properties ends with the
        // exchange panel opened over the new fishing screen.
        final boolean following = stack.getTop() instanceof ExchangePanel;
        if (item.hasExchange() && !following) {
            stack.open(followState = new ExchangePanel(session));
        }
    }

}
