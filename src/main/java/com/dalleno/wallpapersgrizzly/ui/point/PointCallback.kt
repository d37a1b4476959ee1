/*
 * Single-method listener that receives a selected Point.
 */
package com.dalleno.wallpapersgrizzly.ui.point

import com.dalleno.wallpapersgrizzly.model_class.Point

interface PointCallback {
    fun onPointSelected(point: Point)
}
