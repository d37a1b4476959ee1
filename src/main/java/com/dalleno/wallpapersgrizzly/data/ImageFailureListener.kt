/*
 * Marks the item "failure" when its download is cancelled, and reports it through onSuccess so the
 * caller sees the new state.
 */
package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import com.downloader.OnCancelListener

internal class ImageFailureListener(
    private val item: WallpaperItem,
    private val callback: LoadCallback<Any>
) : OnCancelListener {
    override fun onCancel() {
        item.state = "failure"
        callback.onSuccess(item)
    }
}
