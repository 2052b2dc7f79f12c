package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's CameraInfo: one camera, in the control unit controlUnitID, on
 * the device deviceID.
 */
public class CameraInfo {

    String id;
    String name;
    String controlUnitID;
    String deviceID;

    public String getName() {
        return name;
    }
}
