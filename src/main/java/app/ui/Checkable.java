/*
 * Declares a single query, isChecked, for anything that reports a checked state.
 */
package app.ui;

public interface Checkable {
    boolean isChecked();
}
