/*
 * Category screen for the "3D" feed. It sets the feed link before the base fragment's onCreate,
 * and initListeners sets the screen title on the title view. Found views are cached per instance
 * by id, and the cache is emptied when the view is destroyed, so lookups after recreation search
 * the new view.
 */
package com.dalleno.wallpapersgrizzly.category;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalleno.wallpapersgrizzly.R;
import com.dalleno.wallpapersgrizzly.ViewIds;

import java.util.HashMap;

public final class ThreeDCategoryFragment extends BaseCategoryFragment {
    /**
     * Maps each view id to its found View; it is allocated lazily by findView.
     */
    private HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up a view by id, caching the result
    @Override
    public View findView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        // A stored null looks the same as a miss, so an absent id is searched again on each call.
        if (view == null) {
            View rootView = getView();
            // With no root view, the method returns null and leaves the cache untouched.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void initListeners() {
        ((AppCompatTextView) findView(ViewIds.title)).setText(R.string.nav_c3d);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The link is set ahead of super.onCreate so the base fragment already has it during
        // creation.
        getFeedConfig().setLink("3D");
        super.onCreate(bundle);
    }
}
