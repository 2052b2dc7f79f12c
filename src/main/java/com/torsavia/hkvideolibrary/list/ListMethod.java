/*
 * Fetches a camera list from the video server through VMSNetSDK as a chain of blocking calls, each
 * run on a new background thread. Each result is posted as a message code to an Android Handler,
 * which runs on the thread that called getList, and the result is then delivered to the single
 * ListCallBack as a ListObj holding a code and a description. getList takes a snapshot of its
 * settings from TempData, and getUnitList then lists the children of pId. On success, pId becomes
 * the first unit's ID. The code then either fetches that unit's cameras or, in center mode, lists
 * one more level and follows the unit named by key. Patrol mode filters the final cameras by
 * patrolKey. The singleton instance shares pId, the lists and the handler, so overlapping getList
 * calls overwrite each other's state.
 */
package com.torsavia.hkvideolibrary.list;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.torsavia.hkvideolibrary.data.TempData;
import com.torsavia.hkvideolibrary.utils.ListCallBack;

import java.util.ArrayList;
import java.util.List;

public class ListMethod {
    /**
     * Single shared instance, and every field below belongs to it.
     */
    private static ListMethod ins = new ListMethod();
    private MsgHandler handler;

    public static final String TAG = "ListMethod";
    /**
     * Must be set before getList. Every result branch checks it for null, so with no callback each
     * outcome is silently dropped.
     */
    private ListCallBack mListCallBack = null;

    public static ListMethod getIns() {
        return ins;
    }

    public void setmListCallBack(ListCallBack mListCallBack) {
        this.mListCallBack = mListCallBack;
    }


    private String servAddr;
    private ServInfo loginData;
    private String sessionID;
    private int numPerPage;
    private int curPage;
    private List<CameraInfo> cameraInfoList;
    private List<ControlUnitInfo> ctrlUnitList;
    private int pId = 0;
    /**
     * Copied from TempData.key only when that is non-null, so otherwise it keeps the value from an
     * earlier call, or null if it was never set.
     */
    private String coalName;
    private boolean isCenter;

    private boolean responseFlag = false;

    /**
     * Must be called on a thread with a Looper, such as the main thread, because the Handler
     * constructor with no arguments binds to the current thread's Looper. A new handler is created
     * on each call.
     */
    public void getList() {
        handler = new MsgHandler();
        servAddr = TempData.getIns().getServAddr();
        loginData = TempData.getIns().getLoginData();
        isCenter=TempData.getIns().isCenter();
        pId = TempData.getIns().getpId();
        if (TempData.getIns().getKey() != null) {
            coalName = TempData.getIns().getKey();
        }
        // The failure is posted rather than reported directly, so the callback always runs later
        // on the handler thread.
        if (loginData == null) {
            Log.i(TAG, "requestSubResFromCtrlUnit loginData:" + loginData);
            handler.sendEmptyMessage(300000);
            return;
        }
        sessionID = loginData.getSessionID();
        // Only page 1 is requested, with up to numPerPage entries at each level.
        numPerPage = 10000;
        curPage = 1;
        // The SDK call blocks on the network, so it runs off the calling thread, and its outcome
        // comes back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getUnitList();

            }
        }).start();


    }

    /**
     * 获取控制中心列表
     **/
    public void getUnitList() {
        // A fresh list on each call keeps earlier results from piling up, because the SDK fills it
        // in place.
        ctrlUnitList = new ArrayList<ControlUnitInfo>();
        responseFlag = false;
        // pId is sent as text, so for example 0 is sent as "0".
        boolean ret = VMSNetSDK.getInstance().getControlUnitList(servAddr, sessionID,
                String.valueOf(pId), numPerPage, curPage, ctrlUnitList);
        Log.i(TAG, "getControlUnitList ret:" + ret);
        responseFlag = responseFlag || ret;
        if (!ret) {
            Log.e(TAG, "Invoke VMSNetSDK.getControlUnitList failed:");
            handler.sendEmptyMessage(300101);
        } else {
            Log.i("ctrlUnitList", ctrlUnitList.size() + "");
            // A successful query with no units is reported as 300102 instead of 300100, because
            // the 300100 branch reads element 0.
            if (ctrlUnitList.size() <= 0) {
                handler.sendEmptyMessage(300102);
            } else {
                handler.sendEmptyMessage(300100);
            }
        }
    }

    /**
     * 获取中心列表
     **/
    public void getUnitListFormCenter() {
        // Runs the same query as getUnitList, but pId by now holds the first top-level unit's ID,
        // so it lists the level below. Results use the 3003xx codes.
        ctrlUnitList = new ArrayList<ControlUnitInfo>();
        responseFlag = false;
        boolean ret = VMSNetSDK.getInstance().getControlUnitList(servAddr, sessionID,
                String.valueOf(pId), numPerPage, curPage, ctrlUnitList);
        Log.i(TAG, "getControlUnitList ret:" + ret);
        responseFlag = responseFlag || ret;
        if (!ret) {
            Log.e(TAG, "Invoke VMSNetSDK.getControlUnitList failed:");
            handler.sendEmptyMessage(300301);
        } else {
            Log.i("ctrlUnitList", ctrlUnitList.size() + "");
            if (ctrlUnitList.size() <= 0) {
                handler.sendEmptyMessage(300302);
            } else {
                handler.sendEmptyMessage(300300);
            }
        }
    }

    /**
     * 获取监控点列表
     **/
    public void getCameraList() {
        // Fills a fresh cameraInfoList with the cameras under the current pId. An empty list still
        // posts 300200, and emptiness is reported only in patrol mode, as 300202.
        cameraInfoList = new ArrayList<CameraInfo>();
        responseFlag = false;
        boolean ret = VMSNetSDK.getInstance().getCameraListFromCtrlUnit(servAddr, sessionID,
                String.valueOf(pId), numPerPage, curPage, cameraInfoList);
        responseFlag = responseFlag || ret;
        if (!ret) {
            Log.e(TAG, "Invoke VMSNetSDK.getCameraListFromCtrlUnit failed:");
            handler.sendEmptyMessage(300201);
        } else {
            handler.sendEmptyMessage(300200);
        }

    }

    /**
     * Runs on the handler's thread for the three success codes that MsgHandler forwards here.
     */
    private void handleSuccess(int code) {
        ListObj listObj = new ListObj();
        switch (code) {
            case 300100:
                // Integer.parseInt throws NumberFormatException for a non-numeric ID. For example,
                // ID "12" makes pId 12, and the next query lists the children of "12".
                pId = Integer.parseInt(ctrlUnitList.get(0).getControlUnitID());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // isCenter was copied from TempData in getList, so a change made there
                        // after that call does not affect this request.
                        if (isCenter) {
                            getUnitListFormCenter();
                        } else {
                            getCameraList();
                        }

                    }
                }).start();
                break;
            case 300300:
                Log.i("SUCCESS_CONTROLLIST", ctrlUnitList.size() + "");
                // No callback fires here, because handleCameraInfoListFromCenter starts the camera
                // fetch itself or posts 300302.
                handleCameraInfoListFromCenter();
                break;
            case 300200:
                Log.i("SUCCESS_CAMERAINFOLIST", cameraInfoList.size() + "");
                if (mListCallBack != null) {
                    if (TempData.getIns().isPatrol()) {
                        listObj.setDec("获取巡查监控点列表成功");
                        listObj.setCode(300200);
                        // Example: with patrolKey "GateA", the name "GateA_01" is kept because
                        // lastIndexOf("_") is 5 and substring(0, 5) is "GateA". The name "GateA"
                        // has no underscore and is kept by exact equality. For "A_B_1", only the
                        // prefix "A_B" is compared.
                        List<CameraInfo> cameraInfoPatrol = new ArrayList<CameraInfo>();
                        for (int i = 0; i < cameraInfoList.size(); i++) {
                            if (TempData.getIns().getPatrolKey().equals("")) {
                                cameraInfoPatrol.add(cameraInfoList.get(i));
                            } else {
                                int index = cameraInfoList.get(i).getName().lastIndexOf("_");
                                if (index != -1) {
                                    String patrolKeyNew = cameraInfoList.get(i).getName()
                                            .substring(0, index);
                                    if (patrolKeyNew.equals(TempData.getIns().getPatrolKey())) {
                                        cameraInfoPatrol.add(cameraInfoList.get(i));
                                    }
                                } else {
                                    if (cameraInfoList.get(i).getName()
                                            .equals(TempData.getIns().getPatrolKey())) {
                                        cameraInfoPatrol.add(cameraInfoList.get(i));
                                    }
                                }
                            }
                        }
                        // If no camera matches, the outcome is posted as the 300202 error instead
                        // of an empty success.
                        if (cameraInfoPatrol.size() == 0) {
                            handler.sendEmptyMessage(300202);
                            return;
                        }
                        listObj.setCameraInfos(cameraInfoPatrol);
                        mListCallBack.onListCallback(listObj);
                    } else {
                        listObj.setDec("获取监控点列表成功");
                        listObj.setCode(300200);
                        // The callback gets the field's list itself. A later getCameraList assigns
                        // a new list instead of clearing this one, so the list already delivered
                        // stays unchanged.
                        listObj.setCameraInfos(cameraInfoList);
                        mListCallBack.onListCallback(listObj);
                    }


                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns each error code into a ListObj that carries the same code and a description. Codes not
     * listed are ignored.
     */
    private void handleError(int code) {
        ListObj listObj = new ListObj();
        switch (code) {
            case 300000:
                if (mListCallBack != null) {
                    listObj.setCode(300000);
                    listObj.setDec("读取logindata失败");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300101:
                if (mListCallBack != null) {
                    listObj.setCode(300101);
                    listObj.setDec("获取中心列表失败");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300102:
                if (mListCallBack != null) {
                    listObj.setCode(300102);
                    listObj.setDec("获取中心列表为空");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300201:
                if (mListCallBack != null) {
                    listObj.setCode(300201);
                    listObj.setDec("获取监控点列表失败");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300202:
                if (mListCallBack != null) {
                    listObj.setCode(300202);
                    listObj.setDec("获取监控点列表为空");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300301:
                if (mListCallBack != null) {
                    listObj.setCode(300301);
                    listObj.setDec("获取中心端监控点列表失败");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            case 300302:
                if (mListCallBack != null) {
                    listObj.setCode(300302);
                    listObj.setDec("获取中心端监控点列表为空");
                    mListCallBack.onListCallback(listObj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes 300100, 300200 and 300300 to handleSuccess and the other listed codes to handleError.
     * Any other value of what is ignored.
     */
    private final class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300100://获取中心列表成功
                    handleSuccess(300100);
                    break;
                case 300300:
                    handleSuccess(300300);
                    break;
                case 300200://获取监控点列表成功
                    handleSuccess(300200);
                    break;
                case 300000://读取logindata信息失败
                    handleError(300000);
                    break;
                case 300101://获取中心列表失败
                    handleError(300101);
                    break;
                case 300102://获取中心列表为空
                    handleError(300102);
                    break;
                case 300201://获取监控点列表失败
                    handleError(300201);
                    break;
                case 300202://获取监控点列表为空
                    handleError(300202);
                    break;
                case 300301://获取中心端监控点列表失败
                    handleError(300301);
                    break;
                case 300302://获取中心端监控点列表为空
                    handleError(300302);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Runs on the handler's thread after the second unit list succeeds. coalName must be non-null
     * here, because it is logged and compared with equals.
     */
    private void handleCameraInfoListFromCenter() {
        Log.i("ctrlUnitList", ctrlUnitList.size() + "");
        Log.i("ctrlUnitList", coalName);
        for (int i = 0; i < ctrlUnitList.size(); i++) {
            // Only the first unit whose name equals coalName is followed, as with 300100, since
            // pId and cameraInfoList are shared. No match is reported as 300302.
            if (coalName.equals(ctrlUnitList.get(i).getName())) {
                pId = Integer.parseInt(ctrlUnitList.get(i).getControlUnitID());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getCameraList();
                    }
                }).start();
                return;
            }
        }
        // Reached only when no unit's name equals coalName.
        handler.sendEmptyMessage(300302);
    }
}
