// Stand-in for Google Mobile Ads: the test switch deciding whether loads fill, and the delivery of results.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class MobileAdsStandIn {
    private static volatile boolean fill;

    private MobileAdsStandIn() {}

    /** Tests turn filling on; by default every load answers "no fill". */
    public static void setFill(boolean fill) {
        MobileAdsStandIn.fill = fill;
    }

    public static boolean isFill() {
        return fill;
    }

    /** Load results arrive on the main looper. */
    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    /**
     * 3 equals the SDK's AdRequest.ERROR_CODE_NO_FILL.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }
}
