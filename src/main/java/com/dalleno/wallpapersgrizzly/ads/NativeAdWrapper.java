/*
 * Pairs a native ad with a view counter and its load-order index, giving value-style equality,
 * hashing and text form over all three fields.
 */
package com.dalleno.wallpapersgrizzly.ads;

import java.util.Objects;

public final class NativeAdWrapper {
  /**
   * Changed through setCountView. NativeAdManager.releaseAd decrements it and frees the ad once it
   * reaches 0.
   */
  private int countView;
  private com.google.android.gms.ads.nativead.NativeAd nativeAd;
  private int index;

  public NativeAdWrapper(
      int countView, com.google.android.gms.ads.nativead.NativeAd nativeAd, int index) {
    this.countView = countView;
    this.nativeAd = nativeAd;
    this.index = index;
  }

  public final int getCountView() {
    return countView;
  }

  public final com.google.android.gms.ads.nativead.NativeAd getNativeAd() {
    return nativeAd;
  }

  public final int getIndex() {
    return index;
  }

  public final void setCountView(int countView) {
    this.countView = countView;
  }


  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    return other instanceof NativeAdWrapper
        && countView == ((NativeAdWrapper) other).countView
        && Objects.equals(nativeAd, ((NativeAdWrapper) other).nativeAd)
        && index == ((NativeAdWrapper) other).index;
  }

  /**
   * Combines the fields as (countView*31 + ad hash)*31 + index: countView 1, a null ad and index 2
   * give 963. countView is mutable, so the hash changes after setCountView.
   */
  @Override
  public int hashCode() {
    int hashCode = countView;
    hashCode *= 31;
    hashCode = hashCode + (nativeAd != null ? nativeAd.hashCode() : 0);
    hashCode *= 31;
    hashCode += index;
    return hashCode;
  }

  @Override
  public String toString() {
    return "NativeAdWrapper(countView="
        + countView
        + ", nativeAd="
        + nativeAd
        + ", index="
        + index
        + ")";
  }
}
