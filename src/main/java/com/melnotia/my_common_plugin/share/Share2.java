/*
 * Builds a fixed text share with a Builder, then sends it as an ACTION_SEND intent inside the
 * system chooser, started from the builder's activity.
 */
package com.melnotia.my_common_plugin.share;

import android.app.Activity;
import android.content.Intent;

/** Shares text through the system's send chooser. */
public class Share2 {
    private final Activity activity;
    private final String contentType;
    private final String text;
    private final String title;

    /**
     * Copies the builder's fields, so setter calls made after build do not change this share.
     */
    private Share2(Builder b) {
        activity = b.activity;
        contentType = b.contentType;
        text = b.text;
        title = b.title;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, title));
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Used unless setContentType replaces it.
         */
        private String contentType = "text/plain";
        private String text;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Each setter returns the builder so that calls chain, as in new
         * Builder(a).setTextContent(t).setTitle(s).build().
         */
        public Builder setContentType(String type) {
            contentType = type;
            return this;
        }

        public Builder setTextContent(String content) {
            text = content;
            return this;
        }

        public Builder setTitle(String t) {
            title = t;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
