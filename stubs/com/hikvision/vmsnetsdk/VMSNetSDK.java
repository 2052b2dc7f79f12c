package com.hikvision.vmsnetsdk;

import com.google.gson.Gson;
import com.hikvision.vmsnetsdk.netLayer.msp.deviceInfo.DeviceInfo;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the video platform's SDK (VMSNetSDK), which no registry serves. Instead of asking
 * the platform's server, it answers from a platform description: the JSON file that the system
 * property hkvideo.platform names (stubs/platform.json is a sample). The file is read again when
 * the property names another one.
 */
public class VMSNetSDK {

    /** getLastErrorCode after a login to an address that is not the platform's. */
    public static final int ERROR_UNKNOWN_ADDRESS = 1001;
    /** getLastErrorCode after a login with a user or password that the platform does not know. */
    public static final int ERROR_WRONG_USER_OR_PASSWORD = 1002;

    private static final VMSNetSDK INSTANCE = new VMSNetSDK();

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private volatile int lastErrorCode;
    private String platformFile;
    private Platform platform;

    /** The platform description, as the JSON file holds it. */
    static class Platform {
        String address;
        boolean newPlatform;
        boolean internet;
        boolean tokenVerify;
        MagServer magServer;
        List<User> users;
        List<ControlUnitInfo> units;
        List<CameraInfo> cameras;
        List<DeviceInfo> devices;
    }

    static class User {
        String name;
        String password;
        int srcCode = 200;
    }

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    private synchronized Platform platform() {
        String file = System.getProperty("hkvideo.platform");
        if (file == null) {
            throw new IllegalStateException("hkvideo.platform names no platform file");
        }
        if (!file.equals(platformFile)) {
            try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
                platform = new Gson().fromJson(reader, Platform.class);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            platformFile = file;
        }
        return platform;
    }

    public void openLog(boolean open) {
    }

    /** Answers true when servAddr is the platform's and the platform is a new one. */
    public boolean getServerConfig(String servAddr, ServerConfig serverConfig, boolean safe) {
        Platform p = platform();
        return p.address.equals(servAddr) && p.newPlatform;
    }

    public boolean safeLoginNewPlatform(String servAddr, String userName, String password, String macAddr,
                                        int clientType, String clientPort, String verifCode, String verifCodeKey,
                                        ServInfo servInfo, ServerConfig serverConfig) {
        return login(servAddr, userName, password, macAddr, servInfo, servAddr);
    }

    public boolean login(String servAddr, String userName, String password, String macAddr,
                         ServInfo servInfo, String domainAddress) {
        Platform p = platform();
        if (!p.address.equals(servAddr)) {
            lastErrorCode = ERROR_UNKNOWN_ADDRESS;
            return false;
        }
        for (User user : p.users) {
            if (user.name.equals(userName) && user.password.equals(password)) {
                servInfo.sessionID = UUID.randomUUID().toString();
                servInfo.srcCode = user.srcCode;
                servInfo.magServer = p.magServer;
                servInfo.internet = p.internet;
                servInfo.tokenVerify = p.tokenVerify;
                sessions.add(servInfo.sessionID);
                return true;
            }
        }
        lastErrorCode = ERROR_WRONG_USER_OR_PASSWORD;
        return false;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    /** Adds the control units under parentId, one page of numPerPage of them. */
    public boolean getControlUnitList(String servAddr, String sessionID, String parentId, int numPerPage,
                                      int curPage, List<ControlUnitInfo> list) {
        return addPage(sessionID, platform().units.stream().filter(unit -> unit.parentID.equals(parentId)),
                numPerPage, curPage, list);
    }

    /** Adds the cameras of the control unit unitId, one page of numPerPage of them. */
    public boolean getCameraListFromCtrlUnit(String servAddr, String sessionID, String unitId, int numPerPage,
                                             int curPage, List<CameraInfo> list) {
        return addPage(sessionID, platform().cameras.stream().filter(camera -> camera.controlUnitID.equals(unitId)),
                numPerPage, curPage, list);
    }

    private <T> boolean addPage(String sessionID, Stream<T> items, int numPerPage, int curPage, List<T> list) {
        if (!sessions.contains(sessionID)) {
            return false;
        }
        items.skip((long) (curPage - 1) * numPerPage).limit(numPerPage).forEach(list::add);
        return true;
    }

    public boolean getCameraInfoEx(String servAddr, String sessionID, String cameraId, CameraInfoEx info) {
        if (!sessions.contains(sessionID)) {
            return false;
        }
        for (CameraInfo camera : platform().cameras) {
            if (camera.id.equals(cameraId)) {
                info.id = camera.id;
                info.deviceId = camera.deviceID;
                return true;
            }
        }
        return false;
    }

    public boolean getDeviceInfo(String servAddr, String sessionID, String deviceId, DeviceInfo info) {
        if (!sessions.contains(sessionID)) {
            return false;
        }
        for (DeviceInfo device : platform().devices) {
            if (device.deviceID.equals(deviceId)) {
                info.deviceID = device.deviceID;
                info.setLoginName(device.getLoginName());
                info.setLoginPsw(device.getLoginPsw());
                return true;
            }
        }
        return false;
    }

    /** A new play token for a live session, or null for a session that no login gave. */
    public String getPlayToken(String sessionID) {
        return sessions.contains(sessionID) ? UUID.randomUUID().toString() : null;
    }
}
