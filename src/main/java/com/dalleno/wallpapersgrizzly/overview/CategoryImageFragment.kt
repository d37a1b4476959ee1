/*
 * Shows one category's remote photo and opens that category's item screen when tapped. The
 * category travels through the fragment arguments: newInstance stores it under "cat", onCreate
 * reads it back into the field, and onViewCreated uses the field both to load the image and to
 * build the intent on click.
 */
package com.dalleno.wallpapersgrizzly.overview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.dalleno.wallpapersgrizzly.ImageHelper
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItemCategory
import com.dalleno.wallpapersgrizzly.ui.wallpaper_item_category.WallpaperItemCategoryActivity

class CategoryImageFragment : Fragment(R.layout.fragment_category_image) {

    companion object {
        /**
         * Passing the category through the arguments bundle rather than a constructor lets the
         * framework restore it when it recreates the fragment, since the system keeps fragment
         * arguments across recreation.
         */
        fun newInstance(wallpaperItemCategory: WallpaperItemCategory): Fragment {
            val fragment = CategoryImageFragment()
            val args = Bundle()
            args.putSerializable("cat", wallpaperItemCategory)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var wallpaperItemCategory: WallpaperItemCategory

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView: ImageView = requireView().findViewById(ViewIds.ivCategory)
        ImageHelper.loadRemoteImage(imageView, wallpaperItemCategory.urlPhoto)
        val container: RelativeLayout = requireView().findViewById(ViewIds.rlCategoryImage)
        // The intent is built at tap time with requireActivity, which throws if the fragment is no
        // longer attached to an activity.
        container.setOnClickListener {
            val intent = WallpaperItemCategoryActivity.createIntent(requireActivity(), wallpaperItemCategory)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so the lateinit field is set before onViewCreated
        // reads it. The cast throws if the arguments hold no WallpaperItemCategory under "cat".
        wallpaperItemCategory = requireArguments().getSerializable("cat") as WallpaperItemCategory
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
