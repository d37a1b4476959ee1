/*
 * Finishes one step of the image download chain run by WallpaperRepository.downloadImageChain. An
 * error marks the item "failure". Completion waits 500 ms, records the saved file, and then either
 * starts the next index or marks the item "loaded". Every outcome reaches the caller through
 * onSuccess, never onFailure.
 */
package com.dalleno.wallpapersgrizzly.data

import android.os.Handler
import android.os.Looper
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.downloader.Error
import com.downloader.OnDownloadListener

class ImageDownloadListener(
    private val repository: WallpaperRepository,
    private val item: WallpaperItem,
    private val callback: LoadCallback<Any>,
    private val urls: Array<String>,
    private val savedName: String,
    private val index: Int
) : OnDownloadListener {

    override fun onError(error: Error) {
        item.state = "failure"
        callback.onSuccess(item)
    }

    override fun onDownloadComplete() {
        // Continue after a 500 ms delay
        Handler(Looper.myLooper()!!).postDelayed(ContinueDownloadTask(), 500)
    }

    internal inner class ContinueDownloadTask : Runnable {
        override fun run() {
            // One URL fills savedImage. With three URLs, indices 0 and 1 add their names and chain
            // on, and index 2 adds its name and sets "loaded".
            if (urls.size == 1) {
                item.state = "loaded"
                item.savedImage = savedName
            } else {
                item.savedImages3d.add(savedName)
                if (index + 1 < urls.size) {
                    repository.downloadImageChain(item, urls, index + 1, callback)
                } else {
                    item.state = "loaded"
                }
            }
            callback.onSuccess(item)
        }
    }
}
