package com.dalleno.wallpapersgrizzly.data

import d.a.a.o
import d.a.a.t

/**
 * Network errors on the category list request become onFailure, with the error dropped.
 */
internal class CategoryArrayErrorListener(private val callback: LoadCallback<Any>) : o.a {
    override fun a(error: t) {
        callback.onFailure()
    }
}
