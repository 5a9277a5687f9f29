/*
 * Builds DetailsTooltip instances whose content is refreshed by reloading the given table. Each
 * factory passes a lambda that takes the tooltip's ready listener and calls the table's reload.
 * The three factories differ only in whether a float third argument is passed: none, 2.1 or 5.25.
 */
package ui.details;

import app.widgets.DetailsTooltip;
import app.widgets.TooltipManager;

public class DetailsRefreshKt {
	/**
	 * The listener's onReady is adapted into the table's Callback. It therefore fires only after a
	 * successful load, fill and pack; a failed load never calls it.
	 */
	private static void reloadOnClick(DetailsTable table, TooltipManager.ReadyListener callback) {
		table.reload(callback::onReady);
	}

	private static void reloadOnTap(DetailsTable table, TooltipManager.ReadyListener callback) {
		table.reload(callback::onReady);
	}

	private static void reloadOnPress(DetailsTable table, TooltipManager.ReadyListener callback) {
		table.reload(callback::onReady);
	}

	public static DetailsTooltip createDefaultAction(DetailsTable<?> table) {
		return new DetailsTooltip(table, (callback) -> reloadOnClick(table, callback));
	}

	/**
	 * Same reload path as createDefaultAction, with 2.1f passed as the tooltip's extra argument.
	 */
	public static DetailsTooltip createDelayedAction(DetailsTable<?> table) {
		return new DetailsTooltip(table, (callback) -> reloadOnTap(table, callback), 2.1f);
	}

	/**
	 * Same reload path again, with 5.25f passed as the tooltip's extra argument.
	 */
	public static DetailsTooltip createSlowAction(DetailsTable<?> table) {
		return new DetailsTooltip(table, (callback) -> reloadOnPress(table, callback), 5.25f);
	}
}
