/*
 * Shows the congratulations screen after a save: it counts the save, places the message fragment
 * in the container, and starts the interstitial and native ad loads at the same time. Each load
 * sets its own flag when it finishes, fails or is disabled. tryShowContent makes the container
 * visible only once both flags are set. The state field then drives back presses, from the message
 * page to the native ad page and then to closing.
 */
package com.dalleno.wallpapersgrizzly.ui.congratulations

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ads.AdHelper
import com.dalleno.wallpapersgrizzly.ads.NativeAdCallback
import com.dalleno.wallpapersgrizzly.ads.NativeAdLoadListener
import com.dalleno.wallpapersgrizzly.base.BaseActivity
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.ui.inter.InterNoClickActivity

class CongratulationsActivity : BaseActivity(R.layout.activity_congratulations) {

    /**
     * One helper per screen: it is reset in onDestroy and told about visibility in onResume and
     * onPause.
     */
    private val adManager = AdHelper(false)

    /**
     * Both flags start false and are only ever set to true, and tryShowContent needs both of them.
     */
    private var interstitialDone = false
    private var nativeAdReady = false
    /**
     * Set by the native load callback and read by CongratulationsAdFragment when it is created; it
     * is destroyed along with the activity.
     */
    var nativeAd: NativeAd? = null

    // 0 = waiting for ads, 1 = container shown
    private var state = 0

    private lateinit var keyRepository: AppPreferences

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Assumes the application object is a Delegate; the cast throws otherwise.
        keyRepository = (applicationContext as Delegate).keyRepository

        // Incremented on the first onCreate only, so a recreated activity does not count the same
        // save again.
        if (savedInstanceState == null) keyRepository.imageCount += 1

        // Runs on every onCreate, so after recreation the message fragment replaces whatever
        // fragment was restored.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container, CongratulationsFragment()
            )
            .commit()

        loadAds()
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.reset()
        nativeAd?.destroy()
    }

    override fun onResume() {
        super.onResume()
        adManager.onVisibilityChanged(true, this)
    }

    override fun onPause() {
        super.onPause()
        adManager.onVisibilityChanged(false, this)
    }

    /**
     * A disabled ad type sets its flag directly, so it never holds up the other one.
     */
    private fun loadAds() {
        if (keyRepository.isInterEnabled) {
            adManager.loadInterstitialAd(this, object : NativeAdCallback {
                override fun onAdShown() {
                    super.onAdShown()
                    // Only when isInterReady is set, a further screen tagged "congratulations" is
                    // started 50 ms after the interstitial appears.
                    if (keyRepository.isInterReady) {
                        Handler(Looper.myLooper()!!).postDelayed({
                            startActivity(InterNoClickActivity.Companion.createIntent(this@CongratulationsActivity, "congratulations"))
                        }, 50)
                    }
                }

                // onStart and onAdsDisabled both end the wait for the interstitial in the same
                // way.
                override fun onStart() {
                    interstitialDone = true
                    tryShowContent()
                }

                override fun onAdsDisabled() {
                    interstitialDone = true
                    tryShowContent()
                }
            })
        } else {
            interstitialDone = true
        }

        if (keyRepository.isNativeEnabled) {
            adManager.loadNativeAd(this, object : NativeAdLoadListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    nativeAdReady = true
                    this@CongratulationsActivity.nativeAd = nativeAd
                    tryShowContent()
                }

                // A failed load still counts as finished, so the screen does not stay hidden;
                // nativeAd stays null and showAdFragment will then finish the activity instead.
                override fun onLoadFailed() {
                    nativeAdReady = true
                    tryShowContent()
                }
            })
        } else {
            nativeAdReady = true
        }

        // Covers the case where both ad types are disabled and no callback will come; while any
        // load is pending it does nothing.
        tryShowContent()
    }

    // Shows the content once both ad loads have finished
    private fun tryShowContent() {
        if (interstitialDone && nativeAdReady) {
            adManager.showWhenEnabled(this)
            showContainer()
        }
    }

    /**
     * Reached from the Continue button and from back in state 1.
     */
    fun showAdFragment() {
        if (nativeAd != null) {
            // 2 = ad page shown: back then closes the screen
            state = 2
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container, CongratulationsAdFragment()
                )
                .commit()
        } else {
            finish()
        }
    }

    fun showContainer() {
        state = 1
        findViewById<FrameLayout>(ViewIds.container).visibility = View.VISIBLE
    }

    /**
     * In state 0 back is ignored, so the screen cannot be left before both loads finish; for
     * example, back in state 1 opens the ad page (state 2), and a second back finishes.
     */
    override fun onBackPressed() {
        if (state == 1) {
            showAdFragment()
        } else if (state == 2) {
            finish()
        }
    }

}
