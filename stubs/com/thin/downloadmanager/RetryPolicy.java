// Stand-in for ThinDownloadManager (not rebuilt here): a request's retry policy; the stand-in
// does not retry.
package com.thin.downloadmanager;

public interface RetryPolicy {
}
