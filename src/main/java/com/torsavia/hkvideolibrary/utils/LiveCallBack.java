package com.torsavia.hkvideolibrary.utils;

/**
 * Told by LiveControl of each change of the stream, as one of its 100xx codes.
 */
public interface LiveCallBack {

    void onMessageCallback(int code);
}
