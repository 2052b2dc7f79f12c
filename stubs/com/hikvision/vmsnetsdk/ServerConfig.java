package com.hikvision.vmsnetsdk;

/**
 * Stand-in for the platform SDK's ServerConfig. VMSNetSDK.getServerConfig answers whether the
 * platform is a new one; the configuration itself is not read by this project.
 */
public class ServerConfig {
}
