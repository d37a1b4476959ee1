/*
 * Shows a vertical list of wallpaper categories that is fed by a paged view model, and routes taps
 * on categories and thumbnails to other screens. The lifecycle steps have to run in order.
 * onCreate sets the feed category, takes the repositories from the application cast to Delegate,
 * hands them to WallpaperViewModel, calls init and builds the adapter. onViewCreated attaches that
 * adapter and the retry button, and onActivityCreated then subscribes to the view model's three
 * LiveData streams. Both of these later steps read lateinit fields, so they depend on onCreate
 * having run first.
 */
package com.dalleno.wallpapersgrizzly.category

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.feed.WallpaperViewModel
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.inter.InterLauncherActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_item_category.WallpaperItemCategoryActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity

/**
 * Base screen listing categories; subclasses supply clearViewCache, findView and initListeners.
 */
abstract class BaseCategoryFragment : Fragment(R.layout.fragment_wallpaper_categories),
    CategoryClickListener {
    /**
     * Taken from the application Delegate in onCreate and passed to both the view model and the
     * adapter, which gives it to each native ad holder.
     */
    private lateinit var keyRepository: AppPreferences

    /*
    view model references
     */
    protected lateinit var viewModel: WallpaperViewModel
    private lateinit var adapter: WallpaperCategoryAdapter
    /**
     * The same instance is passed to init in onCreate and again on every retry, so its cat value
     * set in onCreate stays in effect for both.
     */
    protected val feedConfig = FeedConfig()

    /**
     * Called from onResume, so subclasses must allow it to run many times over one view.
     */
    abstract fun clearViewCache()

    /**
     * Resolves a ViewIds constant to a view in the current layout; setupViews and the observers
     * call it, so it is only valid while the view exists.
     */
    abstract fun findView(id: Int): View

    /*
     * Handle clearing of the Native Ads before the fragment's view is destroyed
     */
    override fun onDestroyView() {
        // The adapter is created once in onCreate and outlives each view, so ads it holds are
        // destroyed here each time the view goes away.
        adapter.clearAds()
        super.onDestroyView()
    }

    /*
     * EVERYTIME THE ACTIVITY RUNS TO THE FOREGROUND
     */
    override fun onResume() {
        super.onResume()
        // The view cache is cleared every time the screen returns to the foreground, not only on
        // first creation.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is already inflated by the Fragment(layout) constructor, so findView can
        // resolve views here.
        setupViews()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they are removed with the view and added again
     * when a new view is created.
     */
    private fun observeViewModel() {
        viewModel.initialState.observe(
            viewLifecycleOwner,
            androidx.lifecycle.Observer { state ->

                AppUtils.showLoadState(
                    state,
                    arrayOf(findView(ViewIds.recyclerView)),
                    arrayOf(findView(ViewIds.progressBar)),
                    arrayOf(findView(ViewIds.llcError))
                )
            })

        // New pages replace the adapter's list, and the loading status separately adds or removes
        // the trailing loading row.
        viewModel.pagedData.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            adapter.submitList(it)
        })


        viewModel.listLoadingState.observe(viewLifecycleOwner,
            androidx.lifecycle.Observer { status ->
                adapter.setStatus(status)
            })

    }

    private fun setupViews() {
        (findView(ViewIds.backgroundImage) as AppCompatImageView).setImageDrawable(null)
        // The category sections stack vertically; each section scrolls horizontally through its
        // own nested list.
        val rv = findView(ViewIds.recyclerView) as RecyclerView
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter
        (findView(ViewIds.retry) as AppCompatTextView).setOnClickListener {
            // Retry sends the unchanged feedConfig back to the view model to restart loading.
            viewModel.updateFeedConfig(feedConfig)
        }
        initListeners()
    }

    abstract fun initListeners()

    /**
     * Tapping a section row or its trailing card opens the full category screen.
     */
    override fun onCategoryClick(category: WallpaperItemCategory) {
        startActivity(
            WallpaperItemCategoryActivity.IntentFactory.createIntent(
                requireActivity(),
                category
            )
        )
    }

    override fun onCategoryItemClick(category: WallpaperItemCategory, index: Int) {
        startActivity(
            WallpaperItemsActivity.IntentFactory.createIntent(
                requireActivity(),
                category,
                position = index
            )
        )
        // The interstitial launcher starts after the items screen only when the Delegate reports
        // an ad already loaded, so it opens above it.
        if ((requireActivity().applicationContext as Delegate).isInterstitialLoaded(requireActivity())) {
            startActivity(Intent(requireContext(), InterLauncherActivity::class.java))
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so viewLifecycleOwner and the attached adapter are both ready.
        observeViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be set before viewModel.init below, which receives feedConfig.
        feedConfig.cat = "wallpaper_item_category"

        keyRepository =
            (requireContext().applicationContext as Delegate).keyRepository
        // Scoped to this fragment, so a recreated fragment may get the same view model back; its
        // repositories are assigned again on every onCreate anyway.
        viewModel = ViewModelProviders.of(this).get(
            WallpaperViewModel::class.java
        )
        viewModel.keyRepository = keyRepository
        viewModel.wallpaperRepository =
            (requireContext().applicationContext as Delegate).wallpaperRepository
        viewModel.vpnRepository =
            (requireContext().applicationContext as Delegate).vpnRepository
        // Receives feedConfig only after the repositories are assigned.
        viewModel.init(feedConfig)
        // The fragment is the click listener, so taps from both list levels arrive at
        // onCategoryClick and onCategoryItemClick.
        adapter = WallpaperCategoryAdapter(
            keyRepository,
            this
        )
    }


}
