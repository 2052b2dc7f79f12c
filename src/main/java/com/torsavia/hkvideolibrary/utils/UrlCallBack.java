package com.torsavia.hkvideolibrary.utils;

/**
 * Told by UrlMethods.initData when the camera's details are in; 200 means getVideoUrl can be
 * called.
 */
public interface UrlCallBack {

    void onUrlCallBack(int code);
}
