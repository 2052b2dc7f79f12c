/*
 * Builds an RTSP live-play URL for one camera from the session that login stored in TempData.
 * initData records the camera, then a worker thread fetches camera and device details and calls
 * the UrlCallBack with 200. getVideoUrl reads those details, so it belongs after that callback.
 * All state lives in one shared instance, so a later initData replaces the camera used by every
 * following getVideoUrl.
 */
package com.torsavia.hkvideolibrary.url;

import android.text.TextUtils;
import android.util.Log;

import com.hik.mcrsdk.rtsp.LiveInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.CameraInfoEx;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.hikvision.vmsnetsdk.netLayer.msp.deviceInfo.DeviceInfo;
import com.torsavia.hkvideolibrary.data.TempData;
import com.torsavia.hkvideolibrary.utils.UrlCallBack;

public class UrlMethods {

    private static UrlMethods ins = new UrlMethods();
    public static final String TAG = "UrlMethods";

    private ServInfo servInfo;
    /**
     * Must be set before initData, because the worker calls it without a null check. The callback
     * runs on that worker thread, not on the caller's.
     */
    private UrlCallBack mUrlBack = null;
    private VMSNetSDK mVmsNetSDK = null;
    private RealPlayURL mRealPlayURL;
    private DeviceInfo deviceInfo;
    private RtspClient mRtspHandle = null;
    private String cameraId;
    private boolean getCameraDetailInfoResult = false;
    private boolean getDeviceInfoResult = false;
    private String mDeviceID;
    private CameraInfoEx cameraInfoEx;
    private String token = null;
    private String mName;
    private String mPassword;
    private String sessionid;
    private String serAddr;

    public void setmUrlBack(UrlCallBack urlBack) {
        this.mUrlBack = urlBack;
    }

    public static UrlMethods getIns() {
        return ins;
    }

    public void initData(String cameraID) {
        this.cameraId = cameraID;
        mVmsNetSDK = VMSNetSDK.getInstance();
        if (mVmsNetSDK == null) {
            Log.i(TAG, "mVmsNetSDK is null");
        } else {
            // Requires a completed login, because the session ID comes from the ServInfo stored in
            // TempData.
            servInfo = TempData.getIns().getLoginData();
            mRealPlayURL = new RealPlayURL();
            serAddr = TempData.getIns().getServAddr();
            sessionid = servInfo.getSessionID();
            cameraInfoEx = new CameraInfoEx();
            cameraInfoEx.setId(cameraID);
            // mRtspHandle is assigned before the background thread starts, since its callback
            // may call getVideoUrl at once.
            mRtspHandle = RtspClient.getInstance();
            getCameraDetailInfo(serAddr, sessionid);
        }
    }


    //获取设备信息
    private void getCameraDetailInfo(final String serAddr, final String sessionid) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The boolean result is only logged; the device ID is read from cameraInfoEx
                // whether or not the lookup succeeded.
                getCameraDetailInfoResult = mVmsNetSDK.getCameraInfoEx(serAddr, sessionid, cameraId, cameraInfoEx);
                Log.i(TAG + "res", "" + getCameraDetailInfoResult);
                mDeviceID = cameraInfoEx.getDeviceId();
                Log.i(TAG + "mDeviceID", "" + mDeviceID);

                deviceInfo = new DeviceInfo();
                getDeviceInfoResult = mVmsNetSDK.getDeviceInfo(serAddr, sessionid, mDeviceID, deviceInfo);
                // When the device lookup fails or returns an empty login name or password, a fixed
                // default name and password are used instead.
                if (!getDeviceInfoResult || deviceInfo == null || TextUtils.isEmpty(deviceInfo.getLoginName())
                        || TextUtils.isEmpty(deviceInfo.getLoginPsw())) {
                    deviceInfo.setLoginName("admin");
                    deviceInfo.setLoginPsw("12345");
                }

                mName = deviceInfo.getLoginName();
                mPassword = deviceInfo.getLoginPsw();
                // Reports 200 whatever the two lookups returned, after mName and mPassword are
                // set.
                mUrlBack.onUrlCallBack(200);

            }
        }).start();
    }

    //获取主流或辅流的流地址
    public String getVideoUrl(int streamType) {
        String mRTSPUrl = null;
        // Returns null when initData never reached the SDK branch, because mRealPlayURL is then
        // still null.
        if (mRealPlayURL != null) {
            LiveInfo liveInfo = new LiveInfo();
            // A play token is fetched on each call, and only when the server requires token
            // verification.
            if (servInfo.isTokenVerify()) {
                String mToken = mVmsNetSDK.getPlayToken(servInfo.getSessionID());
                liveInfo.setToken(mToken);
            } else {
                liveInfo.setToken(null);
            }
            liveInfo.setMagIp(servInfo.getMagServer().getMagStreamSerAddr());
            liveInfo.setMagPort(servInfo.getMagServer().getMagStreamSerPort());
            liveInfo.setCameraIndexCode(cameraInfoEx.getId());
            liveInfo.setStreamType(streamType);
            liveInfo.setMcuNetID(servInfo.getAppNetId());
            liveInfo.setDeviceNetID(cameraInfoEx.getDeviceNetId());
            liveInfo.setiPriority(servInfo.getUserAuthority());
            liveInfo.setCascadeFlag(cameraInfoEx.getCascadeFlag());

            if (deviceInfo != null && cameraInfoEx.getCascadeFlag() == 1) {
                deviceInfo.setLoginName("admin");
                deviceInfo.setLoginPsw("12345");
            }

            // The same liveInfo is reused for both URLs: url1 is generated untranscoded and url2
            // transcoded, so setbTranscode must be set before each generateLiveUrl call.
            if (servInfo.isInternet()) {
                liveInfo.setIsInternet(1);
                // 赋值url1
                liveInfo.setbTranscode(false);
                mRealPlayURL.setUrl1(mRtspHandle.generateLiveUrl(liveInfo));

                // 赋值url2
                liveInfo.setbTranscode(true);
                mRealPlayURL.setUrl2(mRtspHandle.generateLiveUrl(liveInfo));
            } else {
                // 内网只有url1
                liveInfo.setIsInternet(0);
                liveInfo.setbTranscode(false);
                mRealPlayURL.setUrl1(mRtspHandle.generateLiveUrl(liveInfo));
                mRealPlayURL.setUrl2("");
            }

            Log.d(TAG, "url1:" + mRealPlayURL.getUrl1());
            Log.d(TAG, "url2:" + mRealPlayURL.getUrl2());

            mRTSPUrl = mRealPlayURL.getUrl1();
            // Example: with internet access and streamType 2, the transcoded url2 is returned; on
            // a LAN, url2 is "", so the same request falls back to url1. Any other streamType
            // always gets url1.
            if (streamType == 2 && mRealPlayURL.getUrl2() != null && mRealPlayURL.getUrl2().length() > 0) {
                mRTSPUrl = mRealPlayURL.getUrl2();
            }
            Log.i(TAG, "mRTSPUrl" + mRTSPUrl);

        }
        return mRTSPUrl;
    }

}
