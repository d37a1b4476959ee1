/*
 * Drives the overview screen: a horizontal strip of category titles, a pager of favorite
 * categories, a vertical wallpaper list fed by a paged feed, and an optional native ad. onCreate
 * takes the repositories from the application, wires them into two view models and builds both
 * adapters. onViewCreated attaches the adapters to the lists and may request an ad, and
 * onActivityCreated starts observing. Each overview that arrives fills the pager and title strip,
 * starts the feed with the selected category and re-registers the feed observers. Both the
 * overview observer and title taps overwrite the single FeedConfig before handing it to the feed
 * view model.
 */
package com.dalleno.wallpapersgrizzly.overview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.appbar.AppBarLayout
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ViewUtils
import com.dalleno.wallpapersgrizzly.ads.AdHelper
import com.dalleno.wallpapersgrizzly.ads.NativeAdLoadListener
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.base.WallpaperAdapter
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.feed.WallpaperViewModel
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig
import com.dalleno.wallpapersgrizzly.model_class.Overview
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.inter.InterLauncherActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity

class OverviewFragment : Fragment(R.layout.fragment_overview),
    CategoryClickListener {

    private lateinit var wallpaperItemCategoryTitleAdapter: WallpaperCategoryAdapter
    private lateinit var overviewViewModel: OverviewViewModel
    private lateinit var feedViewModel: WallpaperViewModel
    private lateinit var wallpaperRepository: WallpaperRepository
    private lateinit var keyRepository: AppPreferences
    private lateinit var wallpaperItemArrayAdapter: WallpaperAdapter
    /**
     * One instance serves the fragment's whole life. link and type are overwritten on every
     * category choice, while column stays at the 3 set in onCreate.
     */
    private val feedConfig: FeedConfig = FeedConfig()
    private val adLoader = AdHelper()
    /**
     * Kept so onDestroy can release the ad even after the view that showed it is gone.
     */
    private var nativeAd: NativeAd? = null

    /**
     * The application context is cast to Delegate, which throws if the application is of another
     * type. The view models are scoped to this fragment, so they outlive configuration changes,
     * but their repositories are assigned again on each onCreate. The adapters are built once per
     * fragment instance, and every new view re-attaches the same ones.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyRepository =
            (requireContext().applicationContext as Delegate).getKeyRepository()
        wallpaperRepository =
            (requireContext().applicationContext as Delegate).getWallpaperRepository()
        feedConfig.column = 3
        overviewViewModel = ViewModelProviders.of(this)
            .get(OverviewViewModel::class.java)
        feedViewModel = ViewModelProviders.of(this)
            .get(WallpaperViewModel::class.java)
        feedViewModel.wallpaperRepository = wallpaperRepository
        feedViewModel.vpnRepository =
            (requireContext().applicationContext as Delegate).getVpnRepository()
        feedViewModel.keyRepository = keyRepository
        overviewViewModel.wallpaperRepository = wallpaperRepository
        wallpaperItemArrayAdapter =
            WallpaperAdapter(keyRepository, this, 3)
        wallpaperItemCategoryTitleAdapter =
            WallpaperCategoryAdapter(this)
    }

    /**
     * Ads are released here, at the end of the fragment's life, not in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        wallpaperItemArrayAdapter.releaseAds()
        nativeAd?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The lists are set up first because setupRecyclerViews reads views through requireView. The
     * ad is requested only for non-premium users, and only when isNativeEnabled is exactly true.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerViews()
        if (!keyRepository.isPremium) {
            if (keyRepository.isNativeEnabled == true) {
                adLoader.loadNativeAd(requireContext(),
                    object : NativeAdLoadListener {
                        override fun onNativeAdLoaded(nativeAd: NativeAd) {
                            super.onNativeAdLoaded(nativeAd)
                            // The ad is stored before the view lookup, so onDestroy can destroy it
                            // even if the view no longer exists; the one of an earlier view goes.
                            this@OverviewFragment.nativeAd?.destroy()
                            this@OverviewFragment.nativeAd = nativeAd
                            val adView: RelativeLayout? =
                                this@OverviewFragment.view?.findViewById(ViewIds.rlAd)
                            // The ad can arrive after the view is destroyed, so a null lookup
                            // skips inflation and the ad is only kept for onDestroy to release.
                            if (adView != null) {
                                AdHelper.inflateNativeAd(layoutInflater, nativeAd, adView, 2)
                                if (keyRepository.isNativeReady == true) {
                                    ViewUtils.setVisible(adView, false)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * This runs after onViewCreated, so viewLifecycleOwner and the views already exist when the
     * observers are registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModels()
    }

    /**
     * Favorites go to the pager and the full list goes to the title strip. Each call builds a new
     * pager adapter on childFragmentManager.
     */
    private fun bindOverview(overview: Overview) {
        requireView().findViewById<ViewPager>(ViewIds.viewPager).adapter =
            CategoryPagerAdapter(
                childFragmentManager,
                overview.favorites
            )
        wallpaperItemCategoryTitleAdapter.setCategories(
            overview.all)
    }

    /**
     * Only link and type change. The same FeedConfig object, still with column 3, is handed to the
     * feed view model again.
     */
    override fun onCategoryClick(wallpaperItemCategory: WallpaperItemCategory) {
        feedConfig.link = wallpaperItemCategory.link
        feedConfig.type = wallpaperItemCategory.category
        feedViewModel.updateFeedConfig(feedConfig)
    }

    /**
     * The item screen is started first. If an interstitial is loaded, InterLauncherActivity is
     * then started and ends up above the item screen.
     */
    override fun onCategoryItemClick(wallpaperItemCategory: WallpaperItemCategory, position: Int) {
        startActivity(
            WallpaperItemsActivity.createIntent(
                requireActivity(),
                wallpaperItemCategory, position
            )
        )
        if ((requireActivity().applicationContext as Delegate).isInterstitialLoaded(requireActivity()))
            startActivity(Intent(requireContext(), InterLauncherActivity::class.java))
    }

    private fun observeViewModels() {
        // The status toggles the content (category strip and app bar), the progress bar and the
        // error layout. The error layout's tvRetry calls loadOverview, as set in
        // setupRecyclerViews.
        overviewViewModel.status.observe(viewLifecycleOwner, Observer {
            AppUtils.showLoadState(
                it,
                arrayOf<View>(
                    requireView().findViewById<RecyclerView>(ViewIds.rvCategories),
                    requireView().findViewById<AppBarLayout>(ViewIds.appBar)
                ),
                arrayOf<View>(requireView().findViewById<ProgressBar>(ViewIds.progressBar)),
                arrayOf<View>(requireView().findViewById<LinearLayoutCompat>(ViewIds.llcError))
            )
        })
        overviewViewModel.observeOverview().observe(viewLifecycleOwner, Observer { overview ->
            bindOverview(overview)
            val selectedPosition = wallpaperItemCategoryTitleAdapter.selectedPosition
            // This index throws if all has no entry at selectedPosition. For example, a
            // selectedPosition of 2 with only two categories fails before the feed starts.
            val initialCategory = overview.all[selectedPosition]
            feedConfig.link = initialCategory.link
            feedConfig.type = initialCategory.category
            feedViewModel.init(feedConfig)
            // Each page update also reassigns the adapter's category from the currently selected
            // position, keeping it in step with the tapped title. A later overview replaces the
            // observers of the one before.
            feedViewModel.pagedData.removeObservers(viewLifecycleOwner)
            feedViewModel.listLoadingState.removeObservers(viewLifecycleOwner)
            feedViewModel.initialState.removeObservers(viewLifecycleOwner)
            feedViewModel.pagedData.observe(viewLifecycleOwner, Observer {
                wallpaperItemArrayAdapter.submitList(it)
                wallpaperItemArrayAdapter.category =
                    overview.all[wallpaperItemCategoryTitleAdapter.selectedPosition]
                // Every new page list jumps the wallpaper list back to the top, so switching
                // category never keeps the old scroll offset.
                requireView().findViewById<RecyclerView>(ViewIds.rvWallpaperItems).scrollToPosition(0)
            })
            feedViewModel.listLoadingState.observe(viewLifecycleOwner, Observer {
                wallpaperItemArrayAdapter.setStatus(it)
            })
            // The error array is empty, so a failed feed load only hides the list and shows no
            // error view of its own.
            feedViewModel.initialState.observe(viewLifecycleOwner, Observer {
                AppUtils.showLoadState(
                    it,
                    arrayOf<View>(requireView().findViewById<RecyclerView>(ViewIds.rvWallpaperItems)),
                    arrayOf<View>(requireView().findViewById<ProgressBar>(ViewIds.progressBarRv)),
                    arrayOf<View>()
                )
            })
        })
    }

    /**
     * Retry reloads only the overview. The feed restarts when the resulting overview arrives and
     * its observer calls init again.
     */
    private fun setupRecyclerViews() {
        requireView().findViewById<AppCompatTextView>(ViewIds.tvRetry)
            .setOnClickListener { overviewViewModel.loadOverview() }
        requireView().findViewById<RecyclerView>(ViewIds.rvCategories).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = wallpaperItemCategoryTitleAdapter
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvWallpaperItems).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = wallpaperItemArrayAdapter
        }
    }


}
