/*
 * Loads a VPN item for a config and exposes it, plus a text status of loading, loaded or failure,
 * as LiveData. loadVpn posts loading and then hands the config to the repository under a fixed
 * class-wide tag. The callback posts the item, or null, and the final status. Clearing the model
 * cancels requests by that tag. The repository must be set through setVpnRepository first;
 * otherwise loading or clearing throws an uninitialized-property exception.
 */
package com.dalleno.wallpapersgrizzly.extensions;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalleno.wallpapersgrizzly.data.LoadCallback;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.model_class.VpnConfig;
import com.dalleno.wallpapersgrizzly.model_class.VpnItem;

import kotlin.jvm.internal.Intrinsics;

public final class VpnViewModel extends ViewModel {
    // Request tag used to cancel this model's pending requests
    private static final String TAG;
    public VpnRepository vpnRepository;
    private final MutableLiveData<String> status = new MutableLiveData<>();
    private final MutableLiveData<VpnItem> vpnItem = new MutableLiveData<>();

    static {
        // Every instance passes this same tag to the repository, for both loading and cancelling.
        TAG = "d";
    }

    @Override
    protected void onCleared() {
        VpnRepository repository = this.vpnRepository;
        if (repository != null) {
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            repository.cancelRequests(tag);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vpnRepository");
        throw null;
    }

    public final MutableLiveData<String> getStatus() {
        return this.status;
    }

    public final MutableLiveData<VpnItem> getVpnItem() {
        return this.vpnItem;
    }

    public final void loadVpn(VpnConfig vpnConfig) {
        Intrinsics.checkNotNullParameter(vpnConfig, "vpnConfig");
        // Only postValue is used, so loadVpn can be called from any thread; observers receive the
        // values later on the main thread.
        this.status.postValue("loading");
        VpnRepository repository = this.vpnRepository;
        if (repository != null) {
            String tag = TAG;
            Intrinsics.checkNotNullExpressionValue(tag, "TAG");
            // The anonymous callback keeps a reference to this model for as long as the repository
            // holds the callback.
            repository.loadVpnItem(vpnConfig, tag, new LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    // The item is posted before the status, so observers reacting to "loaded" read
                    // the new item.
                    VpnViewModel.this.getVpnItem().postValue((VpnItem) any);
                    VpnViewModel.this.getStatus().postValue("loaded");
                }

                @Override
                public void onFailure() {
                    // Failure clears any item from an earlier successful load, so observers do not
                    // see an old item alongside a failure status.
                    VpnViewModel.this.getVpnItem().postValue(null);
                    VpnViewModel.this.getStatus().postValue("failure");
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vpnRepository");
        throw null;
    }

    public final void setVpnRepository(VpnRepository vpnRepository) {
        Intrinsics.checkNotNullParameter(vpnRepository, "<set-?>");
        this.vpnRepository = vpnRepository;
    }
}
