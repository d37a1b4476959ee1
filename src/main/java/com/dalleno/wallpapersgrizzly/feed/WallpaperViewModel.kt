/*
 * Holds a paged wallpaper feed that is built once per view model from a WallpaperSourceFactory and
 * a pool of five threads. The three lateinit repositories must be assigned before init runs. init
 * routes the page and initial status of the factory's current source through switchMap and builds
 * the LiveData of PagedList. updateFeedConfig pushes a new config into the factory and the live
 * source, then invalidates the source so the feed reloads. onCleared refreshes the current source
 * and shuts the pool down.
 */
package com.dalleno.wallpapersgrizzly.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.dalleno.wallpapersgrizzly.data.AppPreferences
import com.dalleno.wallpapersgrizzly.data.VpnRepository
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.model_class.FeedConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class WallpaperViewModel : ViewModel() {

    private var pagedDataLiveData: LiveData<PagedList<Any>>? = null
    private lateinit var listLoadingStateLiveData: LiveData<String>
    private lateinit var initialStateLiveData: LiveData<String>
    private lateinit var wallDataFactory: WallpaperSourceFactory
    private lateinit var executor: ExecutorService

    lateinit var wallpaperRepository: WallpaperRepository
    lateinit var vpnRepository: VpnRepository
    lateinit var keyRepository: AppPreferences

    /**
     * Throws if read before init has run.
     */
    val pagedData: LiveData<PagedList<Any>>
        get() = pagedDataLiveData!!

    val listLoadingState: LiveData<String> get() {
        return listLoadingStateLiveData
    }

    val initialState: LiveData<String>
        get() = initialStateLiveData

    override fun onCleared() {
        if (::wallDataFactory.isInitialized) {
            wallDataFactory.sourceLiveData.value?.refreshFeed()
            // The pool's threads would otherwise outlive this view model.
            executor.shutdown()
        }
    }

    fun init(feedConfig: FeedConfig) {
        // Later calls do nothing, so a different feedConfig passed here is ignored;
        // updateFeedConfig is the way to change it.
        if (pagedDataLiveData == null) {
            val numberOfThreads: Int = 5
            executor =
                Executors.newFixedThreadPool(numberOfThreads)
            wallDataFactory = WallpaperSourceFactory(
                keyRepository,
                executor,
                wallpaperRepository,
                vpnRepository,
                feedConfig
            )
            // switchMap follows whichever source the factory created last, so these states keep
            // updating after an invalidation replaces the source.
            listLoadingStateLiveData =
                Transformations.switchMap(wallDataFactory.sourceLiveData) { source -> source.pageStatus }
            initialStateLiveData =
                Transformations.switchMap(wallDataFactory.sourceLiveData) { source -> source.initialStatus }
            // Five items per page, and the next page is requested once the user is within five
            // items of the loaded end.
            val config: PagedList.Config = PagedList.Config.Builder().setEnablePlaceholders(false)
                .setPageSize(5)
                .setPrefetchDistance(5)
                .build()
            val pagedBuilder = LivePagedListBuilder(wallDataFactory, config)
            // Page loads run on the same pool that onCleared shuts down.
            pagedBuilder.setFetchExecutor(executor)
            pagedDataLiveData = pagedBuilder.build()
        }
    }

    /**
     * Must be called only after init, because wallDataFactory is lateinit and would throw
     * otherwise.
     */
    fun updateFeedConfig(feedConfig: FeedConfig) {
        wallDataFactory.setFeedConfig(feedConfig)
        wallDataFactory.currentSource?.setFeedConfig(feedConfig)
        wallDataFactory.sourceLiveData.value?.invalidate()
    }
}
