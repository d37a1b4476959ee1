/*
 * Shows the native ad loaded by CongratulationsActivity, with a close icon that finishes the whole
 * activity. It takes the ad from the activity in onCreate and binds it into the ad container
 * through AdHelper.inflateNativeAd once the view exists.
 */
package com.dalleno.wallpapersgrizzly.ui.congratulations

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.nativead.NativeAd
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.hide
import com.dalleno.wallpapersgrizzly.ads.AdHelper
import com.dalleno.wallpapersgrizzly.data.AppPreferences

class CongratulationsAdFragment : Fragment(R.layout.fragment_congratulations_ad) {

    private var nativeAd: NativeAd? = null

    private lateinit var keyRepository: AppPreferences

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        keyRepository = (requireContext().applicationContext as Delegate).keyRepository
        nativeAd = (requireActivity() as CongratulationsActivity).nativeAd
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            requireActivity().finish()
        }

        // Non-null holds only when this fragment is created through showAdFragment, which checks
        // the activity's nativeAd first.
        val nativeAd = this.nativeAd!!

        AdHelper.inflateNativeAd(layoutInflater, nativeAd, requireView().findViewById<RelativeLayout>(ViewIds.rlAd))

        // hide(false) is applied to the ad container only when isNativeReady is set.
        if (keyRepository.isNativeReady) {
            requireView().findViewById<RelativeLayout>(ViewIds.rlAd).hide(false)
        }
    }
}
