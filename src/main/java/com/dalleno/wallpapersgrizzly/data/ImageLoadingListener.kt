/*
 * Sets the item to "loading" on each download progress event and reports it through onSuccess, so
 * callers get repeated updates while bytes arrive.
 */
package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.downloader.OnProgressListener
import com.downloader.Progress

internal class ImageLoadingListener(
    private val item: WallpaperItem,
    private val callback: LoadCallback<Any>
) : OnProgressListener {
    override fun onProgress(progress: Progress) {
        item.state = "loading"
        callback.onSuccess(item)
    }
}
