/*
 * Declares two public int constants; playercorefactory is assigned in the static initializer.
 */
package com.garvelin.android.utils;

public final class RawResources {
    public static final int changelog = 2131755009;
    public static final int playercorefactory;

    static {
        playercorefactory = 2131755010;
    }
}
