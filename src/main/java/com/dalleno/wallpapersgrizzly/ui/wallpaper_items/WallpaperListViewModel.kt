package com.dalleno.wallpapersgrizzly.ui.wallpaper_items

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalleno.wallpapersgrizzly.data.LoadCallback
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory

/**
 * Loads the wallpapers of one category, with a status of "loading", "loaded" or "failure".
 */
class WallpaperListViewModel : ViewModel() {

    private lateinit var wallpaperRepository: WallpaperRepository
    private val statusData = MutableLiveData<String>()
    private val wallpapers = MutableLiveData<List<WallpaperItem>>()
    /**
     * Keeps fetchWallpapers to one load for the view model's life, across rotations and repeated
     * observers.
     */
    private var requested = false

    val status: LiveData<String>
        get() = statusData

    fun setWallpaperRepository(repository: WallpaperRepository) {
        wallpaperRepository = repository
    }

    /**
     * Starts the load on the first call only; later calls return the same holder.
     */
    fun fetchWallpapers(category: WallpaperItemCategory): LiveData<List<WallpaperItem>> {
        if (!requested) {
            requested = true
            requestWallpapers(category)
        }
        return wallpapers
    }

    /**
     * Loads again on every call, unlike fetchWallpapers. The result goes into the same holder.
     */
    fun requestWallpapers(category: WallpaperItemCategory) {
        // postValue, because the repository callback may arrive off the main thread.
        statusData.postValue("loading")
        wallpaperRepository.fetchCategory(category.category, category.link, object : LoadCallback<Any> {
            override fun onSuccess(any: Any) {
                // Status first, so it reads "loaded" when the list arrives.
                statusData.postValue("loaded")
                // The callback is typed Any, so the result is cast and its array copied into a
                // list.
                wallpapers.postValue((any as WallpaperItemCategory).array.toList())
            }

            override fun onFailure() {
                statusData.postValue("failure")
            }
        })
    }
}
