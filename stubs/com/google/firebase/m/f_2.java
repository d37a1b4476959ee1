// Stand-in for Firebase heartbeats: says which heartbeat (SDK, global, both or none) is due for a tag.
package com.google.firebase.m;

public interface f_2 {
    enum a {
        NONE,
        SDK,
        GLOBAL,
        COMBINED
    }

    a a(String heartbeatTag);
}
