// Stand-in for ThinDownloadManager (not rebuilt here): what to download and where to; its
// priority and retry policy are taken and dropped.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destination;
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri value) {
        destination = value;
        return this;
    }

    public DownloadRequest setPriority(Priority value) {
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy value) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 value) {
        listener = value;
        return this;
    }
}
