package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's stream server address, as ServInfo.getMagServer gives it.
 */
public class MagServer {

    String magStreamSerAddr;
    int magStreamSerPort;

    public String getMagStreamSerAddr() {
        return magStreamSerAddr;
    }

    public int getMagStreamSerPort() {
        return magStreamSerPort;
    }
}
