/*
 * Holds one station's name, url and optional image, filled by Gson from JSON fields of those
 * names, and dispatches itself to visitStation.
 */
package com.garvelin.utils.iptv.m3uparser.w3u;

@SuppressWarnings("unused")
class W3UStation implements W3UElement {

    private String name;
    private String url;
    private String image;

    String getName() {
        return name;
    }

    String getUrl() {
        return url;
    }

    String getImage() {
        return image;
    }

    @Override
    public void accept(W3UElementVisitor visitor) {
        visitor.visitStation(this);
    }

}
