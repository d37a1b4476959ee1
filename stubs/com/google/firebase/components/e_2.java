// Stand-in for Firebase components: the container a factory takes its dependencies from.
package com.google.firebase.components;

import java.util.Set;

public interface e_2 {
    <T> T a(Class<T> anInterface);

    <T> Set<T> d(Class<T> anInterface);
}
