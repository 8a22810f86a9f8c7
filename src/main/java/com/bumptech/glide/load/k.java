package com.bumptech.glide.load;

import unnamed.Resource;

/**
 * Extends d over Resource<T>. Its a maps an i to a c.
 */
public interface k<T> extends d<Resource<T>> {
    c a(i options);

}
