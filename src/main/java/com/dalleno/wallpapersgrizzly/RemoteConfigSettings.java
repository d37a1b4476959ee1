package com.dalleno.wallpapersgrizzly;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Function object applied to the remote config settings builder; it returns Unit.INSTANCE as its result.
 */
final class RemoteConfigSettings extends Lambda<Unit> implements Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
    public static final RemoteConfigSettings INSTANCE = new RemoteConfigSettings();

    RemoteConfigSettings() {
        // Declares a single parameter.
        super(1);
    }

    @Override
    public Unit invoke(FirebaseRemoteConfigSettings.Builder builder) {
        applyConfig(builder);
        return Unit.INSTANCE;
    }

    public final void applyConfig(FirebaseRemoteConfigSettings.Builder builder) {
        // minimum fetch interval: one hour, in seconds
        builder.setMinimumFetchIntervalInSeconds(3600L);
    }
}
