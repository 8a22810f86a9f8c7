/*
 * Holds a single layout resource id for a renderer to inflate.
 */
package com.garvelin.utils.ads;

class LayoutConfig {
    private final int layoutRes;

    public LayoutConfig(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
