/*
 * Static guards that throw as soon as a value is null. A missing setting gives
 * IllegalStateException naming the class; other nulls give NullPointerException, and those two
 * guards return the argument for inline use.
 */
package app.di;

public final class Preconditions {
    public static <T> void checkSet(T value, Class<T> c) {
        if (value == null) {
            throw new IllegalStateException(c.getCanonicalName() + " must be set");
        }
    }

    /**
     * Throws a {@link NullPointerException} if {@code reference} is null, otherwise returns it.
     */
    public static <T> T requireNonNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(T data, String s) {
        if (data == null) {
            throw new NullPointerException(s);
        }
        return data;
    }
}
