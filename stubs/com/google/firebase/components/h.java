// Stand-in for Firebase components: the factory that builds a component's value from the container.
package com.google.firebase.components;

public interface h {
    Object a(e_2 container);
}
