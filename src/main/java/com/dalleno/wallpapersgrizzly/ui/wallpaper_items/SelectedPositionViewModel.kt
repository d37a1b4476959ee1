package com.dalleno.wallpapersgrizzly.ui.wallpaper_items

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the activity's pages: the pager position that is selected now.
 */
class SelectedPositionViewModel : ViewModel() {
    /**
     * Has no value until a page is selected. Observers then get each later position.
     */
    val selectedPosition = MutableLiveData<Int>()
}
