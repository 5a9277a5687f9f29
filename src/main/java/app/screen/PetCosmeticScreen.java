/*
 * Builds a persistent panel where the player picks one of their pets, edits its name or name
 * colour, and pays coins to send a rename or recolour request. The current choices live in a
 * PetCosmeticState held by OwnedItems. commitSelection seeds it from the first pet, initData
 * restores the selection from it, the change listeners write into it, and onHide clears it. While
 * this panel is the topmost one, onUpdate refreshes the pet list and button states. Each purchase
 * passes a confirm dialog (skipped for a free colour), a coin check and a pending-request guard;
 * names are also validated. The request is then sent and stored as pending on game.
 */
package app.screen;

import app.ui.ZoneCollector;
import app.ui.SaleBadges;
import app.ui.CoinDisplayFactory;

import app.battle.BuyCoinsAction;

import app.util.AdminResponseText;
import app.util.Formatter;
import app.client.InputValidators;
import app.util.Language;
import app.util.LocalizedStrings;

import app.data.PetCatalog;

import app.model.Notification;
import app.entity.Pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;

import app.proto.ActionCosts;
import app.proto.ActionMessages;
import app.proto.AppearanceData;
import app.proto.ClientMessage;
import app.proto.PlayerProto;

import app.client.ActorTint;
import app.client.AnimationFrames;
import app.client.BoostInventory;
import app.client.ItemKeys;
import app.client.PlayerColors;
import app.client.PriceCalculator;
import app.client.ProtoTypeLabelLoader;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.AppDialog;
import app.ui3.ButtonFactory;
import app.ui3.ConfirmDialogs;
import app.ui3.IconHintFactory;
import app.ui3.RegionImage;

import app.state.OwnedItems;
import app.state.PetCosmeticState;

import app.widgets.ActorWrapper;
import app.widgets.IconSelectBox;

import app.input.TextFieldFactory;
import app.input.TextInput;

import app.panel.BasePanel;
import app.context.GameContext;

public class PetCosmeticScreen extends BasePanel
{
    /**
     * Aliases of inherited BasePanel fields, copied once when field initialisers run after
     * super(context).
     */
    private final app.assets.Assets resources = assets;
    private final app.client.GameSettings gameLocale = preferences;
    private final core.EventBus panelManager = windows;
    private final GameContext context2 = context;
    private IconSelectBox<Pet> petSelectBox;
    private TextInput petNameField;
    private IconSelectBox<String> colorSelectBox;
    private Container<Actor> colorPriceContainer;
    private ActionButton changeNameButton;
    private ActionButton changeColorButton;

    /**
     * Used for the coin affordability check. onHide also hides its dialog.
     */
    private final BuyCoinsAction previewPane;
    /**
     * Source of the player's pets. Every lookup calls collectZoneItems again instead of caching
     * the result.
     */
    private final ZoneCollector petRepository;
    /**
     * Last confirm dialog. It is passed back to ConfirmDialogs.replaceConfirmText so a new
     * confirmation takes its place, and hidden in onHide.
     */
    private AppDialog pendingDialog;

    public PetCosmeticScreen(GameContext context)
    {
        super(context);
        this.previewPane = new BuyCoinsAction(resources, () -> getStage(), game, context.getAdManager());
        this.petRepository = new ZoneCollector();
    }

    /**
     * The two priced actions; getDiscount, getBasePrice and getCost all switch on it.
     */
    private enum CosmeticType { PET_NAME, PET_NAME_COLOR }

    /**
     * Checks run in order: enough coins for the current rename cost, no rename already pending,
     * then a valid nickname. Any failure returns without sending. On success the request carries
     * the name, the pet id and the price computed now, and it is stored as pending so later clicks
     * hit the guard.
     */
    private void purchaseNameChange(Pet pet)
    {
        if (!previewPane.canAffordCoins(getCost(CosmeticType.PET_NAME)))
        {
            return;
        }

        if (game.getPendingPetNameRequest() != null)
        {
            LocalizedStrings status = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        if (!InputValidators.isValidNickname(getPetName()))
        {
            LocalizedStrings status = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(status.get("invalidPetName"), Notification.NotificationType.ERROR));
            return;
        }

        ActionMessages.PetNameRequest request = ActionMessages.PetNameRequest.newBuilder()
            .setName(getPetName())
            .setPetId(pet.getId())
            .setPrice(getCost(CosmeticType.PET_NAME))
            .build();
        connection.send(ClientMessage.ActionMessage.newBuilder().setClientRequest(ActionMessages.ClientRequest.newBuilder().setPetNameRequest(request)).build());
        game.setPendingPetNameRequest(request);
    }

    /**
     * Same flow as purchaseNameChange for the colour, without name validation. The colour is read
     * from the select box when this runs.
     */
    private void purchaseColorChange(Pet pet)
    {
        if (!previewPane.canAffordCoins(getCost(CosmeticType.PET_NAME_COLOR)))
        {
            return;
        }

        if (game.getPendingPetColorRequest() != null)
        {
            LocalizedStrings status = new LocalizedStrings(resources, "Status");
            game.showNotification(new Notification(status.get("notPossible"), Notification.NotificationType.ERROR));
            return;
        }

        ActionMessages.PetColorRequest request = ActionMessages.PetColorRequest.newBuilder()
            .setColor(getSelectedColor())
            .setPetId(pet.getId())
            .setPrice(getCost(CosmeticType.PET_NAME_COLOR))
            .build();
        connection.send(ClientMessage.ActionMessage.newBuilder().setClientRequest(ActionMessages.ClientRequest.newBuilder().setPetColorRequest(request)).build());
        game.setPendingPetColorRequest(request);
    }

    /**
     * Captures the selected pet when the dialog opens, so confirming targets that pet even if the
     * selection changes meanwhile.
     */
    private void confirmNameChange()
    {
        Pet pet = petSelectBox.getSelected();
        LocalizedStrings strings = new LocalizedStrings(resources, "PetCosmetic");
        pendingDialog = ConfirmDialogs.replaceConfirmText(pendingDialog, stage, resources, strings.get("warn"),
            () -> runNameChange(pet));
    }

    /**
     * When getCost returns 0 the confirm dialog is skipped and the purchase runs at once.
     */
    private void confirmColorChange()
    {
        Pet pet = petSelectBox.getSelected();

        if (getCost(CosmeticType.PET_NAME_COLOR) == 0)
        {
            purchaseColorChange(pet);
            return;
        }
        LocalizedStrings strings = new LocalizedStrings(resources, "PetCosmetic");
        pendingDialog = ConfirmDialogs.replaceConfirmText(pendingDialog, stage, resources, strings.get("warn"),
            () -> runColorChange(pet));
    }

    /**
     * Discount handed to PriceCalculator.applyDiscount. A rename always gets 200. A colour gets 0
     * when its number is among the owned pet name colours, and 200 otherwise.
     */
    private int getDiscount(CosmeticType cosmeticType)
    {
        OwnedItems ownedItems = game.getOwnedItems();
        return switch (cosmeticType)
        {
            case PET_NAME -> 200;
            case PET_NAME_COLOR -> ownedItems.getPetNameColors().contains(getSelectedColor().getNumber()) ? 0 : 200;
            default -> 0;
        };
    }

    /**
     * Shows the same figure getCost computes, with a coin icon. The sale badge receives the
     * discount, the base price and the boost inventory's hours left. The colour version is rebuilt
     * by onColorSelected; the rename version is built once in createContent.
     */
    private Actor createPriceLabel(CosmeticType cosmeticType)
    {
        int discount = getDiscount(cosmeticType);
        int basePrice = getBasePrice(cosmeticType);
        int price = PriceCalculator.applyDiscount(discount, basePrice);
        Skin skin = resources.getSkin();
        Label priceLabel = new Label(Formatter.formatNumber(price), skin);
        priceLabel.setName("coinsLabel");
        Table saleTable = new Table();
        saleTable.setName("saleCoinsTable");
        Actor combined = SaleBadges.combineLabelAndTable(priceLabel, saleTable);
        SaleBadges.addDiscountBadge(discount, basePrice, game.getShop().getBoostInventory().getHoursLeft(), resources, saleTable);
        return CoinDisplayFactory.withCoinIcon(combined, resources, CoinDisplayFactory.CoinType.SHOP_COINS);
    }

    /**
     * A square of the skin's shape region, sized 24 and tinted to the colour, used as a
     * colour-list icon.
     */
    private Actor createColorSwatch(Color color)
    {
        Image image = new Image(resources.getSkin().getRegion("shape"));
        image.setColor(color);
        Table table = new Table();
        table.add(image).size(24);
        return table;
    }

    /**
     * Placeholder pet built from default instances, added by refreshPetList only when the player
     * has no pets.
     */
    private Pet createNewPet()
    {
        return new Pet(PlayerProto.PlayerPetBuilder.getDefaultInstance(), PetCatalog.PetDefinition.getDefaultInstance());
    }

    /**
     * Returns 0 when there are no pets; commitSelection uses it to seed the state.
     */
    private long getFirstPetId()
    {
        Array<Pet> pets = petRepository.collectZoneItems(game);

        return pets.isEmpty() ? 0 : pets.first().getId();
    }

    private String getPetName()
    {
        return petNameField.getText();
    }

    /**
     * Maps the list index back to the enum. createContent leaves out UNKNOWN, so index i is
     * values()[i + 1]. That holds only while UNKNOWN is the first constant; onPetSelected applies
     * the inverse ordinal() - 1.
     */
    private AppearanceData.PetColorTable.PetColor getSelectedColor()
    {
        AppearanceData.PetColorTable.PetColor[] allColors = AppearanceData.PetColorTable.PetColor.values();

        return allColors[colorSelectBox.getSelectedIndex() + 1];
    }

    /**
     * Empty string when no current pet has the id.
     */
    private String getPetNameById(long petId)
    {
        Pet pet = findPetById(petId);

        return pet == null ? "" : pet.getName();
    }

    /**
     * Looks up sprite frames by type id and evolved flag, then keeps the south-facing frames.
     */
    private RegionImage createPetIcon(Pet pet)
    {
        Array<TextureRegion> frames = new Array<>(context.getData().sprites().getPets().lookup(
            ItemKeys.buildKey(pet.getTypeId(), pet.isEvolved())));

        return new RegionImage(AnimationFrames.getDirectionalFrames(
            frames, app.proto.Body.BodyPart.Direction.SOUTH));
    }

    /**
     * GRAY when no current pet has the id.
     */
    private AppearanceData.PetColorTable.PetColor getPetColorById(long petId)
    {
        Pet pet = findPetById(petId);

        return pet == null ? AppearanceData.PetColorTable.PetColor.GRAY : pet.getNameColor();
    }

    /**
     * Colour swatch with a sale icon stacked on top when the boost inventory reports a value above
     * 0 for that colour number.
     */
    private WidgetGroup createColorOption(AppearanceData.PetColorTable.PetColor petColor)
    {
        Actor colorSwatch = createColorSwatch(PlayerColors.getPaletteColor(petColor));
        Stack stack = new Stack(colorSwatch);

        if (game.getShop().getBoostInventory().getDiscount(ActionCosts.AttributeSet.AttributeField.PET_NAME_COLOR, petColor.getNumber()) > 0)
        {
            Array<TextureRegion> saleBadge = resources.getSkin().getRegions("icon_sale");
            stack.add(new RegionImage(saleBadge));
        }
        return stack;
    }

    /**
     * Linear search over a freshly collected pet array; returns null when no pet has the id.
     */
    private Pet findPetById(long petId)
    {
        Array<Pet> pets = petRepository.collectZoneItems(game);

        for (Pet pet : pets)
        {
            if (pet.getId() == petId)
            {
                return pet;
            }
        }
        return null;
    }

    /**
     * Base price from the boost inventory. A rename uses the CHANGE_PET_NAME count. A colour uses
     * the value getDiscount reports for the selected colour number.
     */
    private int getBasePrice(CosmeticType cosmeticType)
    {
        BoostInventory inventory = game.getShop().getBoostInventory();

        return switch (cosmeticType)
        {
            case PET_NAME -> inventory.countFor(ActionCosts.AttributeSet.AttributeField.CHANGE_PET_NAME);
            case PET_NAME_COLOR -> inventory.getDiscount(ActionCosts.AttributeSet.AttributeField.PET_NAME_COLOR, getSelectedColor().getNumber());
            default -> throw new IllegalStateException("Unknown cosmetic type: " + cosmeticType);
        };
    }

    /**
     * Price sent with each request and checked against the player's coins.
     */
    private int getCost(CosmeticType cosmeticType)
    {
        int discount = getDiscount(cosmeticType);
        int basePrice = getBasePrice(cosmeticType);

        return PriceCalculator.applyDiscount(discount, basePrice);
    }

    /**
     * Callback targets for the confirm dialogs.
     */
    private void runNameChange(Pet pet)
    {
        purchaseNameChange(pet);
    }

    private void runColorChange(Pet pet)
    {
        purchaseColorChange(pet);
    }

    private Stage getStage()
    {
        return stage;
    }

    /**
     * Copies the chosen pet's id, name and colour into the shared state, then pushes the name and
     * colour into the text field and colour box. With no selection, only the state's pet id is
     * reset to 0.
     */
    private void onPetSelected()
    {
        PetCosmeticState state = game.getOwnedItems().getPetCosmeticState();
        Pet pet = petSelectBox.getSelected();

        if (pet == null)
        {
            state.setPetId(0);
            return;
        }
        state.setPetId(pet.getId()).setPetName(pet.getName()).setNameColor(pet.getNameColor());
        petNameField.setText(state.getPetName());
        // ordinal() - 1 undoes the +1 offset used by getSelectedColor.
        colorSelectBox.setSelectedIndex(state.getNameColor().ordinal() - 1);
    }

    /**
     * Stores the new colour and rebuilds the colour price, since both the discount and the base
     * price depend on the selected colour.
     */
    private void onColorSelected()
    {
        game.getOwnedItems().getPetCosmeticState().setNameColor(getSelectedColor());
        colorPriceContainer.setActor(createPriceLabel(CosmeticType.PET_NAME_COLOR));
    }

    /**
     * Runs on every update. It skips the rebuild when the collected pets equal the box's current
     * items. With no pets, a placeholder pet and an empty icon are added so the box still has an
     * item, and the box is disabled.
     */
    private void refreshPetList()
    {
        Array<Pet> pets = petRepository.collectZoneItems(game);

        if (pets.equals(petSelectBox.getItems()))
        {
            return;
        }
        Array<WidgetGroup> petWidgets = new Array<>();

        for (Pet p : pets)
        {
            Table petRow = new Table();
            petRow.add(createPetIcon(p)).size(34);
            petWidgets.add(petRow);
        }
        boolean empty = pets.isEmpty();

        if (empty)
        {
            pets.add(createNewPet());
            petWidgets.add(new WidgetGroup());
        }
        petSelectBox.setDisabled(empty);
        petSelectBox.setItems(pets);
        petSelectBox.setIcons(petWidgets);
    }

    /**
     * Rename is disabled when no real pet is chosen or the field matches the pet's current name.
     * Recolour is disabled when the selected colour matches its current colour. The noPetSelected
     * check comes first in each ||, so pet.getId() is never reached with a null pet.
     */
    private void updateButtons()
    {
        refreshPetList();
        Pet pet = petSelectBox.getSelected();
        boolean noPetSelected = pet == null || petRepository.collectZoneItems(game).isEmpty();
        changeNameButton.setDisabled(noPetSelected || getPetName().equals(getPetNameById(pet.getId())));
        changeColorButton.setDisabled(noPetSelected || getSelectedColor() == getPetColorById(pet.getId()));
    }

    @Override
    protected void initData()
    {
        refreshPetList();
        // Reselects the pet stored in the state; findPetById gives null for an id that matches no
        // pet.
        PetCosmeticState state = game.getOwnedItems().getPetCosmeticState();
        petSelectBox.setSelected(findPetById(state.getPetId()));
        updateButtons();
    }

    @Override
    protected void onHide()
    {
        // Clearing the state here pairs with commitSelection, which creates a fresh one.
        game.getOwnedItems().setPetCosmeticState(null);

        if (pendingDialog != null)
        {
            pendingDialog.hide();
        }
        previewPane.hideDialog();
    }

    /**
     * Seeds a fresh state from the first pet's id, name and colour. With no pets the id is 0, the
     * name empty and the colour GRAY.
     */
    @Override
    protected void commitSelection()
    {
        long petId = getFirstPetId();
        PetCosmeticState state = new PetCosmeticState()
            .setPetId(petId)
            .setPetName(getPetNameById(petId))
            .setNameColor(getPetColorById(petId));
        game.getOwnedItems().setPetCosmeticState(state);
    }

    @Override
    protected Actor createContent()
    {
        Skin skin = resources.getSkin();
        LocalizedStrings status = new LocalizedStrings(resources, "PetCosmetic");
        AdminResponseText responseText = new ProtoTypeLabelLoader(resources);
        Language currentLanguage = gameLocale.getLanguage();
        // Rows show each pet's display name in the language read when the content was created.
        petSelectBox = new IconSelectBox<Pet>(skin)
        {
            @Override
            protected String toString(Pet pet)
            {
                return pet.getDisplayName(currentLanguage);
            }
        };
        petSelectBox.setName("petSelectBox");
        // Starts disabled; refreshPetList enables it once pets exist.
        petSelectBox.setDisabled(true);
        petNameField = TextFieldFactory.createTextField(resources);
        petNameField.setName("petNameTextField");
        Array<String> colorNames = new Array<>();
        Array<WidgetGroup> colorWidgets = new Array<>();

        // Names and icons follow enum order without UNKNOWN, which is the order getSelectedColor's
        // index offset assumes.
        for (AppearanceData.PetColorTable.PetColor c : AppearanceData.PetColorTable.PetColor.values())
        {
            if (c != AppearanceData.PetColorTable.PetColor.UNKNOWN)
            {
                colorNames.add(responseText.getLabel(c));
                colorWidgets.add(createColorOption(c));
            }
        }
        colorSelectBox = new IconSelectBox<String>(skin);
        colorSelectBox.setName("petNameColorSelectBox");
        colorSelectBox.setItems(colorNames);
        colorSelectBox.setIcons(colorWidgets);
        colorSelectBox.setRowHeight(34);
        // A container lets onColorSelected swap in a new price label without rebuilding the table.
        colorPriceContainer = new Container<Actor>(createPriceLabel(CosmeticType.PET_NAME_COLOR));
        changeNameButton = ButtonFactory.makeShortButton(status.get("changePetName"), skin);
        changeNameButton.setName("changePetNameTextButton");
        changeColorButton = ButtonFactory.makeShortButton(status.get("changePetNameColor"), skin);
        changeColorButton.setName("changePetNameColorTextButton");
        Label warningLabel = ActorTint.tintWine(new Label(status.get("petNameWarning"), skin, "small"));
        Label wrappedWarning = ActorWrapper.wrap(warningLabel);
        Table cosmeticTable = new Table();
        cosmeticTable.add(new Label(status.get("pet"), skin, "small")).colspan(2).row();
        cosmeticTable.add(petSelectBox).width(302).colspan(2).row();
        cosmeticTable.add(new Label(status.get("petName"), skin, "small")).colspan(2).padTop(4).row();
        cosmeticTable.add(petNameField).prefWidth(302).colspan(2).row();
        cosmeticTable.add(changeNameButton).left().padTop(4);
        cosmeticTable.add(createPriceLabel(CosmeticType.PET_NAME)).right().row();
        cosmeticTable.add(wrappedWarning).prefWidth(302).colspan(2).row();
        cosmeticTable.add(new Label(status.get("petNameColor"), skin, "small")).colspan(2).row();
        cosmeticTable.add(colorSelectBox).width(302).colspan(2).row();
        cosmeticTable.add(changeColorButton).left().padTop(4);
        cosmeticTable.add(colorPriceContainer).right().row();
        Actor hintLabel = IconHintFactory.createIconHint(skin,
            new Label(status.get("tip"), skin, "small"), 302);
        Table mainTable = new Table();
        mainTable.add(hintLabel).row();
        mainTable.add(cosmeticTable).padTop(4);
        // These listeners read game.getOwnedItems().getPetCosmeticState() without a null check, so
        // they expect the state set by commitSelection to be present.
        petSelectBox.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                onPetSelected();
            }
        });
        // Each edit is written into the shared state, so the state always holds the typed name.
        petNameField.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                game.getOwnedItems().getPetCosmeticState().setPetName(getPetName());
            }
        });
        colorSelectBox.addListener(new ChangeListener()
        {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                onColorSelected();
            }
        });
        changeNameButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                confirmNameChange();
            }
        });
        changeColorButton.addListener(new ActionClickListener()
        {
            @Override
            public void onClick()
            {
                confirmColorChange();
            }
        });
        return mainTable;
    }

    @Override
    protected void onUpdate()
    {
        // Button and list refresh runs only while this panel is the topmost one in panelManager.
        if (panelManager.getTop() == this)
        {
            updateButtons();
        }
    }

    @Override
    protected String getKey() { return "cosmetics"; }

    @Override
    protected String getTitle() { return new LocalizedStrings(resources, "PetCosmetic").get("title"); }

    @Override
    protected boolean isPersistent() { return true; }

    @Override
    public Image getIcon() { return new Image(resources.getSkin().getRegion("icon_pet_cosmetic")); }
}
