/*
 * Loads Google Mobile Ads interstitial and native ads, falling back through three ad unit ids per
 * format, and renders native ads into a container. For interstitials, loadInterstitialAd starts
 * fetchInterstitial at the last id. A loaded ad is shown at once if ads are enabled and the app is
 * in the foreground; otherwise showPending is set and onVisibilityChanged resumes the show later.
 * For native ads, loadNativeAd drives fetchNative with loaders cached per id, and results go to
 * nativeCallback. The state strings and the adsEnabled, isForeground and showPending flags are
 * shared across all these paths, and reset clears the ad, callbacks, states and loaders.
 */
package com.dalleno.wallpapersgrizzly.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.dalleno.wallpapersgrizzly.R

/**
 * adsEnabled starts from the constructor argument, which is false by default. A new helper
 * therefore reports onAdsDisabled instead of showing, until showWhenEnabled or the adsEnabled
 * setter turns ads on.
 */
class AdHelper(enabled: Boolean = false) {

    private var interstitialAd: InterstitialAd? = null

    private val adRequest = AdRequest.Builder().build()

    private var callback: NativeAdCallback? = null

    /**
     * Reads and writes the same private slot that loadInterstitialAd sets and reset clears, so a
     * caller can swap the receiver of onAdClosed, onAdShown and onStart after a load has started.
     */
    var listener: NativeAdCallback?
        get() = callback
         set(value) {
            callback = value
        }

    /////////////////// NATIVES
    // One loader slot per native ad unit id
    private val nativeLoaders = arrayListOf<AdLoader?>(null, null, null)

    var nativeCallback: NativeAdLoadListener? = null
        private set

    /**
     * Takes one of three strings. It is loading while a fetch is in flight and loaded once an
     * interstitial arrived. It is failure at start, after reset, after the last fallback id
     * failed, and after the ad was dismissed or failed to show. onVisibilityChanged and
     * showWhenEnabled branch on these exact values.
     */
    var interstitialState = "failure"
        private set

    var nativeState = "failure"
        private set

    /**
     * True only while an ad object is held; onAdShowedFullScreenContent clears it.
     */
    val isInterstitialLoaded: Boolean
        get() {
            if (interstitialAd != null) {
                return true
            }
            return false
        }

    var adsEnabled = enabled

    /**
     * showPending records that a show came due while the app was in the background. isForeground
     * starts true, so a load that finishes before any visibility report shows at once.
     */
    private var showPending = false
    private var isForeground = true

    /**
     * Drops every cached native loader so the next fetchNative builds fresh ones; adsEnabled,
     * showPending and isForeground are left as they are.
     */
    fun reset() {
        callback = null
        nativeCallback = null
        interstitialAd = null
        interstitialState = "failure"
        nativeState = "failure"

        for (i in 0 until nativeLoaders.size) {
            nativeLoaders[i] = null
        }
    }

    fun loadInterstitialAd(activity: Activity, adCallback: NativeAdCallback? = null) {
        Log.d(TAG, "initInterAd")
        val interstitialIds = arrayOf(
            R.string.ad_inter_all, R.string.ad_inter_all2, R.string.ad_inter_all3
        )
        // A null argument keeps the previously set callback rather than clearing it.
        if (adCallback != null) {
            callback = adCallback
        }
        // Starting at index 2 means ids are tried in the order ad_inter_all3, ad_inter_all2,
        // ad_inter_all.
        fetchInterstitial(activity, 2, interstitialIds)
    }

    fun loadNativeAd(context: Context, nativeAdCallback: NativeAdLoadListener?) {
        // Assigned before fetching, and the loaders' listeners read this field only when they
        // fire, so the newest listener gets the result even from a reused loader.
        nativeCallback = nativeAdCallback
        val nativeIds = arrayOf(
            R.string.ad_native_all, R.string.ad_native_all2, R.string.ad_native_all3
        )
        fetchNative(context, 2, nativeIds)
    }

    // On failure, retries with the ad unit id at the next lower index
    private fun fetchInterstitial(activity: Activity, index: Int, ids: Array<Int>) {
        Log.d(TAG, "initInterAd $index")
        val adId = activity.getString(ids[index])
        interstitialState = "loading"

        InterstitialAd.load(activity, adId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.d("adhelper", "onInterFailed")
                // Example: a failure at index 2 recurses to 1, then to 0. Only a failure at 0 ends
                // the chain, sets failure and calls showAdIfReady, so the caller still gets a
                // callback.
                if (index > 0) {
                    fetchInterstitial(activity, index - 1, ids)
                } else {
                    interstitialAd = null
                    interstitialState = "failure"
                    showAdIfReady()
                }
            }

            override fun onAdLoaded(loadedAd: InterstitialAd) {
                super.onAdLoaded(loadedAd)
                Log.d("adhelper", "onInterLoaded")
                interstitialAd = loadedAd
                // The content callback is attached before the state becomes loaded and a show is
                // attempted, so show and dismissal events reach the listener.
                loadedAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        interstitialState = "failure"
                        listener?.onAdClosed()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        interstitialState = "failure"
                        listener?.onAdClosed()
                    }

                    override fun onAdShowedFullScreenContent() {
                        interstitialAd = null
                        // Showing one ad turns ads off, so later loads report onAdsDisabled until
                        // showWhenEnabled enables them again.
                        adsEnabled = false
                        listener?.onAdShown()
                    }
                })
                interstitialState = "loaded"
                // A load ends in a show attempt: the ad is displayed on arrival if ads are enabled
                // and the app is in the foreground, otherwise it is deferred through showPending.
                showInterstitial(activity)
            }
        })
    }

    // On failure, retries with the ad unit id at the next lower index
    private fun fetchNative(context: Context, index: Int, ids: Array<Int>) {
        Log.d(TAG, "initLoader $index")
        val adId = context.getString(ids[index])
        nativeState = "loading"
        // A loader built for an index is reused on later calls and keeps the context, listeners
        // and options from its first build; only loadAd runs again.
        if (nativeLoaders[index] == null) {
            val builder = AdLoader.Builder(context, adId)
            builder.forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    Log.d("adhelper", "onNativeLoaded")
                    nativeState = "loaded"
                    nativeCallback?.onNativeAdLoaded(nativeAd)
                }
            })
            builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("adhelper", "onNativeFailed")
                    if (index > 0) {
                        fetchNative(context, index - 1, ids)
                    } else {
                        nativeState = "failure"
                        nativeCallback?.onLoadFailed()
                    }
                }
            })
            val nativeAdOptions =
                NativeAdOptions.Builder()
                    .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).setAdChoicesPlacement(1).setMediaAspectRatio(2).build()
            builder.withNativeAdOptions(nativeAdOptions)
            nativeLoaders[index] = builder.build()
        }
        nativeLoaders[index]!!.loadAd(adRequest)
    }

    /**
     * Runs when every interstitial id failed. In the foreground it sends onAdClosed so the caller
     * carries on as if an ad had finished; in the background it defers that through showPending.
     * onStart is sent in both enabled cases.
     */
    private fun showAdIfReady() {
        if (adsEnabled) {
            if (isForeground) {
                showPending = false
                callback?.onAdClosed()
            } else {
                showPending = true
            }
            callback?.onStart()
        } else {
            callback?.onAdsDisabled()
        }
    }

    private fun showInterstitial(activity: Activity) {
        if (adsEnabled) {
            if (isForeground) {
                showPending = false
                interstitialAd?.show(activity)
            } else {
                showPending = true
            }
        } else {
            callback?.onAdsDisabled()
        }
    }

    /**
     * Resumes a deferred show on return to the foreground: with state loaded the held ad is shown,
     * and with failure the no-ad path runs. While loading nothing happens here, because the load
     * callback will call showInterstitial or showAdIfReady itself.
     */
    fun onVisibilityChanged(visible: Boolean, activity: Activity) {
        isForeground = visible
        if (visible && adsEnabled && showPending) {
            if (interstitialState == "loaded") {
                showInterstitial(activity)
            } else if (interstitialState == "failure") {
                showAdIfReady()
            }
        }
    }

    /**
     * Returns true only if an ad was ready and a show was attempted. False means nothing is loaded
     * yet; since adsEnabled is now true, a load still in flight will show when it arrives.
     */
    fun showWhenEnabled(activity: Activity): Boolean {
        adsEnabled = true
        if (interstitialState == "loaded") {
            showInterstitial(activity)
            return true
        }
        return false
    }

    companion object NativeAdInflater {

        private val TAG = "a"

        fun inflateNativeAd(
            layoutInflater: LayoutInflater,
            nativeAd: NativeAd,
            adFrame: ViewGroup,
            layoutType: Int = 1
        ) {
            // layoutType 2 selects the list layout and 3 the small one; any other value, including
            // the default 1, gives the main layout.
            val layout = if (layoutType == 2) {
                R.layout.layout_ad_list
            } else if (layoutType == 3) {
                R.layout.layout_ad_small
            } else {
                R.layout.layout_ad_main
            }
            // The root of each layout must be a NativeAdView or this cast throws.
            val adView = layoutInflater.inflate(layout, null) as NativeAdView
            // The small layout is treated as having no media view, so media registration and
            // filling are skipped for type 3.
            if (layoutType != 3) {
                val mediaView: MediaView = adView.findViewById(R.id.media)
                adView.setMediaView(mediaView)
            }
            adView.setHeadlineView(adView.findViewById(R.id.title))
            adView.setBodyView(adView.findViewById(R.id.text))
            adView.setCallToActionView(adView.findViewById(R.id.cta))
            adView.setIconView(adView.findViewById(R.id.icon))
            (adView.getHeadlineView() as TextView).setText(nativeAd.getHeadline())

            if (nativeAd.getBody() == null) {
                // INVISIBLE keeps the space; GONE further down collapses it.
                adView.getBodyView().setVisibility(View.INVISIBLE)
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE)
                (adView.getBodyView() as TextView).setText(nativeAd.getBody())
            }
            if (layoutType != 3) {
                if (nativeAd.getMediaContent() == null) {
                    adView.getMediaView().setVisibility(View.GONE)
                } else {
                    adView.getMediaView().setVisibility(View.VISIBLE)
                    adView.getMediaView().setMediaContent(nativeAd.getMediaContent())
                }
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE)
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE)
                (adView.getCallToActionView() as TextView).setText(nativeAd.getCallToAction())
            }
            // A present icon is set on every layout; without one the icon view is gone.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE)
            } else {
                (adView.getIconView() as ImageView).setImageDrawable(nativeAd.getIcon().getDrawable())
                adView.getIconView().setVisibility(View.VISIBLE)
            }
            // Called only after every asset view is registered and filled. The frame's old content
            // is then removed, so the frame holds just this ad view.
            adView.setNativeAd(nativeAd)
            adFrame.removeAllViews()
            adFrame.addView(adView)
        }
    }
}
