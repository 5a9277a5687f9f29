/*
 * Runs an NPC spell shop that lists spells the player has not learned and whose vocation matches,
 * sorted by required level, and lets the player buy the selected one. A property watcher on gold
 * and spells drives refreshes when the stage changes, and the all-spells checkbox also rebuilds
 * the list. The spells array and the list rows are filled together, so a row index picks a spell.
 * Buying below the required level asks for confirmation first. A purchase sends one action message
 * and records it as pending, which refuses further purchases while that record is set.
 */
package app.screen;

import app.util.Formatter;
import app.util.Language;
import app.util.LocalizedStrings;

import app.widgets.CountLabel;
import app.widgets.ScrollPanel;

import app.data.GameDataProto.SpellInfo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ClientMessage;
import app.proto.OutfitRequest;

import app.client.ActorTint;
import app.client.ItemText;
import app.client.SpellFilter;

import app.property.watch.PropertyWatchers;

import app.ui.GestureHints;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.ui3.ConfirmDialogs;
import app.widgets.SelectableList;
import app.ui3.Separator;

import app.context.GameContext;
import app.client.GameSettings;
import app.net.ActionQueue;
import app.world.GameWorld;

import app.assets.AssetCatalog;

import app.data.CatalogMap;

import ui.details.DetailsRefreshKt;
import ui.details.SpellDetailsView;
import ui.details.SpellPair;

import app.model.Notification;

/** The spell shop panel. */
public class SpellShopTab extends BaseNpcPanel {
    /**
     * Aliases of inherited fields under other names: context is the game world, session the
     * GameContext and client the action queue.
     */
    private final GameWorld context = game;
    private final GameContext session = super.context;
    private final GameSettings locale = preferences;
    private final ActionQueue client = connection;

    /**
     * onStageChanged rebuilds the list and the gold state only when updateAll on these watchers
     * returns true.
     */
    private final PropertyWatchers watchers = new PropertyWatchers(context,
        PropertyWatchers.PropertyKind.GOLD,
        PropertyWatchers.PropertyKind.SPELLS);

    /** The list of spells that you can purchase. */
    private SelectableList<String> spellList;

    /** The label displaying the price of the selected spell. */
    private CountLabel goldLabel;

    /** The label displaying how much gold the player currently owns. */
    private Label playerGoldLabel;

    /** The button used to purchase the spell. */
    private ActionButton buyButton;

    /** The spells currently listed. */
    private Array<SpellInfo> spells;

    /** Whether all spells should be displayed. */
    private CenteredCheckBox allSpellsCheckBox;

    /**
     * Confirmation dialog for buying below the required level; it is handed back to
     * ConfirmDialogs.replaceConfirmText on each prompt, and onHide hides it.
     */
    private AppDialog activeDialog;

    public SpellShopTab(GameContext ctx) {
        super(ctx);
    }

    @Override
    protected String getKey() {
        return "spell_shop";
    }

    @Override
    protected String getTitle() {
        return new LocalizedStrings(assets, "SpellNpc").get("title");
    }

    @Override
    Actor createBody() {
        LocalizedStrings loc = new LocalizedStrings(assets, "SpellNpc");
        Skin skin = assets.getSkin();
        spellList = new SelectableList<>(skin);
        spellList.setName("spellList");
        Actor icon = new Image(skin.getRegion("icon_gold"));
        goldLabel = new CountLabel(skin, "small");
        goldLabel.setName("goldLabel");

        String balance = loc.get("playerGoldTemplate");
        // Placeholder text with 0 until updateGoldState fills in the real balance at the end of
        // createBody.
        String gold = Formatter.format(balance, 0);
        playerGoldLabel = new Label(gold, skin, "small");
        playerGoldLabel.setName("playerGoldLabel");

        ScrollPanel listPanel = new ScrollPanel(spellList, skin, "semiTransparent");

        buyButton = ButtonFactory.makeBigButton(loc.get("buy"), skin);
        buyButton.setName("buyButton");

        allSpellsCheckBox = new CenteredCheckBox(loc.get("allSpells"), skin);
        allSpellsCheckBox.setName("allSpellsCheckBox");

        Table rightSide = new Table();
        rightSide.add(listPanel).prefWidth(302).height(200).colspan(3).padBottom(4).row();
        rightSide.add(icon).left().minWidth(icon.getWidth());
        rightSide.add(goldLabel);
        rightSide.add(playerGoldLabel).padLeft(2).expandX().left().row();
        rightSide.add(buyButton).colspan(3).padTop(4).row();
        rightSide.add(new Separator(skin)).growX().pad(10).colspan(3).row();
        rightSide.add(allSpellsCheckBox).colspan(3).row();

        // Selection changes only refresh the price and the button state; the list contents stay
        // unchanged.
        spellList.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                updateGoldState();
            }
        });

        SpellDetailsView detailsView = new SpellDetailsView(
            assets, locale, this::getSelectedSpellView);
        spellList.addListener(DetailsRefreshKt.createDefaultAction(detailsView));

        buyButton.addListener(new ActionClickListener() {
            @Override
            public void onClick() {
                onBuyClicked();
            }
        });

        // Toggling changes which spells isListed accepts, so the list is rebuilt before the gold
        // state reads the selection.
        allSpellsCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                refreshSpellList();
                updateGoldState();
            }
        });

        // With no selected row getSelectedSpell returns null, so this leaves the buy button
        // disabled and the price cleared.
        updateGoldState();
        return rightSide;
    }

    @Override
    void onStageChanged() {
        if (watchers.updateAll()) {
            refreshSpellList();
            updateGoldState();
        }
    }

    @Override
    protected void onHide() {
        if (activeDialog != null) {
            activeDialog.hide();
        }
    }

    @Override
    protected void onShow() {
        GestureHints.showHoldHint(spellList, assets, locale);
    }

    private void onBuyClicked() {
        SpellInfo selected = spells.get(spellList.getSelectedIndex());
        // Below the required level the purchase needs confirmation; the spell can still be bought,
        // it just cannot be cast yet.
        if (!hasRequiredLevel(selected)) {
            LocalizedStrings loc = new LocalizedStrings(assets, "SpellNpc");
            activeDialog = ConfirmDialogs.replaceConfirmText(activeDialog, stage,
                assets, loc.get("confirmCannotCast"),
                () -> confirmPurchase(selected));
        } else {
            purchaseSpell(selected);
        }
    }

    private void confirmPurchase(SpellInfo spell) {
        purchaseSpell(spell);
    }

    private void purchaseSpell(SpellInfo spell) {
        LocalizedStrings status = new LocalizedStrings(assets, "Status");

        // Only one outfit request may be pending; a second purchase shows an error notification
        // and sends nothing.
        if (context.getPendingOutfitRequest() != null) {
            Notification notification = new Notification(
                status.get("notPossible"), Notification.NotificationType.ERROR);
            context.showNotification(notification);
            return;
        }

        // The NPC id is taken from the active mount and the spell id from the chosen spell.
        OutfitRequest.Request request = OutfitRequest.Request.newBuilder()
            .setNpcId(context.getActiveMount().getId())
            .setSpellId(spell.getId())
            .build();
        ClientMessage.ActionMessage message = ClientMessage.ActionMessage.newBuilder()
            .setTaskUpdate(OutfitRequest.TaskUpdate.newBuilder()
                .setRequest(request))
            .build();
        client.send(message);
        // Recorded as pending right after sending, which blocks further purchases while it is set.
        context.setPendingOutfitRequest(request);
    }


    private boolean hasRequiredLevel(SpellInfo spell) {
        return context.getPlayer().getLevel() >= spell.getRequiredLevel();
    }

    private void updateGoldState() {
        LocalizedStrings loc = new LocalizedStrings(assets, "SpellNpc");
        String balance = loc.get("playerGoldTemplate");
        // The balance text is refreshed on every call, before the selection check, so it stays
        // current even with nothing selected.
        playerGoldLabel.setText(Formatter.format(balance, Formatter.formatNumber(context.getGold())));

        SpellInfo selected = getSelectedSpell();
        if (selected == null) {
            buyButton.setDisabled(true);
            goldLabel.clearCount();
            return;
        }

        goldLabel.setCount(selected.getPrice());
        // Equal gold is enough: with 500 gold and a price of 500 the button is enabled, with 499
        // it is disabled.
        buyButton.setDisabled(context.getGold() < selected.getPrice());
    }

    private SpellInfo getSelectedSpell() {
        int index = spellList.getSelectedIndex();
        // -1 means no selected row; any other index points into spells, which refreshSpellList
        // keeps aligned with the rows.
        if (index == -1) {
            return null;
        }

        return spells.get(index);
    }

    private SpellPair getSelectedSpellView() {
        SpellInfo spell = getSelectedSpell();
        if (spell == null) {
            return null;
        }
        // The details view gets the player together with the spell, or null when nothing is
        // selected.
        return new SpellPair(context.getPlayer(), spell);
    }

    private void refreshSpellList() {
        // This local shadows the field assets and points at the spell sprite catalog, where
        // regions are named by spell id.
        AssetCatalog assets = session.getData().sprites().getSpells();

        spells = loadSpells();
        Array<String> items = new Array<>();
        Array<Image> icons = new Array<>();

        for (SpellInfo spell : spells) {
            items.add(getSpellName(spell));

            Image icon = new Image(assets.findRegion(String.valueOf(spell.getId())));
            // Spells above the player's level get a conditional tint; they appear only when the
            // all-spells box is ticked.
            icon = ActorTint.tintConditional(!hasRequiredLevel(spell), icon);
            icons.add(icon);
        }

        spellList.setItems(items);
        spellList.setIcons(icons);
    }

    private Array<SpellInfo> loadSpells() {
        CatalogMap<SpellInfo> catalog = session.getData().definitions().getSpells();
        Array<SpellInfo> result = new Array<>();

        for (SpellInfo spell : catalog.values()) {
            if (isListed(spell)) {
                result.add(spell);
            }
        }

        // Ascending by required level: levels 8 and 20 give 8 minus 20 = -12, so the level 8 spell
        // comes first.
        result.sort((a, b) -> compareByCost(a, b));
        return result;
    }

    private static int compareByCost(SpellInfo a, SpellInfo b) {
        return a.getRequiredLevel() - b.getRequiredLevel();
    }

    private boolean isListed(SpellInfo spell) {
        // Already acquired? Don't show in the shop.
        if (context.getLearnedSpells().contains(spell.getId())) {
            return false;
        }

        // Matches the player's vocation?
        if (!SpellFilter.matchesVocation(spell, context.getPlayer().getVocation())) {
            return false;
        }

        // Check if it's castable, or all spells should be displayed.
        return hasRequiredLevel(spell) || allSpellsCheckBox.isChecked();
    }

    private String getSpellName(SpellInfo spell) {
        Language language = locale.getLanguage();
        return ItemText.localize(language, spell.getName());
    }

}
