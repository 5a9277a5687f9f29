/*
 * Attaches two detail panels to one actor for a pet: a stats panel and a spells panel. The stats
 * panel goes through DetailsRefreshKt's default action and the spells panel through its slow
 * action, so both listeners sit on the same actor. For a catalogue pet, both panels read the same
 * definition callable. For an owned pet, stats come from the bag slot while spells still come from
 * the species definition.
 */
package ui.details;

import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.concurrent.Callable;

import app.proto.Storage.Bags.BagSlot;
import app.data.PetCatalog;
import app.assets.Assets;
import app.data.GameData;
import app.client.GameSettings;

public class DetailsListeners {
    public static void addPetListeners(
        Actor actor, GameWorld game, Assets context,
        GameData gameContext, GameSettings gameSettings,
        Callable<PetCatalog.PetDefinition> getValue
    ) {
        var content = new PetDetails(
            game, context, gameContext, gameSettings, getValue
        );
        var spells =
            new PetSpellsDetails(context, gameSettings, getValue);

        actor.addListener(DetailsRefreshKt.createDefaultAction(content));
        actor.addListener(DetailsRefreshKt.createSlowAction(spells));
    }

    /**
     * Stats are read from getValue and spells from getDefinition. The two panels only describe the
     * same pet when both callables resolve to it.
     */
    public static void addOwnedPetListeners(
        Actor actor, Assets context,
        GameData gameContext, GameSettings gameSettings,
        Callable<BagSlot> getValue,
        Callable<PetCatalog.PetDefinition> getDefinition
    ) {
        var content = new OwnedPetDetails(
            context, gameContext, gameSettings, getValue
        );
        var spells = new PetSpellsDetails(
            context, gameSettings, getDefinition
        );

        actor.addListener(DetailsRefreshKt.createDefaultAction(content));
        actor.addListener(DetailsRefreshKt.createSlowAction(spells));
    }
}
