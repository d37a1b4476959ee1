package com.dalleno.wallpapersgrizzly.ads;

/**
 * Lifecycle hooks with empty defaults, so implementers override only the ones they need.
 */
public interface NativeAdCallback {
  default void onStart() {}

  default void onResume2() {}

  default void onPause2() {}

  default void onDestroy2() {}
}
