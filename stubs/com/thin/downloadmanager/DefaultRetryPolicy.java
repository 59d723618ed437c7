// Stand-in for ThinDownloadManager (not rebuilt here): the default retry policy.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
}
