/*
 * The fields have no setters; VMSNetSDK in this package fills them directly on a successful login.
 */
package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's ServInfo: what a login gives back, filled by VMSNetSDK.
 */
public class ServInfo {

    String sessionID;
    int srcCode;
    String verifCodeKey;
    MagServer magServer;
    int appNetId;
    int userAuthority;
    boolean internet;
    boolean tokenVerify;

    public String getSessionID() {
        return sessionID;
    }

    public int getSrcCode() {
        return srcCode;
    }

    public String getVerifCodeKey() {
        return verifCodeKey;
    }

    public MagServer getMagServer() {
        return magServer;
    }

    public int getAppNetId() {
        return appNetId;
    }

    public int getUserAuthority() {
        return userAuthority;
    }

    public boolean isInternet() {
        return internet;
    }

    public boolean isTokenVerify() {
        return tokenVerify;
    }
}
