// Stand-in for Firebase components: a component declaration (its interface, dependencies and factory).
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;

public final class d_2<T> {
    private final Class<T> anInterface;
    private final List<q> dependencies;
    private final h factory;
    private final boolean setMember;

    private d_2(Class<T> anInterface, List<q> dependencies, h factory, boolean setMember) {
        this.anInterface = anInterface;
        this.dependencies = dependencies;
        this.factory = factory;
        this.setMember = setMember;
    }

    public static <T> b_2<T> a(Class<T> anInterface) {
        return new b_2<>(anInterface, false);
    }

    /** A component whose value is given now, as one member of the interface's set. */
    public static <T> d_2<T> g(T value, Class<T> anInterface) {
        return h(anInterface).e(container -> value).c();
    }

    /** A builder for one member of the interface's set. */
    public static <T> b_2<T> h(Class<T> anInterface) {
        return new b_2<>(anInterface, true);
    }

    public static final class b_2<T> {
        private final Class<T> anInterface;
        private final boolean setMember;
        private final List<q> dependencies = new ArrayList<>();
        private h factory;

        private b_2(Class<T> anInterface, boolean setMember) {
            this.anInterface = anInterface;
            this.setMember = setMember;
        }

        public b_2<T> b(q dependency) {
            dependencies.add(dependency);
            return this;
        }

        public b_2<T> e(h factory) {
            this.factory = factory;
            return this;
        }

        public d_2<T> c() {
            return new d_2<>(anInterface, new ArrayList<>(dependencies), factory, setMember);
        }
    }
}
