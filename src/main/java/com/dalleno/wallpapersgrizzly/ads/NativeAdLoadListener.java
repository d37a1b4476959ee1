/*
 * Callbacks for the outcome of a native ad load, both defaulting to no-ops.
 */
package com.dalleno.wallpapersgrizzly.ads;

public interface NativeAdLoadListener {
  default void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {}

  default void onLoadFailed() {}
}
