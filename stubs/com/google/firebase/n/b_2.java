// Stand-in for Firebase components: a provider of one value.
package com.google.firebase.n;

public interface b_2<T> {
    T get();
}
