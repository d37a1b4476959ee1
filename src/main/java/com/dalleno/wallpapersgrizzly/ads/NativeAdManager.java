/*
 * Keeps a list of loaded native ads, asks AdHelper for more when allowed, and frees ads once
 * callers release them. getNextAd may trigger a load and returns the newest listed ad.
 * onNativeAdLoaded appends each arriving ad with a rising index and tells the listener, and
 * releaseAd drops older unused ads. Premium status or a disabled native flag stops loading, makes
 * peekLastAd return null and sends onAdUnavailable.
 */
package com.dalleno.wallpapersgrizzly.ads;

import android.content.Context;
import android.util.Log;

import com.dalleno.wallpapersgrizzly.data.AppPreferences;

import java.util.ArrayList;

/**
 * Manager to simplify the work with native ads.
 *
 * @param keyRepository repository with {@link AppPreferences}.
 * @param context Context
 * @param listener AdListener to listen to loading events.
 */
public final class NativeAdManager implements NativeAdLoadListener {
  private final AppPreferences keyRepository;
  private final Context context;
  private AdListener listener;
  /**
   * Index handed to the next loaded ad. destroy does not reset it, so indices keep rising across
   * reloads.
   */
  private int nextIndex;
  private ArrayList<NativeAdWrapper> adWrappers;
  private final AdHelper adHelper;

  public NativeAdManager(
      AppPreferences keyRepository, Context context, AdListener listener) {
    this.keyRepository = keyRepository;
    this.context = context;
    this.listener = listener;
    this.adHelper = new AdHelper(false);
    this.adWrappers = new ArrayList<>();
  }

  private NativeAdWrapper peekLastAd() {
    if (keyRepository.isPremium() || !keyRepository.isNativeEnabled()) {
      return null;
    }

    if (adWrappers.isEmpty()) {
      return null;
    }
    return adWrappers.get(adWrappers.size() - 1);
  }

  /**
   * Unlike peekLastAd, this ignores the premium and native flags.
   */
  public final boolean hasAds() {
    return !adWrappers.isEmpty();
  }

  public final void destroy() {
    adHelper.reset();

    for (NativeAdWrapper wrapper : adWrappers) {
      wrapper.getNativeAd().destroy();
    }

    adWrappers.clear();
  }

  /**
   * Decrements the view count, then destroys and removes the ad only when another ad remains, the
   * count reaches 0 and the ad is not the newest. With nextIndex 3, an ad at index 1 can go, but
   * the one at index 2 stays.
   */
  public final void releaseAd(NativeAdWrapper wrapper) {
    if (wrapper != null) {
      wrapper.setCountView(wrapper.getCountView() - 1);
      if (adWrappers.size() > 1 && wrapper.getCountView() == 0 && wrapper.getIndex() < nextIndex - 1) {
        wrapper.getNativeAd().destroy();
        adWrappers.remove(wrapper);
      }
    }
  }

  /**
   * A load starts only when tryLoading is set and no load is in progress. The result is whatever
   * is last in the list at return time, or null.
   */
  public final NativeAdWrapper getNextAd(boolean tryLoading) {
    if (!keyRepository.isPremium() && keyRepository.isNativeEnabled()) {

      if (!"loading".equals(adHelper.getNativeState()) && tryLoading) {
        adHelper.loadNativeAd(context, this);
      }
    } else if (listener != null) {
      listener.onAdUnavailable();
    }

    return peekLastAd();
  }

  @Override
  public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
    Log.d("Loaded ads", "onNativeLoaded");
    NativeAdWrapper wrapper = new NativeAdWrapper(0, nativeAd, nextIndex++);
    adWrappers.add(wrapper);
    if (listener != null) {
      listener.onAdLoaded(wrapper);
    }
  }

  @Override
  public void onLoadFailed() {
    if (listener != null) {
      listener.onAdUnavailable();
    }
  }

  public final void setListener(AdListener listener) {
    this.listener = listener;
  }

  public interface AdListener {
    void onAdLoaded(NativeAdWrapper adWrapper);
    void onAdUnavailable();
  }
}
