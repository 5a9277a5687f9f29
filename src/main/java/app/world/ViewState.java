/*
 * Enum with a single constant, VIEW_OUTDATED.
 */
package app.world;

public enum ViewState {
    VIEW_OUTDATED
}
