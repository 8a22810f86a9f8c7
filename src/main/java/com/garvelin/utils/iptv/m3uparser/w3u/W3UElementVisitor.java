package com.garvelin.utils.iptv.m3uparser.w3u;

/**
 * Walks the elements of a W3U list. A group is entered with visitGroup, its elements follow, and
 * exitGroup closes it.
 */
interface W3UElementVisitor {
    void visitGroup(W3UGroup group);

    void exitGroup();

    void visitStation(W3UStation station);
}
