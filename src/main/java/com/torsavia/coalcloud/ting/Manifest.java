/*
 * Holds the string name of one custom Android permission.
 */
package com.torsavia.coalcloud.ting;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torsavia.coalcloud.ting.permission.JPUSH_MESSAGE";
    }
}
