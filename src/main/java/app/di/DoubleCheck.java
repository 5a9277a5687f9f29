package app.di;

import javax.inject.Provider;

/**
 * Provider that caches the value of its delegate provider, so that the value is only created once.
 */
public final class DoubleCheck<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();

    /**
     * Returns a provider that caches the value from the given delegate provider. If {@code delegate}
     * is already a {@link DoubleCheck}, it is returned directly.
     */
    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> wrap(P delegate) {
        // Rejects null delegates up front rather than on the first get().
        Preconditions.requireNonNull(delegate);
        // Wrapping a DoubleCheck again would only add a second lock and cache.
        if (delegate instanceof DoubleCheck) {

            return delegate;
        }
        return new DoubleCheck<>(delegate);
    }

    private volatile Provider<T> provider;

    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked") 
    @Override
    public T get() {
        // A single volatile read on the fast path. Once initialized, no lock is taken.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // provider.get() may have called get() reentrantly and stored an instance
                    // already. resolve accepts it only if it is the same object.
                    instance = resolve(instance, result);

                    /* The delegate is not needed anymore. */
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    /**
     * Used during initialization to check that the reentrant call to get() was allowed to proceed
     * (supporting circular dependencies), but with the right instance (to avoid breaking double-check
     * idiom).
     */
    public static Object resolve(Object o1, Object o2) {
        // Still UNINITIALIZED means no reentrant call stored a value.
        if (o1 != UNINITIALIZED && o1 != o2) { 
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + o1
                            + " & "
                            + o2
                            + ". This is likely due to a "
                            + "circular dependency.");
        }
        return o2;
    }
}
