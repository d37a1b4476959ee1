// Stand-in for Firebase components: a provider that asks the wrapped one once and keeps the value.
package com.google.firebase.components;

public final class w<T> implements com.google.firebase.n.b_2<T> {
    private final com.google.firebase.n.b_2<T> provider;
    private T value;

    public w(com.google.firebase.n.b_2<T> provider) {
        this.provider = provider;
    }

    @Override
    public synchronized T get() {
        if (value == null) {
            value = provider.get();
        }
        return value;
    }
}
