// Stand-in for Firebase components: a dependency of a component, on one value or on the set of all values.
package com.google.firebase.components;

public final class q {
    private final Class<?> anInterface;
    private final boolean set;

    private q(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    /** A required dependency on one value. */
    public static q i(Class<?> anInterface) {
        return new q(anInterface, false);
    }

    /** A dependency on the set of every value of the interface. */
    public static q j(Class<?> anInterface) {
        return new q(anInterface, true);
    }
}
