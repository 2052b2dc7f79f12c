package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's CameraInfoEx: a camera's details, filled by
 * VMSNetSDK.getCameraInfoEx.
 */
public class CameraInfoEx {

    String id;
    String deviceId;
    int deviceNetId;
    int cascadeFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceNetId() {
        return deviceNetId;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }
}
