/*
 * Lists the player's unevolved pets at level 100 or higher and sends an evolve request for the
 * selected one, at a shown price of 100 shop coins and 50,000,000 gold. onStageChanged rebuilds
 * the list and the button state when the number of evolved pets changes or the gold watcher
 * reports a change. submitEvolve checks shop coins through the coin guard and refuses while an
 * evolve is pending or while no pet of the selected type owned by the player is on the map.
 * Otherwise it sends the request and records it as pending.
 */
package app.screen;

import app.battle.BuyCoinsAction;
import app.client.AnimationFrames;
import app.client.CoinMath;
import app.client.ItemKeys;
import app.client.ItemText;
import app.property.watch.PropertyWatchers;
import app.ui.CoinDisplayFactory;
import app.ui.CoinDisplayFactory.CoinType;
import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.IconHintFactory;

import app.widgets.ScrollPanel;
import app.widgets.SelectableList;

import app.model.Notification;
import app.model.Notification.NotificationType;
import app.entity.Pet;

import app.proto.ClientMessage;
import app.proto.OutfitRequest;
import app.proto.Storage.Bags.BagSlot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.context.GameContext;

import app.util.LocalizedStrings;

public class PetEvolverPage extends BaseNpcPanel {
    private final app.assets.Assets resources = assets;
    private final app.client.GameSettings gameLocale = preferences;
    private final app.net.ActionQueue network = connection;
    private final GameContext context2 = context;
    private SelectableList<BagSlot> petList;
    private ActionButton evolveButton;
    private final BuyCoinsAction evolveGuard;
    /**
     * Starting at -1 forces the first onStageChanged to rebuild, since a real count is never
     * negative.
     */
    private int lastPetCount;
    private final PropertyWatchers goldChangeWatcher;

    public PetEvolverPage(GameContext env)
    {
        super(env);
        evolveGuard = new BuyCoinsAction(resources, this::getStage, game, env.getAdManager());
        goldChangeWatcher = new PropertyWatchers(game, PropertyWatchers.PropertyKind.GOLD);
        lastPetCount = -1;
    }

    @Override
    Actor createBody() {
        var locale = new LocalizedStrings(resources, "PetEvolverNpc");
        var skin = resources.getSkin();

        // List rows show petName, which prefers the player's own name for the pet.
        petList = new SelectableList<>(skin) {
            @Override
            public String toString(BagSlot item) {
                return petName(item);
            }
        };
        petList.setName("petList");
        petList.setIconSize(32);
        evolveButton = ButtonFactory.makeBigButton(locale.get("evolve"), skin);
        evolveButton.setName("evolveButton");

        var scrollPanel = new ScrollPanel(petList, skin, "semiTransparent");
        // These shown prices are constants matching the gold check in updateEvolveButton and the
        // coin check in submitEvolve.
        var shopCostLabel = CoinDisplayFactory.createCoinsActor(100, resources, CoinType.SHOP_COINS);
        var goldCostLabel = CoinDisplayFactory.createCoinsActor(50_000_000, resources, CoinType.GOLD);
        var hintLabel = new Label(locale.get("hint"), skin, "small");

        var body = new Table();
        body.add(scrollPanel).prefWidth(302.0F).prefHeight(180).colspan(2).row();
        body.add(shopCostLabel).left().expand().padTop(4);
        body.add(goldCostLabel).right().padTop(4).row();
        body.add(evolveButton).padTop(4).colspan(2).row();
        body.add(IconHintFactory.createIconHint(skin, hintLabel, 302f)).colspan(2).padTop(4).row();

        evolveButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                submitEvolve();
            }
        });

        return body;
    }

    private String petName(BagSlot item) {
        var composition = context.getData().definitions().getPets();
        var pet = composition.get(item.getTypeId());
        var defaultName = ItemText.localize(gameLocale.getLanguage(), pet.getName());
        // A non-empty custom name wins over the localized name of the pet type.
        return item.getName().isEmpty() ? defaultName : item.getName();
    }

    @Override
    void onStageChanged() {
        int newCount = countReadyPets();
        // When the count has changed, the && short-circuits and the gold watcher is not polled on
        // that call.
        if (newCount == lastPetCount && !goldChangeWatcher.updateAll()) {
            return;
        }

        lastPetCount = newCount;
        refreshPetList();
        updateEvolveButton();
    }

    @Override
    protected void onHide() {
        evolveGuard.hideDialog();
    }

    /**
     * Counts evolved pets; a change in this number is the cue that the candidate list may have
     * changed.
     */
    private int countReadyPets() {
        int count = 0;
        for (var item : game.getPets().values()) {
            if (item.getEvolved()) {
                count++;
            }
        }
        return count;
    }

    private void refreshPetList() {
        var candidates = new Array<BagSlot>();
        for (var item : game.getPets().values()) {
            boolean isPet = !item.getEvolved();
            // Only unevolved pets whose experience maps to level 100 or more are candidates.
            if (isPet && CoinMath.levelOf(item.getExperience()) >= 100) {
                candidates.add(item);
            }
        }

        // Sorted by name ignoring case, with ties broken by type id, e.g. "Rex" and "rex" order by
        // their ids.
        candidates.sort(this::comparePets);
        var icons = new Array<WidgetGroup>();
        for (var item : candidates) {
            icons.add(buildPetIcon(item.getTypeId()));
        }

        petList.setItems(candidates);
        // Icons are built in the sorted order, so icon i belongs to item i.
        petList.setIcons(icons);
    }

    private void updateEvolveButton() {
        // Only gold is checked here; the 100 shop coins are checked when the button is clicked.
        int locked = game.getGold() < 50_000_000 ? 1 : 0;
        evolveButton.setDisabled(petList.getItems().isEmpty() || locked != 0);
    }

    private void submitEvolve() {
        if (!evolveGuard.canAffordCoins(100)) {
            return;
        }
        if (game.getPendingEvolve() != null) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("notPossible"), NotificationType.ERROR));
            return;
        }

        // The selected pet is identified by its type id, which is also what the map check and the
        // request use.
        int tsid = petList.getSelected().getTypeId();
        if (!isPetPlaced(tsid)) {
            var local = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(local.get("petNotInTheMap"), NotificationType.ERROR));
            return;
        }

        var request = OutfitRequest.PetEvolve.newBuilder().setCharacterId(game.getPlayer().getId()).setPetId(tsid).build();
        network.send(
            ClientMessage.ActionMessage.newBuilder().setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder().setPetEvolve(request).build()).build());
        // The request is recorded as pending only after it is sent.
        game.setPendingEvolve(request);
    }

    @Override
    protected String getKey() {
        return "pets";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(resources, "PetEvolverNpc").get("title");
    }

    @Override
    public Image getIcon() {
        return new Image(resources.getSkin().getRegion("icon_pet"));
    }

    private int comparePets(BagSlot left, BagSlot right) {
        int byName = petName(left).compareToIgnoreCase(petName(right));
        if (byName != 0) {
            return byName;
        }
        return Integer.compare(left.getTypeId(), right.getTypeId());
    }

    private Stage getStage() {
        return stage;
    }

    private WidgetGroup buildPetIcon(int tsid) {
        var icon = AnimationFrames.createPreviewImage(new Array<>(context.getData().sprites().getPets()
            .lookup(
                ItemKeys.buildKey(tsid, true))));
        var container = new Table();
        // The icon is capped at 34, slightly above the list's icon size of 32.
        container.add(icon).maxSize(34);
        return container;
    }

    // A pet only counts when the player's own pet of that type is on the current map.
    private boolean isPetPlaced(int tsid) {
        for (var entity : game.getEntities().values()) {
            if (!(entity instanceof Pet)) {
                continue;
            }
            var pet = (Pet)entity;
            if (pet.getOwnerId() != game.getPlayerId()) {
                continue;
            }
            if (pet.getTypeId() == tsid) {
                return true;
            }
        }
        return false;
    }
}
