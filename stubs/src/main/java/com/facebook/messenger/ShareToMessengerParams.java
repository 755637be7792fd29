package com.facebook.messenger;

import android.net.Uri;

/**
 * Stand-in for the Messenger SDK's share params: the image uri and its mime type.
 */
public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Builder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    /**
     * Has no metadata or external-uri setters, which the SDK's builder has.
     */
    public static class Builder {
        private final Uri uri;
        private final String mimeType;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(this);
        }
    }
}
