package com.dalleno.wallpapersgrizzly.data

import d.a.a.o
import d.a.a.t

/**
 * Any network error on the overview request becomes onFailure; the error is not passed on.
 */
internal class OverviewErrorListener(private val callback: LoadCallback<Any>) : o.a {
    override fun a(error: t) {
        callback.onFailure()
    }
}
