// Stand-in for the Tapsell ad network SDK (not rebuilt here): request options (the cache type).
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
    final int cacheType;

    public TapsellAdRequestOptions(int cacheType) {
        this.cacheType = cacheType;
    }
}
