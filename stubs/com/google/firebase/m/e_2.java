// Stand-in for Firebase heartbeats: marker for the heartbeat info contributed by libraries.
package com.google.firebase.m;

public interface e_2 {}
