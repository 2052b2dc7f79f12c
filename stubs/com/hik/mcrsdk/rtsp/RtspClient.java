package com.hik.mcrsdk.rtsp;

/**
 * Stand-in for the platform SDK's RTSP client, which no registry serves: it builds the live URL
 * of a camera on the platform's stream server. Loading the native library is left out.
 */
public class RtspClient {

    private static final RtspClient INSTANCE = new RtspClient();

    public static void initLib() {
    }

    public static RtspClient getInstance() {
        return INSTANCE;
    }

    public String generateLiveUrl(LiveInfo liveInfo) {
        return "rtsp://" + liveInfo.magIp + ":" + liveInfo.magPort + "/live/" + liveInfo.cameraIndexCode
                + "?streamtype=" + liveInfo.streamType + "&transcode=" + (liveInfo.bTranscode ? 1 : 0)
                + (liveInfo.token == null ? "" : "&token=" + liveInfo.token);
    }
}
