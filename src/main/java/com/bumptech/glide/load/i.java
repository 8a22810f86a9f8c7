/*
 * Holds option-to-value settings in an array map and serves as a cache Key: updateDiskCacheKey
 * feeds each entry, in the map's index order, to that option's own updater. Values are read back
 * with a fallback to the option's default, and equality and hash come from the map contents.
 */
package com.bumptech.glide.load;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

public final class i implements Key {
    private final SimpleArrayMap<h<?>, Object> b = new CachedHashCodeArrayMap<>();

    public <T> i a(h<T> option, T value) {
        b.put(option, value);
        return this;
    }

    public <T> T a(h<T> option) {
        // containsKey is checked rather than a null result, so an explicitly stored null wins over
        // the default.
        return b.containsKey(option) ? (T) b.get(option) : option.a();
    }

    public void a(i other) {
        // Copies every entry of other; options already set here take other's values.
        b.putAll(other.b);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int index = 0; index < b.size(); index++) {
            h<?> key = b.keyAt(index);
            Object value = b.valueAt(index);
            a(key, value, messageDigest);
        }
    }

    private static <T> void a(h<T> option, Object value,
                              MessageDigest messageDigest) {
        // The cast lets a value stored as Object reach the option's typed updater; entries added
        // through a(h, T) hold a value of the option's type.
        option.a((T) value, messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof i) {
            i other = (i) o;
            return b.equals(other.b);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return b.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + b + '}';
    }
}
