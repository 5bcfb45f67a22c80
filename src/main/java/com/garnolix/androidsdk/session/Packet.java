package com.garnolix.androidsdk.session;

public class Packet {
    public final int type;
    public final int id;
    public final byte[] payload;

    public Packet(int type, int id, byte[] payload) {
        this.type = type;
        this.id = id;
        this.payload = payload;
    }

}
