package com.hikvision.vmsnetsdk.netLayer.msp.deviceInfo;

/**
 * Stand-in for the platform SDK's DeviceInfo: a device and the login that its streams ask for.
 */
public class DeviceInfo {

    public String deviceID;
    private String loginName;
    private String loginPsw;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPsw() {
        return loginPsw;
    }

    public void setLoginPsw(String loginPsw) {
        this.loginPsw = loginPsw;
    }
}
