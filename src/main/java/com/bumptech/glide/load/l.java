/*
 * Transforms a Resource to a target output size and is itself a Key.
 */
package com.bumptech.glide.load;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface l<T> extends Key {

    Resource<T> a(Context context, Resource<T> resource, int outWidth, int outHeight);

}
