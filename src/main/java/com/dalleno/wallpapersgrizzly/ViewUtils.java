package com.dalleno.wallpapersgrizzly;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import c.h.n.w;

import e.p.c.h;

import java.util.Iterator;

public final class ViewUtils {

    /**
     * Truncates toward zero: 3 dp at density 2.75 is 8.25, which becomes 8 px.
     */
    public static final int dpToPx(int dp) {
        return (int) (((float) dp) * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sets the view itself, then recurses depth-first through every descendant.
     */
    public static final void setAllEnabled(View $this$setAllEnabled, boolean enabled) {
        h.e($this$setAllEnabled, "$this$setAllEnabled");
        $this$setAllEnabled.setEnabled(enabled);
        if ($this$setAllEnabled instanceof ViewGroup) {
            Iterator<View> iterator = w.a((ViewGroup) $this$setAllEnabled).iterator();

            while (iterator.hasNext()) {
                View child = iterator.next();
                setAllEnabled(child, enabled);
            }
        }

    }

}
