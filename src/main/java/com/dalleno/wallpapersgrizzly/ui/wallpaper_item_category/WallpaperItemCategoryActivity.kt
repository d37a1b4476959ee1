/*
 * Shows the wallpapers of one category through a WallpaperViewModel and a WallpaperAdapter, and
 * opens the items screen from onCategoryItemClick. onCreate takes the shared repositories from the
 * application object and builds a FeedConfig from the category in the intent. It gives both to the
 * view model and creates the adapter before setupViews and observeViewModel run. The view model's
 * paged data, list-loading status and initial state reach the adapter and the list, progress and
 * error views only through the observers. The adapter's ads are released in onDestroy.
 */
package com.dalleno.wallpapersgrizzly.ui.wallpaper_item_category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalleno.wallpapersgrizzly.AppUtils
import com.dalleno.wallpapersgrizzly.Delegate
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.base.BaseActivity
import com.dalleno.wallpapersgrizzly.base.CategoryClickListener
import com.dalleno.wallpapersgrizzly.base.WallpaperAdapter
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.data.VpnRepository
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.feed.WallpaperViewModel
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.inter.InterLauncherActivity
import com.dalleno.wallpapersgrizzly.ui.wallpaper_items.WallpaperItemsActivity

class WallpaperItemCategoryActivity : BaseActivity(R.layout.activity_wallpaper_item_category),
    CategoryClickListener {
    /**
     * Builds the launch intent, and the "cat" key used here must match the key onCreate reads
     * back.
     */
    companion object IntentFactory {
        fun createIntent(
            activity: Activity,
            wallpaperItemCategory: WallpaperItemCategory
        ): Intent {
            return Intent(
                activity,
                WallpaperItemCategoryActivity::class.java
            ).apply {
                // The category goes in as a Serializable extra, which onCreate restores with
                // getSerializableExtra.
                putExtra("cat", wallpaperItemCategory)
            }
        }
    }

    private lateinit var viewModel: WallpaperViewModel
    private lateinit var wallpaperItemArrayAdapter: WallpaperAdapter
    private lateinit var wallpaperItemCategory: WallpaperItemCategory
    /**
     * Created with the activity and filled in onCreate, and the retry button hands this same
     * instance back to the view model.
     */
    private val feedConfig = FeedConfig()
    private lateinit var keyRepository: AppPreferences
    private lateinit var wallpaperRepository: WallpaperRepository
    private lateinit var vpnRepository: VpnRepository

    override fun onDestroy() {
        super.onDestroy()
        wallpaperItemArrayAdapter.releaseAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repositories must be assigned before the view model block below copies them into it.
        keyRepository = (applicationContext as Delegate).getKeyRepository()
        wallpaperRepository = (applicationContext as Delegate).getWallpaperRepository()
        vpnRepository = (applicationContext as Delegate).getVpnRepository()

        // A missing extra gives null here, and a cast of null to a non-null type throws, so this
        // activity must be started through createIntent.
        wallpaperItemCategory = intent.getSerializableExtra("cat") as WallpaperItemCategory

        // The category's link becomes the feed link, and column is fixed at 2, the same number the
        // adapter below is given.
        feedConfig.link = wallpaperItemCategory.link
        feedConfig.column = 2

        // The repositories are set on the view model before init(feedConfig), so they are in place
        // when init runs. ViewModelProviders returns the same view model across recreation, and
        // this block runs again on every onCreate.
        viewModel = ViewModelProviders.of(this)[WallpaperViewModel::class.java].apply {
            keyRepository = this@WallpaperItemCategoryActivity.keyRepository
            wallpaperRepository = this@WallpaperItemCategoryActivity.wallpaperRepository
            vpnRepository = this@WallpaperItemCategoryActivity.vpnRepository
            init(feedConfig)
        }
        // The activity itself goes in as the second argument, and it implements
        // CategoryClickListener.
        wallpaperItemArrayAdapter = WallpaperAdapter(keyRepository, this, 2)

        wallpaperItemArrayAdapter.category = wallpaperItemCategory

        // The adapter and view model already exist at this point. setupViews attaches the adapter
        // and wires retry to the view model, and the observers feed both.
        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Each new paged list replaces the adapter's current one through submitList.
        viewModel.pagedData.observe(this, Observer {
            wallpaperItemArrayAdapter.submitList(it)
        })
        viewModel.listLoadingState.observe(this, Observer {
            wallpaperItemArrayAdapter.setStatus(it)
        })
        // The initial load state goes to AppUtils.showLoadState with the list, the progress bar
        // and the error layout passed as three separate view groups.
        viewModel.initialState.observe(this, Observer {
            AppUtils.showLoadState(
                it,
                arrayOf<View>(findViewById<RecyclerView>(ViewIds.rv)),
                arrayOf<View>(findViewById<ProgressBar>(ViewIds.progressBar)),
                arrayOf<View>(findViewById<LinearLayoutCompat>(ViewIds.llcError))
            )
        })
    }

    private fun setupViews() {
        findViewById<AppCompatImageView>(ViewIds.acivBack)
            .setOnClickListener {
                onBackPressed()
            }
        findViewById<AppCompatTextView>(ViewIds.actvRetry)
            .setOnClickListener {
                // Retry hands the unchanged feedConfig back to the view model.
                viewModel.updateFeedConfig(feedConfig)
            }
        findViewById<AppCompatTextView>(ViewIds.actvTitle).text =
            wallpaperItemCategory.nameCategory
        findViewById<RecyclerView>(ViewIds.rv).apply {
            layoutManager = LinearLayoutManager(this@WallpaperItemCategoryActivity)
        }
        findViewById<RecyclerView>(ViewIds.rv).adapter =
            wallpaperItemArrayAdapter
    }

    override fun onCategoryItemClick(wallpaperItemCategory: WallpaperItemCategory, position: Int) {
        startActivity(
            WallpaperItemsActivity.createIntent(
                this,
                wallpaperItemCategory,
                position
            )
        )
        // The items screen is started first and the interstitial launcher after it, so when an
        // interstitial is loaded the launcher opens on top of the items screen.
        if ((applicationContext as Delegate).isInterstitialLoaded(this)) {
            startActivity(Intent(this, InterLauncherActivity::class.java))
        }
    }
}
