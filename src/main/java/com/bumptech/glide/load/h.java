/*
 * Describes one named option: a string key, a default value, and an updater that writes the
 * option's value into a MessageDigest for cache keys. Identity is by key alone, so two instances
 * with the same key but different defaults are equal. Instances come only from the static a
 * factories, and those given no updater share the empty one in e, so their values never change a
 * digest.
 */
package com.bumptech.glide.load;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class h<T> {
    private final T a;

    private final String c;

    /**
     * Callback that mixes the key bytes and a value into the digest.
     */
    public interface b<T> {
        void a(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    public T a() {
        return a;
    }

    public void a(T val, MessageDigest messageDigest) {
        b.a(c(), val, messageDigest);
    }

    private final b<T> b;
    /**
     * Key bytes, filled lazily by c(); volatile so a thread that reads a non-null reference also
     * sees the finished array.
     */
    private volatile byte[] d;

    private static final b<Object> e = new b<Object>() {
        @Override
        public void a(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };

    private h(String key, T value, b<T> updater) {
        Preconditions.checkNotNull(key);
        this.c = key;
        this.a = value;
        Preconditions.checkNotNull(updater);
        this.b = updater;
    }

    public static <T> h<T> a(String key) {
        return new h<>(key, null, b());
    }

    public static <T> h<T> a(String key, T defaultValue) {
        return new h<>(key, defaultValue, b());
    }

    public static <T> h<T> a(
            String key, T defaultValue, b<T> updater) {
        return new h<>(key, defaultValue, updater);
    }

    /**
     * The cast ties the shared updater e to any T; e never reads its value.
     */
    private static <T> b<T> b() {
        return (b<T>) e;
    }

    private byte[] c() {
        // Two threads may both see null and encode the key; each gets equal bytes, so either write
        // leaves the same content.
        if (d == null) {
            d = c.getBytes(Key.CHARSET);
        }
        return d;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof h) {
            h<?> other = (h<?>) o;
            return c.equals(other.c);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return c.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + c + '\'' + '}';
    }
}
