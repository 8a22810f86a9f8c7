/*
 * Callbacks that PlaylistAdapter rows send for taps and menu actions, plus the ad adapter used to
 * map positions.
 */
package com.gardelia.video.castitall.iptv;

import com.gardelia.video.castitall.db.NamedId;
import com.mopub.nativeads.MoPubRecyclerAdapter;

public interface PlaylistItemListener {
    public void onItemRemove(NamedId item);
    public void onItemRename(NamedId item);

    public MoPubRecyclerAdapter getAdapter();
    public void onItemClick(NamedId item);
}
