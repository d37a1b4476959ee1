// Stand-in for Firebase platform info: the process-wide set of libraries registered at run time.
package com.google.firebase.p;

import java.util.Collections;
import java.util.Set;

public final class d_2 {
    private static final d_2 a = new d_2();

    private d_2() {}

    public static d_2 a() {
        return a;
    }

    /** Nothing in this app registers one, so the set stays empty. */
    public Set<f_2> b() {
        return Collections.emptySet();
    }
}
