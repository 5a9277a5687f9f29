package app.util;

/**
 * Holds one value that is set later or replaced, such as the current world or the loaded data.
 */
public class Holder<T> {

    private T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
