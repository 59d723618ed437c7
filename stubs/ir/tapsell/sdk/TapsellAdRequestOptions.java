// Stand-in for the Tapsell ad network SDK (not rebuilt here): request options; the cache type is
// taken and dropped.
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {

    public TapsellAdRequestOptions(int cacheType) {
    }
}
