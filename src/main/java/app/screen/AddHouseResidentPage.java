/*
 * Lets the player add a resident to the current house with a chosen set of permissions.
 * createContent builds a name field, five permission check boxes and a button, and onUpdate keeps
 * the button disabled until the field holds a valid character name. Clicking the button runs
 * submitHouseResident. It refuses while another resident request is pending in HouseOwnership;
 * otherwise it records the new request as pending, sends it in an ActionMessage and closes the
 * panel. findResidentName reuses the exact spelling of an existing resident whose name matches
 * regardless of case.
 */
package app.screen;

import app.client.InputValidators;
import app.util.LocalizedStrings;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.ui3.ActionButton;
import app.ui3.ActionClickListener;
import app.ui3.ButtonFactory;
import app.ui3.CenteredCheckBox;
import app.input.TextFieldFactory;
import app.input.TextInput;

import app.proto.ClientMessage.ActionMessage;
import app.proto.HouseData.HouseInfo;
import app.proto.HouseData.HouseCommand;
import app.proto.HouseData.HouseResidentRequest;
import app.proto.HouseData.HouseResident.HousePermission;

import app.state.HouseOwnership;

import app.panel.BasePanel;
import app.context.GameContext;

import app.model.Notification;
import app.model.Notification.NotificationType;

public class AddHouseResidentPage extends BasePanel {
	/**
	 * Field initializers run after the BasePanel constructor, so these aliases take whatever
	 * connection and windows hold once that constructor has returned.
	 */
	private final app.net.ActionQueue network = connection;
	private final core.EventBus panels = windows;

	private ActionButton addResidentButton;
	private TextInput residentNameField;
	private CenteredCheckBox dropItemsBox;
	private CenteredCheckBox pickItemsBox;
	private CenteredCheckBox useTilesBox;
	private CenteredCheckBox constructBox;
	private CenteredCheckBox useVaultBox;

	public AddHouseResidentPage(GameContext gameContext) {
		super(gameContext);
	}

	/**
	 * Only one resident request may be in flight: a non-null pending request in HouseOwnership
	 * blocks every further submission with an error notification.
	 */
	private void submitHouseResident() {
		HouseOwnership houseOwnership = game.getHouseOwnership();
		if (houseOwnership.getPendingRequest() != null) {
			LocalizedStrings ls = new LocalizedStrings(assets, "Status");
			game.showNotification(new Notification(ls.get("notPossible"), NotificationType.ERROR));
			return;
		}
		// ENTER_HOUSE is always granted and each checked box adds one more permission, so a form
		// with nothing checked still sends a request with a single permission.
		HouseResidentRequest.Builder rb = HouseResidentRequest.newBuilder()
				.setName(findResidentName(residentNameField.getText()))
				.addPermission(HousePermission.ENTER_HOUSE);
		if (dropItemsBox.isChecked()) {
			rb.addPermission(HousePermission.DROP_ITEMS);
		}
		if (pickItemsBox.isChecked()) {
			rb.addPermission(HousePermission.PICK_ITEMS);
		}
		if (useTilesBox.isChecked()) {
			rb.addPermission(HousePermission.USE_TILES);
		}
		if (constructBox.isChecked()) {
			rb.addPermission(HousePermission.SET_TILES);
		}
		if (useVaultBox.isChecked()) {
			rb.addPermission(HousePermission.VAULT);
		}
		final HouseResidentRequest houseResidentRequest = rb.build();
		// Marking the request pending before sending is what the guard at the top of this method
		// checks on the next submission.
		houseOwnership.setPendingRequest(houseResidentRequest);
		network.send(ActionMessage.newBuilder()
				.setHouseCommand(HouseCommand.newBuilder().setAddResident(rb))
				.build());
		panels.close(this);
	}

	/**
	 * Compares the typed text case-insensitively with the current house's resident names and
	 * returns the stored spelling. For example, typing sam when Sam is already a resident sends
	 * Sam, while a name with no match is sent exactly as typed.
	 */
	private String findResidentName(String residentName) {
		HouseOwnership houseOwnership = game.getHouseOwnership();
		HouseInfo currentHouse = houseOwnership.getHouses().get(houseOwnership.getHouseId());
		for (String name : currentHouse.getOwnership().getResidentsMap().keySet()) {
			if (name.equalsIgnoreCase(residentName)) {
				return name;
			}
		}
		return residentName;
	}

	@Override
	protected Actor createContent() {
		Skin s = assets.getSkin();
		LocalizedStrings ls = new LocalizedStrings(assets, "AddHouseResident");
		addResidentButton = ButtonFactory.makeBigButton(ls.get("addResident"), s);
		// Actor names let these widgets be looked up by name, for example with findActor on the
		// table or stage.
		addResidentButton.setName("addResidentTextButton");
		residentNameField = TextFieldFactory.createTextField(
				assets);
		residentNameField.setName("addResidentTextField");
		dropItemsBox = new CenteredCheckBox(ls.get("dropItems"),
				s);
		dropItemsBox.setName("dropItemsPermissionCheckBox");
		pickItemsBox = new CenteredCheckBox(ls.get("pickItems"),
				s);
		pickItemsBox.setName("pickItemsPermissionCheckBox");
		useTilesBox = new CenteredCheckBox(ls.get("useTiles"),
				s);
		useTilesBox.setName("useTilesPermissionCheckBox");
		constructBox = new CenteredCheckBox(ls.get("construct"),
				s);
		constructBox.setName("constructPermissionCheckBox");
		useVaultBox = new CenteredCheckBox(ls.get("useVault"),
				s);
		useVaultBox.setName("useVaultPermissionCheckBox");

		Table changeAddResidentTable = new Table();
		changeAddResidentTable.add(new Label(ls.get("name"), s, "small")).row();
		// The name field is given a preferred width of 302, and the check boxes below are spaced 4
		// apart.
		changeAddResidentTable.add(residentNameField).prefWidth(302).row();
		changeAddResidentTable.add(new Label(ls.get("permissions"), s, "small")).row();
		changeAddResidentTable.add(dropItemsBox).padTop(4).row();
		changeAddResidentTable.add(pickItemsBox).padTop(4).row();
		changeAddResidentTable.add(useTilesBox).padTop(4).row();
		changeAddResidentTable.add(constructBox).padTop(4).row();
		changeAddResidentTable.add(useVaultBox).padTop(4).row();
		changeAddResidentTable.add(addResidentButton).padTop(4).row();

		addResidentButton.addListener(new ActionClickListener() {

			@Override
			public void onClick() {
				submitHouseResident();
			}
		});

		return changeAddResidentTable;
	}

	@Override
	protected void onUpdate() {
		// Evaluated on each onUpdate call, so the button's enabled state follows every edit of the
		// name field.
		addResidentButton.setDisabled(!InputValidators.isValidCharacterName(
				residentNameField.getText()));
	}

	@Override
	protected String getTitle() {
		LocalizedStrings ls = new LocalizedStrings(assets, "AddHouseResident");
		return ls.get("title");
	}

	@Override
	public Image getIcon() {
		Skin s = assets.getSkin();
		return new Image(s.getRegion("icon_house"));
	}
}
