// Stand-in for ThinDownloadManager (not served here): what to download and where to.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destination;
    Priority priority;
    RetryPolicy retryPolicy;
    DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri value) {
        destination = value;
        return this;
    }

    public DownloadRequest setPriority(Priority value) {
        priority = value;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy value) {
        retryPolicy = value;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 value) {
        listener = value;
        return this;
    }
}
