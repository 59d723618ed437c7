// Stand-in for ThinDownloadManager (not served here): the default retry policy.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
}
