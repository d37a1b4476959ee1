/*
 * Reports any Volley error from a single-category request as a bare onFailure, dropping the error.
 */
package com.dalleno.wallpapersgrizzly.data

import com.android.volley.Response
import com.android.volley.VolleyError

internal class CategoryErrorListener(private val callback: LoadCallback<Any>) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        callback.onFailure()
    }
}
