/*
 * Single-method callback that yields a value of type T when get is called.
 */
package app.client;

public interface ValueSupplier<T> {
    T get();
}
