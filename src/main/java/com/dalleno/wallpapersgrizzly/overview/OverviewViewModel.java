/*
 * Fetches overview data and exposes it with a text status of loading, loaded or failure.
 * observeOverview starts a fetch on each call and returns the data LiveData. The repository call
 * carries a fixed class-wide tag, which onCleared uses to cancel pending work. The repository must
 * be set through setWallpaperRepository before any load or clear; otherwise an
 * uninitialized-property exception is thrown.
 */
package com.dalleno.wallpapersgrizzly.overview;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalleno.wallpapersgrizzly.data.LoadCallback;
import com.dalleno.wallpapersgrizzly.data.WallpaperRepository;
import com.dalleno.wallpapersgrizzly.model_class.Overview;

import kotlin.jvm.internal.Intrinsics;

public final class OverviewViewModel extends ViewModel {
    // Request tag used to cancel this model's pending requests
    private static final String TAG;
    public WallpaperRepository wallpaperRepository;
    private MutableLiveData<Overview> overviewData = new MutableLiveData<>();
    private MutableLiveData<String> status = new MutableLiveData<>();

    static {
        TAG = "c";
    }

    /**
     * Static accessor through which the success callback reaches the private data field.
     */
    public static final MutableLiveData accessOverviewData(OverviewViewModel overviewViewModel) {
        return overviewViewModel.overviewData;
    }

    @Override
    protected void onCleared() {
        WallpaperRepository repository = this.wallpaperRepository;
        if (repository != null) {
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            repository.cancelRequest(tag);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("wallpaperRepository");
        throw null;
    }

    /**
     * Every call starts a new fetch, while observers always get the same LiveData instance, so
     * calling this again refetches without resubscribing.
     */
    public final MutableLiveData<Overview> observeOverview() {
        loadOverview();
        return this.overviewData;
    }

    public final MutableLiveData<String> getStatus() {
        return this.status;
    }

    public final void loadOverview() {
        // postValue lets loadOverview be called off the main thread.
        this.status.postValue("loading");
        WallpaperRepository repository = this.wallpaperRepository;
        if (repository != null) {
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            repository.fetchOverview(tag, new LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    // Status is posted before the data, so a status observer that reads
                    // overviewData at that moment still finds the earlier value.
                    OverviewViewModel.this.getStatus().postValue("loaded");
                    OverviewViewModel.accessOverviewData(OverviewViewModel.this).postValue((Overview) any);
                }

                @Override
                public void onFailure() {
                    // On failure, the last loaded overview stays in overviewData.
                    OverviewViewModel.this.getStatus().postValue("failure");
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("wallpaperRepository");
        throw null;
    }

    public final void setWallpaperRepository(WallpaperRepository wallpaperRepository) {
        Intrinsics.checkNotNullParameter(wallpaperRepository, "<set-?>");
        this.wallpaperRepository = wallpaperRepository;
    }
}
