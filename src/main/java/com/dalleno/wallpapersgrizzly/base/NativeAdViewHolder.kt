/*
 * Fills one list row with a native ad. Construction looks up the ad's asset views inside the
 * NativeAdView and registers each one on it, and may hide the whole row depending on the
 * preferences. Bind then copies each ad field into its view, hiding views whose field is null, and
 * finally hands the ad to the NativeAdView.
 */
package com.dalleno.wallpapersgrizzly.base

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ViewUtils
import com.dalleno.wallpapersgrizzly.data.AppPreferences

class NativeAdViewHolder(
    keyRepository: AppPreferences,
    view: View
) : RecyclerView.ViewHolder(view) {

    private val adView = view.findViewById<NativeAdView>(ViewIds.adView)

    init {
        adView.mediaView = adView.findViewById<MediaView>(ViewIds.adMedia)
        adView.headlineView = adView.findViewById<TextView>(ViewIds.adHeadline)
        adView.bodyView = adView.findViewById<TextView>(ViewIds.adBody)
        adView.callToActionView = adView.findViewById<Button>(ViewIds.adCallToAction)
        adView.iconView = adView.findViewById<ImageView>(ViewIds.adAppIcon)

        // When the preference check returns true, the entire item view is hidden from the start,
        // before any ad is bound.
        if(keyRepository.isNativeReady()){
            ViewUtils.setVisible(view, false)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(nativeAd: NativeAd) {
        (adView.headlineView as TextView).text = nativeAd.headline

        // A missing body uses INVISIBLE rather than GONE, so the view keeps its space in the
        // layout.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        // Without media content the media view is GONE, which collapses its space.
        if (nativeAd.mediaContent == null) {
            adView.mediaView.visibility = View.GONE
        } else {
            adView.mediaView.visibility = View.VISIBLE
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        // The icon view is hidden for every bound ad, whatever the ad itself carries.
        adView.iconView.visibility = View.GONE
        // Called only after every asset view has been filled, so the ad is attached to views that
        // already show its content.
        adView.setNativeAd(nativeAd)
    }
}
