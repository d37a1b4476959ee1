/*
 * Small static view helpers: converting dp to pixels, enabling or disabling a whole view tree, and
 * toggling between visible and gone.
 */
package com.dalleno.wallpapersgrizzly;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class ViewUtils {

    public static final int dpToPx(int dp) {
        // Uses the system display density and truncates the result: 3 dp at density 2.625 gives
        // 7.875, which the cast turns into 7.
        return (int) (((float) dp) * Resources.getSystem().getDisplayMetrics().density);
    }

    public static final void setAllEnabled(View view, boolean enabled) {
        Intrinsics.checkNotNullParameter(view, "$this$setAllEnabled");
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            // Recurses depth-first, so every descendant, not just the direct children, gets the
            // same state, with each parent set before its children.
            Iterator<View> iterator = ViewGroupKt.getChildren((ViewGroup) view).iterator();

            while (iterator.hasNext()) {
                View child = iterator.next();
                setAllEnabled(child, enabled);
            }
        }

    }

    /**
     * Visible shows the view, otherwise it is GONE.
     */
    public static final void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
