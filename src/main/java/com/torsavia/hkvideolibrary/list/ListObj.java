package com.torsavia.hkvideolibrary.list;

import com.hikvision.vmsnetsdk.CameraInfo;

import java.util.List;

/**
 * List result. code is 300200 or the failure code, and cameraInfos is set only for 300200.
 */
public class ListObj {

    public int code;
    public String dec;
    public List<CameraInfo> cameraInfos;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public void setCameraInfos(List<CameraInfo> cameraInfos) {
        this.cameraInfos = cameraInfos;
    }
}
