// Stand-in for MoPub's MediaViewBinder (mopub-sdk-native-video is not served): only the renderer
// stand-in takes it, and that renders nothing, so the ids are not kept.
package com.mopub.nativeads;

public class MediaViewBinder {
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder();
        }
    }
}
