package com.dalleno.wallpapersgrizzly;

import d.e.b.a.d1;
import d.e.b.a.e2.w0;
import d.e.b.a.f1;
import d.e.b.a.g1;
import d.e.b.a.g2.k;
import d.e.b.a.m0;
import d.e.b.a.s1;
import d.e.b.a.u0;

import e.p.c.h;

/**
 * Each callback forwards to the shared defaults in f1, except the error callback.
 */
public final class PlayerListener implements g1.a {

    /**
     * Package-private; Delegate.createPlayer creates one per player.
     */
    PlayerListener() {

    }

    @Override
    public void B(final boolean flag, final int value) {
        f1.k(this, flag, value);
    }

    @Override
    public void D(final s1 timeline, final Object payload, final int value) {
        f1.q(this, timeline, payload, value);
    }

    @Override
    public void S(final boolean isLoading) {
        f1.a(this, isLoading);
    }

    @Override
    public void E0(final int state) {
        f1.m(this, state);
    }

    @Override
    public void F(final u0 item, final int value) {
        f1.e(this, item, value);
    }

    @Override
    public void M(final boolean flag, final int value) {
        f1.f(this, flag, value);
    }

    @Override
    public void O(final w0 groups, final k selections) {
        f1.r(this, groups, selections);
    }

    @Override
    public void d(final d1 parameters) {
        f1.g(this, parameters);
    }

    @Override
    public void e(final int value) {
        f1.i(this, value);
    }

    @Override
    public void g(final boolean flag) {
        f1.d(this, flag);
    }

    @Override
    public void h(final int value) {
        f1.l(this, value);
    }

    /**
     * The error is only passed to h.e and is not forwarded to f1.
     */
    @Override
    public void o(final m0 exoError) {
        h.e(exoError, "error");
    }

    @Override
    public void s(final boolean flag) {
        f1.b(this, flag);
    }

    @Override
    public void t() {
        f1.n(this);
    }

    @Override
    public void u(final s1 timeline, final int value) {
        f1.p(this, timeline, value);
    }

    @Override
    public void v(final int value) {
        f1.h(this, value);
    }

    @Override
    public void y(final boolean flag) {
        f1.o(this, flag);
    }

    @Override
    public void Y(final boolean repeatEnabled) {
        f1.c(this, repeatEnabled);
    }
}
