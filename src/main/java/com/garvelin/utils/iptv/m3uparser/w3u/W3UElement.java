package com.garvelin.utils.iptv.m3uparser.w3u;

/**
 * A group or a station of a W3U list.
 */
interface W3UElement {
    void accept(W3UElementVisitor visitor);
}
