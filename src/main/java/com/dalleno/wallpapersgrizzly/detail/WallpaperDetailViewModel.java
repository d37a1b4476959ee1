/*
 * Holds the wallpaper shown on the detail screen. loadWallpaperItem publishes the given item at
 * once, asks the repository for its images, and replaces the item with the loaded result when it
 * arrives. The repository must be set through setWallpaperRepository before loading or clearing;
 * otherwise an uninitialized-property exception is thrown. When the model is cleared, the pending
 * request for the current item is cancelled by its cover.
 */
package com.dalleno.wallpapersgrizzly.detail;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalleno.wallpapersgrizzly.data.LoadCallback;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.model_class.WallpaperItem;

import kotlin.jvm.internal.Intrinsics;

public final class WallpaperDetailViewModel extends ViewModel {
    private MutableLiveData<WallpaperItem> selectedItem = new MutableLiveData<>();
    private MutableLiveData<String> status = new MutableLiveData<>();
    public WallpaperRepository wallpaperRepository;

    @Override
    protected void onCleared() {
        WallpaperItem wallpaperItem = this.selectedItem.getValue();
        // If no item was ever loaded there is nothing to cancel, and the repository is not
        // touched.
        if (wallpaperItem != null) {
            WallpaperRepository repository = this.wallpaperRepository;
            if (repository != null) {
                // Requests for an item are tagged with its cover
                repository.cancelRequest(wallpaperItem.getCover());
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("wallpaperRepository");
                throw null;
            }
        }
    }

    public final void loadWallpaperItem(WallpaperItem wallpaperItem) {
        Intrinsics.checkNotNullParameter(wallpaperItem, "wallpaperItem");
        this.status.setValue("loading");
        // setValue must run on the main thread, so loadWallpaperItem has to be called there. The
        // callback below uses postValue instead, so it may deliver from any thread.
        this.selectedItem.setValue(wallpaperItem);

        WallpaperRepository repository = this.wallpaperRepository;
        if (repository != null) {
            repository.loadWallpaperImages(wallpaperItem, new LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    // The loaded result replaces the item published at the start; the cast expects
                    // the repository to hand back a WallpaperItem.
                    WallpaperDetailViewModel.this.getSelectedItem().postValue((WallpaperItem) any);
                }

                // On failure, the item published at the start of loading stays as the selected
                // item.
                @Override
                public void onFailure() {
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("wallpaperRepository");
            throw null;
        }
    }

    public final MutableLiveData<WallpaperItem> getSelectedItem() {
        return this.selectedItem;
    }

    public final void setWallpaperRepository(WallpaperRepository wallpaperRepository) {
        Intrinsics.checkNotNullParameter(wallpaperRepository, "<set-?>");
        this.wallpaperRepository = wallpaperRepository;
    }
}
