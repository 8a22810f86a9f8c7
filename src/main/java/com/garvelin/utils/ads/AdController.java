/*
 * Declares the contract an ad loader implements: configuration, loading by unit id, disposal and
 * unit id lookup.
 */
package com.garvelin.utils.ads;

import android.content.Context;

public interface AdController {

    public void dispose();
    public void configure(Context context, boolean onlyCreate, boolean prod, boolean debug);
    public void loadAd(Context context, String id, AdController helper, Boolean insterstial);
    public String getAdUnitId();


}
