// Stand-in for the MoPub Flurry mediation adapter's view binder (the adapter is not served): only the
// renderer stand-in takes it, and that renders nothing, so the wrapped binder is not kept.
package com.mopub.nativeads;

public class FlurryViewBinder {
    public static class Builder {
        public Builder(ViewBinder staticViewBinder) {
        }

        public FlurryViewBinder build() {
            return new FlurryViewBinder();
        }
    }
}
