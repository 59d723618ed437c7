// Stand-in for the Google advertising-id lookup (Play services on the device), not rebuilt here:
// the device offers no advertising id, so adId is always null.
package com.selnemex.device;

import android.content.Context;

public final class AdIdProvider {
    public String adId;

    public static AdIdProvider fetchInfo(Context context) {
        return new AdIdProvider();
    }
}
