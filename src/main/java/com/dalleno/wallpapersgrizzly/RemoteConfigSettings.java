package com.dalleno.wallpapersgrizzly;

import com.google.firebase.remoteconfig.k;

import e.j;
import e.p.b.l;
import e.p.c.i;

/**
 * Function object applied to the remote config settings builder; it returns j.a as its result.
 */
final class RemoteConfigSettings extends i implements l<k.b_2, j> {
    public static final RemoteConfigSettings INSTANCE = new RemoteConfigSettings();

    RemoteConfigSettings() {
        // Declares a single parameter.
        super(1);
    }

    @Override
    public Object a(Object builder) {
        applyConfig((k.b_2) builder);
        return j.a;
    }

    public final void applyConfig(k.b_2 builder) {
        // minimum fetch interval: one hour, in seconds
        builder.d(3600L);
    }
}
