package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's ControlUnitInfo: one control unit, under the unit parentID
 * ("0" for the top).
 */
public class ControlUnitInfo {

    String controlUnitID;
    String name;
    String parentID;

    public String getControlUnitID() {
        return controlUnitID;
    }

    public String getName() {
        return name;
    }
}
