// Stand-in for Firebase platform info: the user agent string of the libraries in use.
package com.google.firebase.p;

public interface i {
    String a();
}
