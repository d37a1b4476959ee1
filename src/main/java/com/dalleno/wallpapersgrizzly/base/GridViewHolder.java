/*
 * RecyclerView holder for grid cells that only wraps the given view, rejecting a null view.
 */
package com.dalleno.wallpapersgrizzly.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class GridViewHolder extends RecyclerView.ViewHolder {
    public GridViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }
}
