/*
 * Plays a short animated exchange for the current item and then completes it. The requirement for
 * the current exchange step supplies a "from" and a "to" image. The "from" image is shaken,
 * replaced by the "to" image, and shaken again. The last step of that sequence finishes the
 * exchange locally and sends a completion message to the server. The background comes from the HUD
 * overlay that matches the action's exchange type.
 */
package app.screen;

import app.model.ItemData;

import app.util.LocalizedStrings;

import app.proto.ClientMessage;
import app.proto.EventRequest;

import app.client.HudOverlay;

import app.ui3.ActionHelper;
import app.ui3.RegionImage;

import app.context.GameContext;
import app.net.ActionQueue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ExchangePanel extends LoadableScreen {
    /**
     * Refers to the inherited connection, read once when the field is initialised; every outgoing
     * message goes through it.
     */
    private final ActionQueue client = connection;

    public ExchangePanel(GameContext context) {
        super(context);
    }

    /**
     * Runs as the final step of the animation sequence. The current item must be read before
     * finish is called, because finish receives that item. The completion request carries an empty
     * Completion builder, so it adds no data beyond its type.
     */
    private void completeExchange() {
        var item = context.getExchange().getCurrent();
        context.getExchange().finish(item);
        markReady(true);
        client.send(ClientMessage.ActionMessage.newBuilder().setTargetUpdateList(EventRequest.TargetUpdateList.newBuilder()
                .setCompletion(EventRequest.Completion.newBuilder())
        ).build());
    }

    /**
     * Only CAMP_FIRE has an overlay. Any other type throws, which aborts createContent before a
     * table is returned.
     */
    private HudOverlay toExchangeType(ItemData.Item.Action.ExchangeType type) {
        return switch (type) {
            case CAMP_FIRE -> HudOverlay.EXCHANGE_CAMP_FIRE;
            default -> throw new IllegalArgumentException("Unknown exchange type: " + type);
        };
    }

    @Override
    protected void loadContent() {
    }

    private static void swapImage(Container<Actor> container, Image next) {
        container.setActor(next);
    }

    @Override
    protected Actor createContent() {
        var questCatalog = context.getData().sprites().getItems();
        var skinCatalog = context.getData().sprites().getOthers();
        var item = context.getExchange().getCurrent();
        var itemAction = item.getAction();
        // The requirement is picked by the exchange's current step, so the images differ from one
        // step to the next.
        var requirement = itemAction.getRequirement(context.getExchange().getStep());
        var loopCount = item.getLoopCount();

        // Both images are looked up by their numeric image id turned into a string key.
        var from = new RegionImage(questCatalog.lookup(String.valueOf(requirement.getFromImage())));
        var to = new RegionImage(questCatalog.lookup(String.valueOf(requirement.getToImage())));
        var imageContainer = new Container<Actor>(from);
        imageContainer.setName("imageContainer");

        // run the effect, swap to the second image, run it again, then complete the exchange
        float speed = 0.15f;
        // Each shake lasts loopCount * 0.15 seconds. For example, a loop count of 4 gives 0.6 s
        // per shake and about 1.2 s before completeExchange runs; a loop count of 0 makes both
        // shakes zero-length.
        var sequence = Actions.sequence(
                ActionHelper.shake(loopCount * speed, 10, 2),
                Actions.run(() -> swapImage(imageContainer, to)),
                ActionHelper.shake(loopCount * speed, 10, 2),
                Actions.run(() -> completeExchange())
        );
        // The sequence is attached to the container, so the swap and the completion happen only as
        // that actor is acted on.
        imageContainer.addAction(sequence);

        var hudOverlay = toExchangeType(itemAction.getType());
        var backImage = new RegionImage(skinCatalog.lookup(hudOverlay.getLowerName()));

        var table = new Table(assets.getSkin());
        table.setBackground("panel");
        // The Stack draws the exchange images over the overlay background, in a 448 by 256 area.
        table.add(new Stack(backImage, imageContainer)).size(448, 256);
        return table;
    }

    @Override
    protected String getTitle() {
        var strings = new LocalizedStrings(assets, "Exchange");
        return strings.get("title");
    }

    @Override
    public Image getIcon() {
        var skin = assets.getSkin();
        return new Image(skin.getRegion("icon_exchange"));
    }
}
