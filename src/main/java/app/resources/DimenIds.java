/*
 * Holds two dimension resource ids as public mutable static ints.
 */
package app.resources;

/** Android resource ids. */
public final class DimenIds {
    public static int dimenFirst = 2131165270;
    public static int dimenSecond = 2131165271;
}
