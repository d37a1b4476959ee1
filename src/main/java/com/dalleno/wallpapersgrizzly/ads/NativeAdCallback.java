package com.dalleno.wallpapersgrizzly.ads;

/**
 * Ad event hooks with empty defaults, so implementers override only the ones they need.
 */
public interface NativeAdCallback {
  default void onStart() {}

  default void onAdShown() {}

  default void onAdClosed() {}

  default void onAdsDisabled() {}
}
