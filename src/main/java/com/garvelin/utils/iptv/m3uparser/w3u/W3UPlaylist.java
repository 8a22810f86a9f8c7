package com.garvelin.utils.iptv.m3uparser.w3u;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of a W3U (JSON) list: its groups and its stations. Gson assigns the fields.
 */
@SuppressWarnings("unused")
class W3UPlaylist {

    private List<W3UGroup> groups;
    private List<W3UStation> stations;

    /**
     * The groups first, then the stations.
     */
    List<W3UElement> getElements() {
        return join(groups, stations);
    }

    /**
     * Either list may be missing from the JSON and is then left out.
     */
    static List<W3UElement> join(List<W3UGroup> groups, List<W3UStation> stations) {
        List<W3UElement> elements = new ArrayList<>();
        if (groups != null) {
            elements.addAll(groups);
        }
        if (stations != null) {
            elements.addAll(stations);
        }
        return elements;
    }
}
