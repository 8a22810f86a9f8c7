package com.gardelia.video.castitall.iptv;

import com.mopub.nativeads.MoPubRecyclerAdapter;

/**
 * Receives row clicks and menu actions from PlaylistAdapter.
 */
public interface PlaylistItemListener {
    public void onItemRemove(IptvItem item);
    public void onItemRename(IptvItem item);

    /**
     * May return null, in which case positions are used unmapped.
     */
    public MoPubRecyclerAdapter getAdapter();
    public void onItemClick(IptvItem item);
}
