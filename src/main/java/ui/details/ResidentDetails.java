/*
 * Lists a resident's permissions as rows under a "permissions" heading. Each permission is mapped
 * to a string key; the key picks both the label's text and its name, and permissions without a key
 * are left out.
 */
package ui.details;

import app.assets.Assets;
import app.client.GameSettings;
import app.data.GameData;
import app.proto.HouseData.HouseInfo;
import app.proto.HouseData.HouseResident.HousePermission;
import app.util.LocalizedStrings;
import app.world.GameWorld;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.concurrent.Callable;

/**
 * Shows what a house resident may do, one row per permission, in the words of the add-resident
 * window. Entering the house is granted to every resident and has no row.
 */
public class ResidentDetails extends ContextDetailsTable<HouseInfo.Ownership.Resident> {
	public ResidentDetails(GameWorld game, Assets context, GameData session, GameSettings labelFactory,
			Callable<HouseInfo.Ownership.Resident> loader) {
		super(game, context, session, labelFactory, loader);
	}

	@Override
	void fillContent(HouseInfo.Ownership.Resident resident) {
		// The add-resident window's string set is used so the same keys give the same words.
		LocalizedStrings strings = new LocalizedStrings(context, "AddHouseResident");
		addFullLabelRow(new Label(strings.get("permissions"), context.getSkin(), "small"));
		// Rows follow the order of the permission list; a permission listed twice gets two rows.
		for (HousePermission permission : resident.getPermissionList()) {
			String key = getKey(permission);
			// getKey gives null for every permission outside its five cases, and those are skipped
			// rather than shown as blank rows.
			if (key != null) {
				Label label = new Label(strings.get(key), context.getSkin(), "small");
				// For example, SET_TILES gives key "construct" and a label named "constructLabel".
				label.setName(key + "Label");
				addFullLabelRow(label);
			}
		}
	}

	private static String getKey(HousePermission permission) {
		switch (permission) {
			case DROP_ITEMS:
				return "dropItems";
			case PICK_ITEMS:
				return "pickItems";
			case USE_TILES:
				return "useTiles";
			case SET_TILES:
				// SET_TILES is worded as constructing, not as setting tiles.
				return "construct";
			case VAULT:
				return "useVault";
			default:
				return null;
		}
	}
}
