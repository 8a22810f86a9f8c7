// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: a subtitle track (URL, label, language, MIME type) built with a Builder.
package com.connectsdk.core;

import android.net.Uri;

public class SubtitleInfo {
    private final String url;
    private final String label;
    private final String language;
    private final String mimeType;

    private SubtitleInfo(Builder builder) {
        url = builder.url;
        label = builder.label;
        language = builder.language;
        mimeType = builder.mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getLanguage() {
        return language;
    }

    /** The last path segment of the URL. */
    public String getFileName() {
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }

    public static class Builder {
        private final String url;
        private String label;
        private String language;
        private String mimeType;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public SubtitleInfo build() {
            return new SubtitleInfo(this);
        }
    }
}
