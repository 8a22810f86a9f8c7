package com.garvelin.utils.iptv.m3uparser.w3u;

import java.util.List;

/**
 * A named group of a W3U list, with nested groups and stations. Gson assigns the fields.
 */
@SuppressWarnings("unused")
class W3UGroup implements W3UElement {

    private String name;
    private List<W3UGroup> groups;
    private List<W3UStation> stations;

    String getName() {
        return name;
    }

    /**
     * Visits this group, then its nested groups and its stations, then leaves it.
     */
    @Override
    public void accept(W3UElementVisitor visitor) {
        visitor.visitGroup(this);
        for (W3UElement element : W3UPlaylist.join(groups, stations)) {
            if (element != null) {
                element.accept(visitor);
            }
        }
        visitor.exitGroup();
    }
}
