package com.hik.mcrsdk;

/**
 * Stand-in for the platform SDK's MCRSDK, which no registry serves. The real one loads the native
 * media libraries; here there is nothing to load.
 */
public final class MCRSDK {

    public static void init() {
    }

    public static void setPrint(int level, Object printCallback) {
    }
}
