/*
 * Shows one category's wallpapers in a ViewPager2, but only once the wallpaper list has arrived
 * and the native ad step has finished, whether an ad loaded or none was available. onCreate reads
 * the category and start position, creates the view models, and makes sure the application-wide
 * NativeAdManager exists and carries this fragment's listener. The ad callbacks and the list
 * observer each update their own state and then call setupPager, which installs the adapter once
 * per view. Each page change writes the index to a shared activity view model, counts toward
 * interstitials, and in MainActivity stores the current cover so the pager can reopen there.
 */
package com.dalleno.wallpapersgrizzly.ui.wallpaper_items

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.ads.NativeAdManager
import com.dalleno.wallpapersgrizzly.ads.NativeAdWrapper
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.inter.InterLauncherActivity
import com.dalleno.wallpapersgrizzly.ui.main.MainActivity

class WallpaperItemsFragment : Fragment(R.layout.fragment_wallpaper_items) {
  /**
   * Counts page selections; every fifth one may launch InterLauncherActivity instead of the normal
   * interstitial call.
   */
  private var adCounter = 0

  private lateinit var wallpaperItemCategory: WallpaperItemCategory
  private lateinit var wallpaperRepository: WallpaperRepository
  private lateinit var keyRepository: AppPreferences

  /**
   * Current page index, taken from saved state or arguments, updated on every page selection and
   * saved again in onSaveInstanceState.
   */
  private var position = 0
  private var adLoaded = false
  private var pagerSetUp = false

  private var wallpaperItems: List<WallpaperItem> = emptyList()
  private var pagerAdapter: WallpaperPagerAdapter? = null
  private var nativeAdLoader: NativeAdManager? = null
  private lateinit var viewModel: WallpaperListViewModel
  private lateinit var sharedViewModel: SelectedPositionViewModel

  companion object {
    val TAG = WallpaperItemsFragment::class.java.simpleName

    /**
     * Stores the category under "cat" and the start page under "position", the same keys onCreate
     * reads back.
     */
    fun newInstance(
      category: WallpaperItemCategory,
      position: Int,
    ): Fragment {
      val f = WallpaperItemsFragment()
      f.arguments =
        Bundle().apply {
          putSerializable("cat", category)
          putInt("position", position)
        }

      return f
    }
  }

  private fun setupPager() {
    // Both the list and the ad step must be ready, so whichever of the two arrives last is the
    // call that actually builds the pager.
    if (wallpaperItems.isEmpty() || !adLoaded) return

    // Stops a second adapter from being installed, for example when an ad callback comes after the
    // list has already triggered setup.
    if (pagerSetUp) return // guard once

    // Returns before the flag is set when there is no view, so a later call can still finish the
    // setup.
    val pager = view?.findViewById<ViewPager2>(ViewIds.viewPager) ?: return

    pagerSetUp = true

    // Under MainActivity, the last stored cover overrides the start page with that item's
    // realPosition; if no item matches, position is unchanged.
    if (requireActivity() is MainActivity) {
      wallpaperItems.firstOrNull { it.cover == keyRepository.lastWallpaper }
        ?.let { position = it.realPosition }
    }

    pagerAdapter = WallpaperPagerAdapter(this, wallpaperItemCategory, wallpaperItems)
    pager.adapter = pagerAdapter

    pager.setCurrentItem(position, false)

    // The status observer ignores "loaded", so the loaded state is shown only from here or from
    // the list observer.
    AppUtils.showLoadState(
      viewModel.status.value!!,
      arrayOf(pager),
      arrayOf(requireView().findViewById<ProgressBar>(ViewIds.progressBar)),
      arrayOf(requireView().findViewById<LinearLayoutCompat>(ViewIds.llcError)),
    )
  }

  private fun observeData() {
    viewModel.status.observe(viewLifecycleOwner) { st ->
      if (st != "loaded") {
        AppUtils.showLoadState(
          st,
          arrayOf(requireView().findViewById<ViewPager2>(ViewIds.viewPager)),
          arrayOf(requireView().findViewById<ProgressBar>(ViewIds.progressBar)),
          arrayOf(requireView().findViewById<LinearLayoutCompat>(ViewIds.llcError)),
        )
      }
    }

    viewModel.fetchWallpapers(wallpaperItemCategory).observe(viewLifecycleOwner) {
      // Checks the previous list before replacing it, so this branch only runs on data that
      // arrives after the first ready list.
      if (wallpaperItems.isNotEmpty() && adLoaded) {
        AppUtils.showLoadState(
          "loaded",
          arrayOf(requireView().findViewById<ViewPager2>(ViewIds.viewPager)),
          arrayOf(requireView().findViewById<ProgressBar>(ViewIds.progressBar)),
          arrayOf(requireView().findViewById<LinearLayoutCompat>(ViewIds.llcError)),
        )
      }
      wallpaperItems = it
      setupPager()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // The loader belongs to the application, so the listener is cleared to stop callbacks into
    // this destroyed fragment.
    nativeAdLoader?.setListener(null)
    pagerAdapter = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    val pager = view?.findViewById<ViewPager2>(ViewIds.viewPager)
    // The fragment outlives its view, so the adapter is detached from the old pager.
    pager?.adapter = null
  }

  // If changing orientation of devices back we dont want to hardcode first photo, because its already in destroy bundle
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putInt("position", position)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Reset so that a recreated view receives its own adapter through setupPager.
    pagerSetUp = false
    // Ads already cached mean no load callback will come, so the ad step is marked done now.
    if (nativeAdLoader!!.hasAds()) {
      adLoaded = true
    }

    requireView().findViewById<AppCompatTextView>(ViewIds.tvRetry).setOnClickListener {
      viewModel.requestWallpapers(wallpaperItemCategory)
    }

    val pager = requireView().findViewById<ViewPager2>(ViewIds.viewPager)
    pager.offscreenPageLimit = 1
    pager.isSaveEnabled = true

    pager.registerOnPageChangeCallback(
      object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(pos: Int) {
          super.onPageSelected(pos)
          position = pos
          sharedViewModel.selectedPosition.value = pos

          val delegate = requireContext().applicationContext as Delegate
          adCounter += 1
          // every fifth page change may open an interstitial
          if (adCounter % 5 == 0) {
            if (delegate.isInterstitialLoaded(requireActivity())) {
              startActivity(Intent(requireContext(), InterLauncherActivity::class.java))
            }
          } else {
            delegate.showInterstitial(requireActivity(), false)
          }

          if (requireActivity() is MainActivity) {
            keyRepository.lastWallpaper = wallpaperItems[position].cover
          }
        }
      },
    )
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // observeData observes with viewLifecycleOwner, so it has to run after the view exists.
    observeData()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    wallpaperItemCategory = requireArguments().getSerializable("cat") as WallpaperItemCategory
    // A saved page index wins over the one passed to newInstance.
    position =
      savedInstanceState?.getInt("position") ?: requireArguments().getInt("position", 0)

    viewModel = ViewModelProviders.of(this)[WallpaperListViewModel::class.java]
    sharedViewModel =
      ViewModelProviders.of(requireActivity())[SelectedPositionViewModel::class.java]

    keyRepository = (requireContext().applicationContext as Delegate).getKeyRepository()

    wallpaperRepository = (requireContext().applicationContext as Delegate).getWallpaperRepository()
    viewModel.setWallpaperRepository(wallpaperRepository)

    // The first fragment to need the shared loader creates it.
    if ((requireContext().applicationContext as Delegate).getAdLoader() == null) {
      (requireContext().applicationContext as Delegate).setAdLoader(
        NativeAdManager(keyRepository, requireContext().applicationContext, null),
      )
    }

    if (nativeAdLoader == null) {
      nativeAdLoader =
        (requireContext().applicationContext as Delegate).getAdLoader()!!.also { loader ->

          loader.setListener(
            object : NativeAdManager.AdListener {
              override fun onAdLoaded(nativeAdWrapper: NativeAdWrapper) {
                adLoaded = true
                setupPager()
              }

              override fun onAdUnavailable() {
                adLoaded = true
                setupPager()
              }
            },
          )

          // With no cached ad, one is requested and the listener finishes setup; otherwise setup
          // can go ahead at once.
          if (!loader.hasAds()) {
            loader.getNextAd(true)
          } else {
            adLoaded = true
          }
        }
    } else {
      // Fragment jau bija ar jau uzsākto ielādi
      adLoaded = true
    }
  }
}
