/*
 * Offers a dialog where the user picks one of two durations. That many seconds are added to the
 * stored interval in AppPreferences, then InterNoClickActivity opens and the dialog closes.
 * onCreate loads the preferences and, for non-premium users with native ads enabled, requests a
 * native ad; showNativeAd places it into the layout, at once or later from onViewCreated. A tap
 * goes through onClick to startCountdown, which swaps the buttons for a progress bar. It then
 * either loads an interstitial whose adListener callbacks credit the time or restore the buttons,
 * or credits the time after a one-second delay. The AdHelper instance hears of pause and resume
 * and is reset on destroy.
 */
package com.dalleno.wallpapersgrizzly.extensions

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ViewUtils
import com.dalleno.wallpapersgrizzly.ads.AdHelper
import com.dalleno.wallpapersgrizzly.ads.NativeAdCallback
import com.dalleno.wallpapersgrizzly.ads.NativeAdLoadListener
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.ui.inter.InterNoClickActivity

class ConnectionTimeDialogFragment : DialogFragment(), View.OnClickListener {
    /**
     * Read by onAdShown when the interstitial path finishes; startCountdown sets it before
     * loading, so a 60-minute pick credits 3600 rather than this 5400 default.
     */
    private var selectedDurationSeconds = 5400

    /**
     * Set in onCreate; startCountdown and the adListener callbacks read it, so neither may run
     * before onCreate.
     */
    private lateinit var keyRepository: AppPreferences
    private var nativeAd: NativeAd? = null
    private val adManager = AdHelper(true)

    companion object {
        private val TAG = ConnectionTimeDialogFragment::class.java.simpleName

        fun getTag(): String = TAG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null root; the transparent window background leaves only the layout's
        // own drawing visible.
        val view: View = inflater.inflate(R.layout.dialog_conn_time, null)
        val window = dialog?.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the retained native ad and resets the helper so neither outlives the fragment.
        nativeAd?.destroy()
        adManager.reset()
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume forward the dialog's visibility to the ad helper.
        adManager.onVisibilityChanged(false, requireActivity())
    }

    override fun onResume() {
        super.onResume()
        adManager.onVisibilityChanged(true, requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(ViewIds.tvClose).setOnClickListener(this)

        requireView().findViewById<Button>(ViewIds.btnFirstOption)
            .setOnClickListener(this)
        requireView().findViewById<Button>(ViewIds.btnSecondOption)
            .setOnClickListener(this)

        // Replays a native ad that arrived from onCreate's load before the view existed, when
        // showNativeAd found no container.
        nativeAd?.let { showNativeAd(it) }
    }

    private fun startCountdown(seconds: Int) {
        // Stored first so that onAdShown credits this choice and not an earlier one.
        selectedDurationSeconds = seconds
        requireView().findViewById<LinearLayout>(ViewIds.llButtons)
            .visibility = View.INVISIBLE
        requireView().findViewById<ProgressBar>(ViewIds.pb)
            .visibility = View.VISIBLE
        // The interval is credited in one of two places: here after one second, or in onAdShown
        // once the ad flow reports back.
        if (!keyRepository.isPremium && keyRepository.isInterEnabled) {

            adManager.loadInterstitialAd(requireActivity(), adListener)
        } else {
            // Looper.myLooper()!! needs the calling thread to have a Looper; onClick runs on the
            // main thread, which has one.
            val handler = Handler(Looper.myLooper()!!)
            handler.postDelayed(
                {
                    // If the fragment has detached during the 1000 ms delay, nothing is credited
                    // and there is nothing to dismiss.
                    context?.let {
                        // Example: after a tap on btn60mins a stored value of 1800 becomes 5400.
                        keyRepository.intervalSeconds += seconds
                        startActivity(
                            InterNoClickActivity.Companion.createIntent(
                                it, "fast_closer"
                            ),
                        )
                        dismiss()
                    }
                },
                1000,
            )
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Any clicked view whose id is neither of these two dismisses the dialog.
            R.id.btn60mins -> startCountdown(3600)
            R.id.btn90mins -> startCountdown(5400)
            else -> dismiss()
        }
    }

    fun showNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        // Null while the view does not exist yet; the ad then stays in nativeAd until
        // onViewCreated calls this again.
        val adContainer: RelativeLayout? =
            view?.findViewById(ViewIds.rlAd)
        if (adContainer != null) {
            AdHelper.inflateNativeAd(
                layoutInflater,
                nativeAd,
                adContainer,
                2,
            )
            // When the preferences report the native ad as ready, the container is hidden right
            // after inflation.
            if (keyRepository.isNativeReady) {
                val layNative =
                    requireView().findViewById<RelativeLayout>(ViewIds.rlAd)
                ViewUtils.setVisible(layNative, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
        keyRepository = (requireContext().applicationContext as Delegate).getKeyRepository()
        // The ad is handed to showNativeAd, which keeps it until the view exists
        if (!keyRepository.isPremium && keyRepository.isNativeEnabled) {
            adManager.loadNativeAd(requireContext(), object : NativeAdLoadListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) = showNativeAd(nativeAd)
            })
        }
    }

    /**
     * Callbacks for the interstitial load started in startCountdown; they call requireView and
     * requireContext, so they expect the fragment to still be attached with a view when they fire.
     */
    private var adListener: NativeAdCallback =
        object : NativeAdCallback {
            override fun onAdClosed() {
                super.onAdClosed()
                // Shows R.string.err and reverses startCountdown's visibility change, so the
                // buttons can be tapped again.
                AppUtils.showToast(
                    this@ConnectionTimeDialogFragment.requireContext(),
                    R.string.err
                )
                requireView().findViewById<LinearLayout>(
                    ViewIds.llButtons
                ).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(
                    ViewIds.pb
                ).visibility =
                    View.GONE
            }

            override fun onAdShown() {
                super.onAdShown()
                // Credits the duration stored by startCountdown, for example 5400 after a tap on
                // btn90mins.
                keyRepository.intervalSeconds += selectedDurationSeconds
                if (keyRepository.isInterReady) {
                    val handler = Handler(Looper.myLooper()!!)
                    // postDelayed lets the current callback return before the activity starts; the
                    // context check skips both steps if the fragment has detached in the 50 ms.
                    handler.postDelayed(
                        {
                            context?.let {
                                startActivity(
                                    InterNoClickActivity.Companion.createIntent(
                                        it,
                                        "proxy"
                                    ),
                                )
                                dismiss()
                            }
                        },
                        50,
                    )
                } else {
                    // Without the ready flag the time is still credited, but no activity is
                    // started.
                    dismiss()
                }
            }
        }
}
