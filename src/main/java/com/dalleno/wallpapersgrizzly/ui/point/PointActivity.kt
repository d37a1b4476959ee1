/*
 * Shows a paged list of points and returns the one the user picks to the screen that opened it. On
 * creation, the view model gets its repositories from the application object and is initialised
 * with a feed config whose cat is "points". The adapter receives the currently stored point so
 * that it can mark it as selected. Picking a row stores that point and finishes with RESULT_OK.
 * Leaving any other way returns RESULT_CANCELED. The observers route paged items, list loading
 * status and initial load state to the adapter and to the list, progress and error views.
 */
package com.dalleno.wallpapersgrizzly.ui.point

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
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
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.feed.WallpaperViewModel
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig
import com.dalleno.wallpapersgrizzly.model_class.Point

class PointActivity : BaseActivity(R.layout.activity_wallpaper_item_category) {

    private lateinit var viewModel: WallpaperViewModel
    private lateinit var adapter: PointAdapter
    private lateinit var keyRepository: AppPreferences
    /**
     * One config object is used both for init and for the retry button, so a retry re-requests the
     * same "points" feed.
     */
    private var feedConfig = FeedConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the application class to implement Delegate; otherwise it throws
        // ClassCastException here.
        keyRepository = (applicationContext as Delegate).keyRepository
        feedConfig.cat = "points"
        // The repositories are assigned before init because init receives the config and runs with
        // whatever repositories are set at that moment.
        viewModel = ViewModelProviders.of(this).get(WallpaperViewModel::class.java).also {
            it.keyRepository = keyRepository
            it.wallpaperRepository = (applicationContext as Delegate).wallpaperRepository
            it.vpnRepository = (applicationContext as Delegate).vpnRepository
            it.init(feedConfig)
        }

        // The stored point is read only once, so the selection marks reflect the value stored when
        // the screen opened.
        val selectedPoint = keyRepository.getPoint()

        adapter = PointAdapter(keyRepository, object : PointCallback {
            override fun onPointSelected(point: Point) {
                keyRepository.setPoint(point)
                // The result must be set before finish() so that the caller receives RESULT_OK
                // rather than the earlier RESULT_CANCELED.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }, selectedPoint)

        // This is the default result, so back or the back icon reports cancel; only a selection
        // overwrites it.
        setResult(Activity.RESULT_CANCELED)
        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.pagedData.observe(this, Observer { data -> adapter.submitList(data) })
        // The loading status string decides whether the adapter shows a trailing loading row.
        viewModel.listLoadingState.observe(this, Observer { data -> adapter.setStatus(data) })
        viewModel.initialState.observe(this, Observer {
            // The initial load state picks which of the three view groups is shown: the list, the
            // progress bar or the error layout.
            AppUtils.showLoadState(
                it, arrayOf<View>(findViewById<RecyclerView>(ViewIds.rv)),
                arrayOf<View>(findViewById<ProgressBar>(ViewIds.progressBar)),
                arrayOf<View>(findViewById<LinearLayoutCompat>(ViewIds.llcError))
            )
        })
    }

    private fun setupViews() {

        findViewById<AppCompatImageView>(ViewIds.ivBack).setOnClickListener { onBackPressed() }
        findViewById<AppCompatTextView>(ViewIds.tvRetry).setOnClickListener { viewModel.updateFeedConfig(feedConfig) }
        findViewById<TextView>(ViewIds.actvTitle).text = getString(R.string.point_select_region)
        with(findViewById<RecyclerView>(ViewIds.rv)) {
            layoutManager = LinearLayoutManager(this@PointActivity)
            // Inside with(), a bare `adapter` would mean the RecyclerView's own property, so the
            // activity's field is named explicitly.
            adapter = this@PointActivity.adapter
        }
    }


}
