package com.dalleno.wallpapersgrizzly.data

import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem
import d.d.b_2

/**
 * A failed download is reported through onSuccess with state "failure", not onFailure.
 */
internal class ImageFailureListener(
    private val item: WallpaperItem,
    private val callback: LoadCallback<Any>
) : b_2 {
    override fun a() {
        item.state = "failure"
        callback.onSuccess(item)
    }
}
