/*
 * Encoder of Resource values that also picks an EncodeStrategy from the options.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

public interface k<T> extends Encoder<Resource<T>> {
    EncodeStrategy a(i options);

}
