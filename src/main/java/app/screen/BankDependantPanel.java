/*
 * Base for NPC panels whose body needs the player's bank data. The body is a container that holds
 * either a wait label or the bank content that the subclass builds. Each stage change checks the
 * bank state in the game world. When the bank is loaded, the content is built once and then
 * updated on every call. When no request is pending, a transfer request is sent and recorded, and
 * the wait label is shown. createBody must run before onStageChanged, because the container is
 * created there.
 */
package app.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.proto.ClientMessage;
import app.proto.ItemProto.TradeOrder;
import app.proto.OutfitRequest;

import app.context.GameContext;
import app.assets.Assets;
import app.net.ActionQueue;
import app.world.GameWorld;

import app.util.LocalizedStrings;

abstract class BankDependantPanel extends BaseNpcPanel {
	/**
	 * True once the subclass content has been placed in the container. Reset when the wait label
	 * replaces it.
	 */
	private boolean loaded;
	private Container<Actor> container;
	private final Assets uiContext = assets;
	private final GameWorld gameContext = game;
	private final ActionQueue client = connection;

	BankDependantPanel(GameContext gameContext) {
		super(gameContext);
	}

	private Label createWaitLabel() {
		LocalizedStrings strings = new LocalizedStrings(uiContext, "BankDependantNpc");
		return new Label(strings.get("pleaseWait"), uiContext.getSkin(), "small");
	}

	private void requestBankData() {
		// The request carries the player id and a default order type. It is stored on the game
		// world so that later stage changes see it pending and do not send it again.
		OutfitRequest.TransferItem transferItem = OutfitRequest.TransferItem.newBuilder()
				.setPlayerId(gameContext.getPlayer().getId()).setOrder(TradeOrder.newBuilder()
						.setOrderType(TradeOrder.OrderType.getDefaultInstance()))
				.build();
		client.send(ClientMessage.ActionMessage.newBuilder().setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setTransferItem(transferItem))
				.build());
		gameContext.setBankRequest(transferItem);
	}

	abstract Actor createBankContent();

	abstract void updateBankContent();

	/**
	 * Returns true only on the first call after a reset, which tells the caller a relayout is
	 * needed for the new content.
	 */
	private boolean loadContent() {
		if (loaded) {
			return false;
		}
		loaded = true;
		container.setActor(createBankContent());
		return true;
	}

	@Override
	Actor createBody() {
		container = new Container<>();
		container.fill();
		container.setName("container");
		return container;
	}

	@Override
	void onStageChanged() {
		// When the bank is not loaded but a request is already pending, nothing changes and the
		// wait label stays.
		if (gameContext.isBankLoaded()) {
			boolean shouldUpdateLayout = loadContent();
			updateBankContent();
			if (shouldUpdateLayout) {
				relayout();
			}
		} else if (gameContext.getBankRequest() == null) {
			// Bank data not requested yet: ask the server and show a wait label meanwhile
			requestBankData();
			container.setActor(createWaitLabel());
			loaded = false;
			relayout();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		// The loaded flag is cleared only when no request is outstanding.
		if (gameContext.getBankRequest() == null) {
			gameContext.setBankLoaded(false);
		}
	}
}
