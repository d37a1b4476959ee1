/*
 * Gson-mapped connection entry read from the JSON keys id, address, port, username and password.
 * The no-argument constructor fills the strings with empty values, so keys absent from the JSON
 * read back as empty, and the port reads back as zero. With no setters, only deserialization fills
 * these fields.
 */
package com.dalleno.wallpapersgrizzly.model_class;

import com.google.gson.annotations.SerializedName;

public final class VpnItem {
    @SerializedName("id")
    private final String id;
    @SerializedName("address")
    private final String ipAddress;
    @SerializedName("port")
    private int ipPort;
    @SerializedName("username")
    private final String login;
    @SerializedName("password")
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
