/*
 * Wraps a provider so its value is created at most once and then reused, using double-checked
 * locking over a volatile field that starts at a private sentinel. After the first successful get,
 * the delegate is dropped and every later call returns the stored object.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T>, dagger.Lazy<T> {
    private static final Object UNINITIALIZED = new Object();
    private volatile Provider<T> delegate;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheckProvider(Provider<T> delegate2) {
        delegate = delegate2;
    }

    /**
     * If a value is already stored, a different new value means delegate.get re-entered get and
     * produced another object, so it throws; otherwise the new value is returned.
     */
    public static Object reentrantCheck(Object currentInstance, Object newInstance) {
        boolean z = false;
        if (currentInstance != UNINITIALIZED) {
            z = true;
        }
        if (!z || currentInstance == newInstance) {
            return newInstance;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
    }

    public static <P extends Provider<T>, T> Provider<T> create(P delegate2) {
        Preconditions.checkNotNull(delegate2);
        // A provider that is already this type is returned as is, so wrapping never nests.
        if (delegate2 instanceof DoubleCheckProvider) {
            return delegate2;
        }
        return new DoubleCheckProvider<>(delegate2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = instance;
        // Lock-free fast path; the volatile read makes a value stored by another thread visible
        // here.
        if (result != UNINITIALIZED) {
            return (T) result;
        }
        synchronized (this) {
            Object result2 = instance;
            if (result2 != UNINITIALIZED) {
                return (T) result2;
            }
            // The delegate runs under the lock. If it recursively called get and stored a value,
            // the check below throws when that value differs.
            Object result3 = delegate.get();
            reentrantCheck(instance, result3);
            instance = result3;
            // The delegate is released after its single use.
            delegate = null;
            return (T) result3;
        }
    }
}
