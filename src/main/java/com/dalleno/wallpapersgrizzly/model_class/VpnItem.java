package com.dalleno.wallpapersgrizzly.model_class;

import d.e.d.v.c_2;

/**
 * Filled from JSON keys id, address, port, username and password. The constructor sets the strings
 * to empty values, so missing keys leave empty strings and ipPort stays 0.
 */
public final class VpnItem {
    @c_2("id")
    private final String id;
    @c_2("address")
    private final String ipAddress;
    @c_2("port")
    private int ipPort;
    @c_2("username")
    private final String login;
    @c_2("password")
    private final String pass;

    public VpnItem() {
        ipAddress = "";
        login = "";
        pass = "";
        id = "";
    }

    public final String getId() {
        return this.id;
    }

    public final String getIpAddress() {
        return this.ipAddress;
    }

    public final int getIpPort() {
        return this.ipPort;
    }

    public final String getLogin() {
        return this.login;
    }

    public final String getPass() {
        return this.pass;
    }
}
