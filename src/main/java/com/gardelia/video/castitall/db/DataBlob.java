/*
 * Carries a named byte payload plus a flag telling whether it is compressed. Its fields are set
 * once in the constructor and are only read afterwards.
 */
package com.gardelia.video.castitall.db;

public class DataBlob {

    private String name = null;
    private byte[] data = null;
    private boolean compressed = false;

    public DataBlob(int version, String name, byte[] data, boolean compressed) {
        this.name = name;
        this.data = data;
        this.compressed = compressed;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public boolean getCompressed() {
        return compressed;
    }
}
