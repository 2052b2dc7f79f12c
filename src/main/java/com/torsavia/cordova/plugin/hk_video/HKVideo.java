/*
 * A Cordova plugin that connects JavaScript calls to a video library for logging in, listing
 * cameras and starting playback. Every execute call builds new login and list helpers, makes this
 * plugin their callback and the shared UrlMethods callback, then dispatches on the action name.
 * Each login action writes credentials and mode flags into the TempData singleton and starts a
 * login. Login and list results come back through the callback methods and go to JavaScript
 * through sendSuccess or sendError, which use the context stored by the most recent recognised
 * action. videoStart asks for a camera URL, and onUrlCallBack opens VideoActivity once that URL
 * arrives.
 */
package com.torsavia.cordova.plugin.hk_video;

import android.annotation.TargetApi;
import android.content.Intent;
import android.util.Log;

import com.torsavia.hkvideolibrary.VideoActivity;
import com.torsavia.hkvideolibrary.data.TempData;
import com.torsavia.hkvideolibrary.list.ListMethod;
import com.torsavia.hkvideolibrary.list.ListObj;
import com.torsavia.hkvideolibrary.login.LoginMethod;
import com.torsavia.hkvideolibrary.login.LoginObj;
import com.torsavia.hkvideolibrary.url.UrlMethods;
import com.torsavia.hkvideolibrary.utils.JsonUtils;
import com.torsavia.hkvideolibrary.utils.ListCallBack;
import com.torsavia.hkvideolibrary.utils.LoginCallBack;
import com.torsavia.hkvideolibrary.utils.UrlCallBack;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKVideo extends CordovaPlugin implements LoginCallBack, ListCallBack, UrlCallBack {

    /**
     * Replaced on every execute call, and each new instance gets this plugin as its callback
     * before any action runs.
     */
    private LoginMethod loginMethod;
    private ListMethod listMethod;
    private UrlMethods urlMethods;
    /**
     * Static, so all plugin instances share it, and every recognised action overwrites it.
     * Asynchronous results therefore reach the latest JavaScript call, not the one that started
     * the request. It is null until the first recognised action, and until then sendSuccess and
     * sendError drop their results.
     */
    private static CallbackContext pushCallbackContext;

    public static CallbackContext getCurrentCallbackContext() {
        return pushCallbackContext;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // These run before the action check, so an unknown action, which returns false, still
        // rebuilds the helpers and rebinds the shared UrlMethods callback.
        loginMethod = new LoginMethod();
        listMethod = new ListMethod();
        loginMethod.setLoginCallBack(this);
        listMethod.setmListCallBack(this);
        urlMethods = UrlMethods.getIns();
        urlMethods.setmUrlBack(this);

        // Each branch stores the context first and then sends NO_RESULT with keep-callback, so the
        // JavaScript callback stays open for later results. If args.getJSONObject(0) throws
        // because the argument is missing or not an object, the exception leaves execute after
        // NO_RESULT has already been sent.
        if (action.equals("videoLogin")) {
            pushCallbackContext = callbackContext;
            registerNotifyCallback(callbackContext);
            JSONObject obj = args.getJSONObject(0);
            this.videoLogin(obj, callbackContext);
            return true;
        } else if (action.equals("videoList")) {
            pushCallbackContext = callbackContext;
            registerNotifyCallback(callbackContext);
            // The context is not used inside videoList; the list arrives later through
            // onListCallback.
            this.videoList(callbackContext);
            return true;
        } else if (action.equals("videoLoginFormCenter")) {
            pushCallbackContext = callbackContext;
            registerNotifyCallback(callbackContext);
            JSONObject obj = args.getJSONObject(0);
            this.videoLoginFormCenter(obj, callbackContext);
            return true;
        } else if (action.equals("videoStart")) {
            pushCallbackContext = callbackContext;
            registerNotifyCallback(callbackContext);
            JSONObject obj = args.getJSONObject(0);
            this.videoStart(obj, callbackContext);
            return true;
        } else if (action.equals("videoLoginPatrol")) {
            pushCallbackContext = callbackContext;
            registerNotifyCallback(callbackContext);
            JSONObject obj = args.getJSONObject(0);
            videoLoginPatrol(obj, callbackContext);
            return true;
        }
        return false;
    }

    /**
     * All four getString reads happen before any TempData setter. A missing key therefore reports
     * "error" and leaves TempData unchanged. Plain login clears both the patrol and center flags
     * and resets pId to 0. The login outcome is reported by onLoginCallback, not here.
     */
    private void videoLogin(JSONObject args, CallbackContext callbackContext) {
        if (args != null) {
            try {
                String macAdder = args.getString("macAddr");
                String userName = args.getString("userName");
                String passWord = args.getString("password");
                String servAdder = args.getString("servAddr");
                TempData.getInstance().setMacAddr(macAdder);
                TempData.getInstance().setUserName(userName);
                TempData.getInstance().setPassWord(passWord);
                TempData.getInstance().setServAddr(servAdder);
                TempData.getInstance().setIsPatrol(false);
                TempData.getInstance().setCenter(false);
                TempData.getInstance().setpId(0);
                loginMethod.loginToVideo();
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("error");
            }
        } else {
            // CallbackContext.error sends without keep-callback, so unlike sendError it closes the
            // JavaScript callback.
            callbackContext.error("请输入信息");
        }
    }

    /**
     * Same as videoLogin, but it also requires "key", stores it with setKey and sets the center
     * flag to true.
     */
    private void videoLoginFormCenter(JSONObject args, CallbackContext callbackContext) {
        if (args != null) {
            try {
                String macAdder = args.getString("macAddr");
                String userName = args.getString("userName");
                String passWord = args.getString("password");
                String servAdder = args.getString("servAddr");
                String key = args.getString("key");
                TempData.getInstance().setMacAddr(macAdder);
                TempData.getInstance().setUserName(userName);
                TempData.getInstance().setPassWord(passWord);
                TempData.getInstance().setServAddr(servAdder);
                TempData.getInstance().setKey(key);
                TempData.getInstance().setIsPatrol(false);
                TempData.getInstance().setCenter(true);
                TempData.getInstance().setpId(0);
                loginMethod.loginToVideo();
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("error");
            }
        } else {
            callbackContext.error("请输入信息");
        }
    }

    /**
     * Patrol variant: "key" goes to setPatrolKey instead of setKey, isPatrol is true and center is
     * false.
     */
    private void videoLoginPatrol(JSONObject args, CallbackContext callbackContext) {
        if (args != null) {
            try {
                String macAdder = args.getString("macAddr");
                String userName = args.getString("userName");
                String passWord = args.getString("password");
                String servAdder = args.getString("servAddr");
                String key = args.getString("key");
                TempData.getInstance().setMacAddr(macAdder);
                TempData.getInstance().setUserName(userName);
                TempData.getInstance().setPassWord(passWord);
                TempData.getInstance().setServAddr(servAdder);
                TempData.getInstance().setPatrolKey(key);
                TempData.getInstance().setIsPatrol(true);
                TempData.getInstance().setCenter(false);
                TempData.getInstance().setpId(0);
                loginMethod.loginToVideo();
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error("error");
            }
        } else {
            callbackContext.error("请输入信息");
        }
    }

    /**
     * videoStart sets this and onUrlCallBack reads it. A second videoStart on this instance before
     * the URL arrives replaces the title that is shown.
     */
    private String title;

    protected void videoList(CallbackContext callbackContext) {
        listMethod.getList();
    }

    /**
     * "isClick" is answered at once, before any URL exists, and kept open like every stored
     * callback, so a login or list result still pending reaches it. Playback opens later from
     * onUrlCallBack.
     */
    private void videoStart(JSONObject message, CallbackContext callbackContext) {
        if (message != null) {
            try {
                title = message.getString("title");
                String cameraId = message.getString("cameraId");
                // The camera id is kept in TempData and then passed to the shared UrlMethods,
                // whose onUrlCallBack to this plugin carries on the playback.
                TempData.getInstance().setCameraId(cameraId);
                UrlMethods.getIns().initData(cameraId);
                sendSuccess("isClick");
            } catch (JSONException e) {
                e.printStackTrace();
                // This message is also used for a missing "title" or "cameraId" key, and it closes
                // the JavaScript callback.
                callbackContext.error("Expected one non-empty string argument.");
            }
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * Maps the result code to a message. Code 200 sends success "200". Code 5 sends an error of
     * "N" plus the field error code, so field code 3 gives "N3". Any other code is sent as its
     * digits, so 401 gives "401".
     */
    @Override
    public void onLoginCallback(LoginObj loginObj) {
        int code = loginObj.getCode();
        String dec = loginObj.getDec();
        Log.i("errorDec", dec);
        if (code == 200) {
            sendSuccess("200");
        } else if (code == 5) {
            sendError("N" + String.valueOf(loginObj.getFiledErrorCode()));
        } else {
            sendError(String.valueOf(code));
        }
    }

    /**
     * The whole ListObj is turned into JSON and sent on both paths. Only code 300200 counts as
     * success, and any other code sends the same JSON as an error.
     */
    @TargetApi(26)
    @Override
    public void onListCallback(ListObj listObj) {
        String result = JsonUtils.getBeanToJson(listObj);
        if (listObj.getCode() == 300200) {
            sendSuccess(result);
        } else {
            sendError(result);
        }
    }

    /**
     * In Cordova, NO_RESULT with keep-callback tells JavaScript that nothing has arrived yet while
     * keeping the callback id alive for later results.
     */
    private void registerNotifyCallback(CallbackContext callbackContext) {
        PluginResult res = new PluginResult(PluginResult.Status.NO_RESULT); // keep callback
        res.setKeepCallback(true);
        callbackContext.sendPluginResult(res);
    }

    /**
     * @param message 发送错误信息
     */
    private void sendError(String message) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, message);
        pluginResult.setKeepCallback(true);
        // Keep-callback lets several results, such as a login, a list and "isClick", reach the
        // same JavaScript callback.
        CallbackContext callbackContext = getCurrentCallbackContext();
        if (callbackContext != null) {
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Mirrors sendError with OK status, including keep-callback and dropping the result when no
     * context is stored.
     */
    private void sendSuccess(String message) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        pluginResult.setKeepCallback(true);
        CallbackContext callbackContext = getCurrentCallbackContext();
        if (callbackContext != null) {
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Only what == 200 with a non-null URL at index 0 opens playback. Any other code or a null URL
     * is ignored, and JavaScript is not told. The intent is built from the activity but started
     * from the Cordova context.
     */
    @Override
    public void onUrlCallBack(int what) {
        if (what == 200) {
            String url = UrlMethods.getIns().getVideoUrl(0);
            if (url != null) {
                Intent intent = new Intent(cordova.getActivity(),
                        VideoActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                cordova.getContext().startActivity(intent);
            }
        }
    }


    /**
     * Reads the private webView field of a CallbackContext via reflection to build a copy
     * that can send results with an explicit keep-callback flag.
     */
    protected static class CustomCallbackContext extends CallbackContext {

        public CustomCallbackContext(String callbackId, CordovaWebView webView) {
            super(callbackId, webView);
        }

        /**
         * getDeclaredField searches only the runtime class, so a subclass of CallbackContext makes
         * the lookup fail. On any failure the exception is printed, webView stays null, and a copy
         * with a null web view is still returned.
         */
        public static CustomCallbackContext newInstance(CallbackContext callbackContext) {
            CordovaWebView webView = null;
            Class<?> clazz = callbackContext.getClass();
            Field field = null;
            try {
                field = clazz.getDeclaredField("webView");
                field.setAccessible(true);
                webView = (CordovaWebView) field.get(callbackContext);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Keeping the same callback id makes results sent through the copy reach the original
            // JavaScript callback.
            return new CustomCallbackContext(callbackContext.getCallbackId(), webView);
        }

        /**
         * Sets the flag on the given result object itself, so the caller's PluginResult is changed
         * before it is sent.
         */
        public void sendPluginResult(PluginResult pluginResult, boolean keepCallback) {
            pluginResult.setKeepCallback(keepCallback);
            super.sendPluginResult(pluginResult);
        }

        /**
         * Each success and error overload wraps its value in an OK or ERROR result and passes the
         * flag on to sendPluginResult.
         */
        public void success(String message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK, message), keepCallback);
        }

        public void success(JSONObject message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK, message), keepCallback);
        }

        public void success(JSONArray message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK, message), keepCallback);
        }

        public void success(byte[] message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK, message), keepCallback);
        }

        public void success(int message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK, message), keepCallback);
        }

        public void success(boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.OK), keepCallback);
        }

        public void error(JSONObject message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), keepCallback);
        }

        public void error(String message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), keepCallback);
        }

        public void error(int message, boolean keepCallback) {
            sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message), keepCallback);
        }
    }

}
