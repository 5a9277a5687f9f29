/*
 * Creates sort dropdowns that send a select request with a chosen category. createSortButton lists
 * a label for every category type except UNKNOWN and attaches the list to an icon button. On
 * selection it stamps the category onto the caller's request builder, builds the request and
 * queues it as a client action. Only one sort request may be outstanding: while the world holds
 * one, further selections only show an error notification.
 */
package app.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.proto.ActionMessages;
import app.proto.ClientMessage;
import app.proto.ItemProto;
import app.net.ActionQueue;
import app.util.LocalizedStrings;
import app.model.Notification;
import app.client.ProtoTypeLabelLoader;
import app.ui3.DropDownFactory;
import app.ui3.IconButtonFactory;
import app.world.GameWorld;
import app.assets.Assets;

/**
 * Dropdowns for sorting catalog/inventory lists by category.
 */
public class SortButtons {
	/** Builds a sort dropdown for the supplied request template content. */
	public static Actor createSortButton(ActionMessages.SelectRequest.Builder request,
	                                     Assets assets, GameWorld world, ActionQueue queue) {
		var typeNames = new ProtoTypeLabelLoader(assets);
		var options = new Array<String>();
		for (var category : ItemProto.Category.CategoryType.values())
			if (category != ItemProto.Category.CategoryType.UNKNOWN)
				options.add(typeNames.getLabel(category));
		var button = IconButtonFactory.create(assets, "icon_sort");
		button.setName("sortButton");
		// The same builder is reused for every selection, so each pick overwrites the category set
		// by the previous one.
		DropDownFactory.SelectionListener listener = (text, index) ->
				onSortSelected(request, world, assets, queue, text, index);
		return DropDownFactory.attachDropDown(button, options, assets.getSkin(), listener);
	}

	/** Convenience wrapper for sort content backed by a spec proto. */
	public static Actor createSortButtonFor(ActionMessages.SelectRequest.SelectRequestSpec spec,
	                                        Assets assets, GameWorld world, ActionQueue queue) {
		return createSortButton(ActionMessages.SelectRequest.newBuilder().setSpec(spec), assets, world, queue);
	}

	private static void applySort(ActionMessages.SelectRequest request, GameWorld world, Assets assets,
	                              ActionQueue queue) {
		// The world's stored sort request marks one as outstanding; it is stored before sending,
		// so a second quick selection is rejected.
		var blockingFlow = world.getSortRequest();
		if (blockingFlow != null) {
			var strings = new LocalizedStrings(assets, "Status");
			world.showNotification(new Notification(strings.get("notPossible"), Notification.NotificationType.ERROR));
			return;
		}
		world.setSortRequest(request);
		var message = ClientMessage.ActionMessage.newBuilder()
				.setClientRequest(ActionMessages.ClientRequest.newBuilder().setSelectRequest(request)).build();
		queue.send(message);
	}

	private static void onSortSelected(ActionMessages.SelectRequest.Builder request,
	                                   GameWorld world, Assets assets, ActionQueue queue,
	                                   String selectedName, int selectedIndex) {
		// Dropdown index i becomes category number i + 1; the selected label text is not used.
		var category = ItemProto.Category.CategoryType.forNumber(selectedIndex + 1);
		applySort(request.setCategory(category).build(), world, assets, queue);
	}

}
