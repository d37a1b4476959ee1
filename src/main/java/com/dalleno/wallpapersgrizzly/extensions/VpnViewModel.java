package com.dalleno.wallpapersgrizzly.extensions;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r;

import com.dalleno.wallpapersgrizzly.data.LoadCallback;
import com.dalleno.wallpapersgrizzly.data.VpnRepository;
import com.dalleno.wallpapersgrizzly.model_class.VpnConfig;
import com.dalleno.wallpapersgrizzly.model_class.VpnItem;

import e.p.c.h;

/**
 * Loads one VPN item for a config and reports "loading", "loaded" or "failure".
 */
public final class VpnViewModel extends ViewModel {
    // Request tag used to cancel this model's pending requests
    private static final String TAG;
    public VpnRepository vpnRepository;
    private final r<String> status = new r<>();
    private final r<VpnItem> vpnItem = new r<>();

    static {
        TAG = "d";
    }

    @Override
    protected void onCleared() {
        VpnRepository repository = this.vpnRepository;
        if (repository != null) {
            String tag = TAG;
            h.d(tag, "TAG");
            // TAG is static, so requests from all instances of this class are cancelled together.
            repository.cancelRequests(tag);
            return;
        }
        // Reached only when no repository was set; throw null always ends in a
        // NullPointerException.
        h.o("vpnRepository");
        throw null;
    }

    public final r<String> getStatus() {
        return this.status;
    }

    public final r<VpnItem> getVpnItem() {
        return this.vpnItem;
    }

    public final void loadVpn(VpnConfig vpnConfig) {
        h.e(vpnConfig, "vpnConfig");
        // Status is set before the request, so "loading" is visible before any callback.
        this.status.l("loading");
        VpnRepository repository = this.vpnRepository;
        if (repository != null) {
            String tag = TAG;
            h.d(tag, "TAG");
            repository.loadVpnItem(vpnConfig, tag, new LoadCallback() {
                @Override
                public void onSuccess(Object any) {
                    VpnViewModel.this.getStatus().l("loaded");
                    VpnViewModel.this.getVpnItem().l((VpnItem) any);
                }

                @Override
                public void onFailure() {
                    // The item is cleared before the failure status, so observers reacting to
                    // "failure" never read a stale item.
                    VpnViewModel.this.getVpnItem().l(null);
                    VpnViewModel.this.getStatus().l("failure");
                }
            });
            return;
        }
        h.o("vpnRepository");
        throw null;
    }

    public final void setVpnRepository(VpnRepository vpnRepository) {
        h.e(vpnRepository, "<set-?>");
        this.vpnRepository = vpnRepository;
    }
}
