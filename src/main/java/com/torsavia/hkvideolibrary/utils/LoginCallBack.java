package com.torsavia.hkvideolibrary.utils;

import com.torsavia.hkvideolibrary.login.LoginObj;

/**
 * Receives the result of LoginMethod.loginToVideo.
 */
public interface LoginCallBack {

    void onLoginCallback(LoginObj loginObj);
}
