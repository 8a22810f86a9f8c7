/*
 * Holds one banner's content as fixed values: an id, string resource ids for the long action
 * title, the short action title and the description, an image resource id and a click listener,
 * all set once by the constructor. BannerPagerAdapter reads them to fill a page and compares ids
 * to tell whether a banner is already the only one shown.
 */
package com.garvelin.cast.util.connectsdkhelper.ui;

import android.view.View;

class BannerItem {

    private final int id;
    private final int imageResource;
    /**
     * The adapter attaches this one listener to both action buttons, so either button runs the
     * same action.
     */
    private final View.OnClickListener clickListener;
    private final int longActionTitle;
    private final int shortActionTitle;
    private final int longDescription;

    public BannerItem(int id, int longActionTitle, int shortActionTitle, int longDescription, int imageResource, View.OnClickListener clickListener) {
        this.id = id;
        this.longActionTitle = longActionTitle;
        this.shortActionTitle = shortActionTitle;
        this.longDescription = longDescription;
        this.imageResource = imageResource;
        this.clickListener = clickListener;
    }

    public int getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getLongActionTitle() {
        return longActionTitle;
    }

    public int getLongDescription() {
        return longDescription;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getShortActionTitle() {
        return shortActionTitle;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "id=" + id +
                ", longDescription=" + longDescription +
                ", imageResource=" + imageResource +
                ", onClickListener=" + clickListener +
                ", longActionTitle=" + longActionTitle +
                ", shortActionTitle=" + shortActionTitle +
                '}';
    }
}
