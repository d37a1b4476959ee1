package com.dalleno.wallpapersgrizzly

import android.view.View

// Hidden views are GONE, the others VISIBLE
fun View.hide(hidden: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no room in the layout.
    visibility = if (hidden) View.GONE else View.VISIBLE
}
