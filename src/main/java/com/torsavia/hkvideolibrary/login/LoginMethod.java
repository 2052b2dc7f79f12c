/*
 * Logs a user into the video platform with credentials held in TempData and reports the outcome to
 * a LoginCallBack. loginToVideo copies the credentials into fields and calls login, which checks
 * them and runs the SDK login on a worker thread. The worker never calls the callback itself; it
 * posts integer codes to MsgHandler, which turns each code into onLoginSuccess or onLoginFailed on
 * the thread that owns the handler. When the server config can be fetched, the newer platform
 * login runs and its result goes through dealNewLoginResult; otherwise the legacy login maps the
 * source code directly. The resulting ServInfo is stored back into TempData.
 */
package com.torsavia.hkvideolibrary.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.ServerConfig;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.torsavia.hkvideolibrary.data.TempData;
import com.torsavia.hkvideolibrary.utils.LoginCallBack;

public class LoginMethod {

    public static final String TAG = "LoginMethod";
    /**
     * Created eagerly, so the constructor's SDK initialisation runs as soon as the class is
     * loaded.
     */
    private static LoginMethod ins = new LoginMethod();

    /**
     * Recreated on each loginToVideo call; the no-argument Handler constructor binds to the
     * calling thread's Looper, so loginToVideo must run on a thread with a Looper, and the
     * callback is delivered on that thread.
     */
    private MsgHandler handler;
    private String servAddr = "";
    private String centerKey = "";
    /**
     * Passed as the verification-code argument of the newer platform login; nothing in this class
     * assigns it, so it stays empty.
     */
    private String code = "";
    private String userName;
    private ServInfo servInfo;
    private String passWord;
    private String MacAddr;
    /**
     * Read by the worker in login, where true adds the requirement of a non-empty center key from
     * TempData.
     */
    private Boolean isCenter;

    private LoginCallBack mLoginCallBack = null;

    public LoginMethod() {
        MCRSDK.init();
        RtspClient.initLib();
        MCRSDK.setPrint(1, null);
        VMSNetSDK.getInstance().openLog(true);
    }

    public static LoginMethod getIns() {
        return ins;
    }

    /**
     * 调用视频登录
     */
    public void loginToVideo() {
        // Every call reads all inputs fresh from TempData, so changes made there since an earlier
        // login take effect; the worker thread started in login reads these fields.
        handler = new MsgHandler();
        servInfo = new ServInfo();
        userName = TempData.getIns().getUserName();
        passWord = TempData.getIns().getPassWord();
        servAddr = TempData.getIns().getServAddr();
        MacAddr = TempData.getIns().getMacAddr();
        isCenter = TempData.getIns().isCenter();
        login();
    }

    /**
     * Only the latest callback is kept; with none set, results are still logged but not delivered.
     */
    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.mLoginCallBack = loginCallBack;
    }

    protected void login() {
        // Computed on the calling thread before the worker starts, and used only by the legacy
        // login branch.
        final String mDomainAddress = clearDomainAddress(servAddr);
        // MsgHandler's case 2 does nothing, so posting it triggers no callback.
        handler.sendEmptyMessage(2);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The checks run in this order and the first empty field wins: with both password
                // and address empty, only 502 is posted. Each early exit posts one code and skips
                // the SDK.
                if (userName.length() <= 0) {
                    handler.sendEmptyMessage(501);
                } else if (passWord.length() <= 0) {
                    handler.sendEmptyMessage(502);
                } else if (servAddr.length() <= 0) {
                    handler.sendEmptyMessage(503);
                } else if (MacAddr.length() <= 0) {
                    handler.sendEmptyMessage(504);
                } else {

                    // Center mode adds a fifth check; an empty key posts 404 and returns before
                    // any network call.
                    if (isCenter) {
                        centerKey = TempData.getIns().getKey();
                        if (centerKey.length() <= 0) {
                            handler.sendEmptyMessage(404);
                            return;
                        }
                    }

                    ServerConfig serverConfig = new ServerConfig();
                    // A successful config fetch selects the newer platform login; a failed fetch
                    // falls back to the legacy login, which takes the host part from
                    // clearDomainAddress.
                    boolean getServerConfigSuccess = VMSNetSDK.getInstance().getServerConfig(servAddr, serverConfig, true);
                    if (getServerConfigSuccess) {
                        // Fills servInfo in place; it is stored in TempData before
                        // dealNewLoginResult picks a message, so it is stored even when the login
                        // reports failure.
                        boolean isSuccess = VMSNetSDK.getInstance().safeLoginNewPlatform(servAddr, userName, passWord, MacAddr, 3, "5060", code, servInfo.getVerifCodeKey(), servInfo, serverConfig);
                        if (servInfo != null) {
                            TempData.getInstance().setLoginData(servInfo);
                        }
                        dealNewLoginResult(servInfo, isSuccess);
                    } else {
                        boolean isSuccess = VMSNetSDK.getInstance().login(servAddr, userName, passWord, MacAddr, servInfo, mDomainAddress);
                        if (isSuccess) {
                            TempData.getInstance().setLoginData(servInfo);
                            // The mapping differs from handleLoginSuccess: here 20030 and 20031
                            // end in onLoginSuccess, 20032 and 20043 in failure, and any other
                            // code, not only 200, is posted as success 4.
                            int srcCode = TempData.getInstance().getLoginData().getSrcCode();
                            Log.i("srcCode=====", "" + srcCode);

                             if (srcCode == 20030) {
                                handler.sendEmptyMessage(20030);
                            } else if (srcCode == 20031) {
                                handler.sendEmptyMessage(20031);
                            } else if (srcCode == 20032) {
                                //20032  视频服务器故障
                                handler.sendEmptyMessage(20032);
                            } else if (srcCode == 20043) {
                                //20043  用户被锁定
                                handler.sendEmptyMessage(20043);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }
            }

        }).start();

    }


    /***
     * 登录结果处理
     */
    public void dealNewLoginResult(ServInfo servInfo, boolean isSuccess) {
        // Runs on the login worker thread and only posts messages, so the callback still runs on
        // the handler's thread. A null ServInfo and a failed login both post 5.
        if (servInfo != null) {
            if (isSuccess) {
                int code = servInfo.getSrcCode();
                handleLoginSuccess(code, servInfo);
                TempData.getInstance().setLoginData(servInfo);
            } else {
                handler.sendEmptyMessage(5);
            }

        } else {
            handler.sendEmptyMessage(5);
        }

    }

    /***
     * 登录成功处理
     */
    private void handleLoginSuccess(int successCode, ServInfo servInfo) {
        // 200, 20030 and 20031 become success, and 20032 and 20043 become failure; any other code
        // posts nothing, so no callback follows.
        switch (successCode) {
            case 200:
                handler.sendEmptyMessage(4);
                break;
            case 20030:
                handler.sendEmptyMessage(20030);
                break;
            case 20031:
                handler.sendEmptyMessage(20031);
                break;

            case 20032:
                handler.sendEmptyMessage(20032);
                break;

            case 20043:
                handler.sendEmptyMessage(20043);
                break;
            default:
                break;
        }
    }

    /**
     * 处理域名地址
     */
    private String clearDomainAddress(String domainAddress) {
        String s = null;
        if (!TextUtils.isEmpty(domainAddress)) {

            if (domainAddress.contains("http://") || domainAddress.contains("https://")) {
                String[] splits = domainAddress.split("//");
                if (splits.length >= 2) {
                    domainAddress = splits[1];
                }
            }
            if (domainAddress.contains(":")) {
                String[] str_address = domainAddress.split(":");
                s = str_address[0];
            } else if (!domainAddress.contains(":") && domainAddress.contains("/")) {
                String[] str_address = domainAddress.split("/");
                s = str_address[0];
            } else {
                s = domainAddress;
            }
        }
        return s;
    }

    /**
     * 登录成功
     */
    public void onLoginSuccess() {
        // The result carries code 200 and a fixed description whichever success message (4, 20030
        // or 20031) led here.
        LoginObj loginObj = new LoginObj();
        if (mLoginCallBack != null) {
            loginObj.setCode(200);
            loginObj.setDec("登录成功");
            mLoginCallBack.onLoginCallback(loginObj);
        }
        Log.i(TAG, "登录成功！");

    }

    /**
     * 登录失败
     */
    public void onLoginFailed(int code) {
        LoginObj loginObj = new LoginObj();

        switch (code) {
            case 5:
                // Read on the handler thread when message 5 is processed, so it is the SDK's last
                // error at that moment.
                int errorCode = VMSNetSDK.getInstance().getLastErrorCode();

                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("登录失败");
                    loginObj.setFiledErrorCode(errorCode);
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;
            case 501:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("用户名为空，登录失败！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;

            case 502:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("密码为空，登录失败！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;

            case 503:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("ip地址为空，登录失败！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;
            case 504:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("mac地址为空，登录失败！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;

            case 20032:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("视频服务器故障，请联系管理员！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;
            case 20043:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("用户被锁定！");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;
            case 404:
                if (mLoginCallBack != null) {
                    loginObj.setCode(code);
                    loginObj.setDec("登录中心端key为空，登录失败");
                    mLoginCallBack.onLoginCallback(loginObj);
                }
                break;
            default:
                break;

        }

        Log.i(TAG, "登录失败！");
    }

    /**
     * Codes 2, 3 and 6 to 9 are ignored here, so they produce no callback.
     */
    private final class MsgHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:

                    break;
                case 7:

                    break;
                case 8:

                    break;
                case 9:

                    break;

                case 2:

                    break;
                case 3:

                    break;
                case 4:
                    onLoginSuccess();

                    break;
                case 5:
                    onLoginFailed(5);
                    break;

                case 404:
                    onLoginFailed(404);
                    break;

                case 501:
                    onLoginFailed(501);
                    break;

                case 502:
                    onLoginFailed(502);
                    break;

                case 503:
                    onLoginFailed(503);
                    break;
                case 504:
                    onLoginFailed(504);
                    break;

                case 20030:
                    onLoginSuccess();
                    break;
                case 20031:
                    onLoginSuccess();
                    break;
                case 20032:
                    onLoginFailed(20032);
                    break;
                case 20043:
                    onLoginFailed(20043);
                    break;
                default:
                    // An unlisted code, e.g. 100, is re-posted as 5 and, on the next pass,
                    // reported as a login failure with the SDK error code.
                    handler.sendEmptyMessage(5);
                    break;

            }
        }
    }
}
