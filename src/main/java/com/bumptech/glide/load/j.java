/*
 * Decoder: one a tells whether a source is handled with these options, the other decodes it to a
 * sized Resource.
 */
package com.bumptech.glide.load;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

public interface j<T, Z> {

    boolean a(T source, i options) throws IOException;

    Resource<Z> a(T source, int width, int height, i options)
            throws IOException;
}
