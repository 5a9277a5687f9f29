package ui.details;

import app.assets.Assets;
import app.client.GameSettings;
import app.context.GameContext;
import app.data.GameData;
import app.proto.ItemProto;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.concurrent.Callable;

/**
 * Attaches the details of an item to an actor: holding the actor shows the item that the loader
 * gives at that moment.
 */
public class RewardInitializer {

    /**
     * The details are shown for the player's level, compared with what the player has equipped.
     */
    public static void attach(Actor actor, GameWorld world, Assets assets, GameContext context, GameSettings settings, Callable<ItemProto.ItemStack> loader) {
        ItemDetailsView view = new ItemDetailsView(assets, settings, context.getData(), world.getPlayer().getLevel(), loader)
                .compareWith(new DiffLabelFactory(world));
        actor.addListener(DetailsRefreshKt.createDefaultAction(view));
    }

    public static void attach(Actor actor, Assets assets, GameContext context, GameSettings settings, int tier, Callable<ItemProto.ItemStack> loader) {
        ItemDetailsView view = new ItemDetailsView(assets, settings, context.getData(), tier, loader);
        actor.addListener(DetailsRefreshKt.createDefaultAction(view));
    }

    /**
     * For screens outside the world, which have the game data alone.
     */
    public static void attach(Actor actor, Assets assets, GameData data, GameSettings settings, int tier, Callable<ItemProto.ItemStack> loader) {
        ItemDetailsView view = new ItemDetailsView(assets, settings, data, tier, loader);
        actor.addListener(DetailsRefreshKt.createDefaultAction(view));
    }

    public static void apply(Actor actor, Assets assets, GameData data, GameSettings settings, int tier, Callable<ItemProto.ItemStack> loader) {
        attach(actor, assets, data, settings, tier, loader);
    }
}
