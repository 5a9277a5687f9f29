/*
 * Picks which NPC panel to open for an entity. It wraps the entity's definition, checks two
 * requirement sets against the world, and maps the first NPC role flag that is set to a matching
 * panel class. When the requirements do not select a role panel, or no role flag is set, it
 * returns a plain dialog panel. Every path creates a new panel, so callers never receive null.
 */
package app.ui;

import java.util.Random;

import app.context.GameContext;
import app.entity.ActiveMount;
import app.npc.NpcData;
import app.screen.BankPanel;
import app.screen.BaseNpcPanel;
import app.screen.BlacksmithShop;
import app.screen.BlesserShopPanel;
import app.screen.ClothingShopWindow;
import app.screen.HerbalistShopPanel;
import app.screen.ItemShop;
import app.screen.MarketPanel;
import app.screen.MountPanel2;
import app.screen.NpcDialogPanel;
import app.screen.OutfitShopTab;
import app.screen.PetEvolverPage;
import app.screen.PetShopTab;
import app.screen.SpellShopTab;
import app.screen.TaskGiverPanel;
import app.screen.TravelerPage;
import app.client.RequirementEvaluator;
import app.util.Clock;

public class ActionFactory {

    public static BaseNpcPanel createActionFor(ActiveMount entity, GameContext context, Clock clock, Random random) {
        NpcData.NpcDefinition npc = new NpcData.NpcDefinition(entity.getDefinition());

        // Both checks share the same world, clock and Random instance. The encounter-rate
        // requirements are checked with allMet and the appear-rate requirements with evaluate.
        boolean canRun = RequirementEvaluator.allMet(npc.getEncounterRate(), context.getWorld(), clock, random);
        boolean canApproach = RequirementEvaluator.evaluate(npc.getAppearRate(), context.getWorld(), clock, random);

        // A role panel is chosen only when the encounter requirements fail and the appear
        // requirements pass. The flags are tested in this fixed order, so an NPC with several
        // flags gets the earliest one. For example, spell-shop and item-shop flags together yield
        // SpellShopTab.
        if (!canRun && canApproach) {
            if (npc.isSpellShop()) {
                return new SpellShopTab(context);
            } else if (npc.isItemShop()) {
                return new ItemShop(context);
            } else if (npc.isBankPanel()) {
                return new BankPanel(context);
            } else if (npc.isOutfitShop()) {
                return new OutfitShopTab(context);
            } else if (npc.isBlacksmith()) {
                return new BlacksmithShop(context);
            } else if (npc.isHerbalist()) {
                return new HerbalistShopPanel(context);
            } else if (npc.isPetShop()) {
                return new PetShopTab(context);
            } else if (npc.isMarket()) {
                return new MarketPanel(context);
            } else if (npc.isBlesser()) {
                return new BlesserShopPanel(context);
            } else if (npc.isMountShop()) {
                return new MountPanel2(context);
            } else if (npc.isTaskGiver()) {
                return new TaskGiverPanel(context);
            } else if (npc.isPetEvolver()) {
                return new PetEvolverPage(context);
            } else if (npc.isClothingShop()) {
                return new ClothingShopWindow(context);
            } else if (npc.isTraveler()) {
                return new TravelerPage(context);
            } else {
                // No known role flag is set, so the NPC only gets the dialog panel.
                return new NpcDialogPanel(context);
            }
        }

        // Every other combination of the two checks falls back to the plain dialog.
        return new NpcDialogPanel(context);
    }

}
