/*
 * Holds process-wide values that different screens need: login credentials, the server address,
 * the session returned at login, the selected camera, patrol filter settings and the parent unit
 * ID for list queries. One eagerly created instance is shared, and getIns and getInstance return
 * that same object. Fields are plain and unsynchronised, and ListMethod.getList reads its copies
 * of servAddr, loginData, isCenter, pId, key and patrolKey from here.
 */
package com.torsavia.hkvideolibrary.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.CameraInfoEx;
import com.hikvision.vmsnetsdk.ServInfo;

/**
 * 单例，临时存储需要用到的全局变量
 **/
public final class TempData {

	private static TempData ins = new TempData();
	
	public static TempData getIns() {
		return ins;
	}

	/**
	 * When isPatrol is true, ListMethod compares this with each camera name. It must then be
	 * non-null, because it is compared with equals. An empty string keeps every camera.
	 */
	private String patrolKey;	//巡查关键字
	public String getPatrolKey() {
		return patrolKey;
	}

	public void setPatrolKey(String patrolKey) {
		this.patrolKey = patrolKey;
	}

	private boolean isPatrol;
	public boolean isPatrol() {
		return isPatrol;
	}

	public void setIsPatrol(boolean isPatrol) {
		this.isPatrol = isPatrol;
	}

	/**
	 * 是否需要先获取中心端列表
	 */
	private boolean isCenter=false;

	/**
	 * When true, ListMethod lists one more level of control units and picks the unit whose name
	 * equals key before it fetches cameras.
	 */
	public boolean isCenter() {
		return isCenter;
	}

	public void setCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}

	/**
	 * Parent control-unit ID used for the first list query. ListMethod copies it and then changes
	 * only its own copy.
	 */
	private int pId = 0;
	public int getpId() {
		return pId;
	}

	public void setpId(int pid) {
		this.pId = pid;
	}
	private String macAddr;		//Mac地址
	private String userName;	//用户名
	private String passWord;	//密码
	private String servAddr;	//服务器地址
	/**
	 * In center mode, ListMethod matches this against control-unit names, and it must be non-null
	 * then.
	 */
	private String key;
	private String cameraId;
	private String url;

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getServAddr() {
		return servAddr;
	}

	public void setServAddr(String servAddr) {
		this.servAddr = servAddr;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String coalKey) {
		this.key = coalKey;
	}

	public String getCameraId() {
		return cameraId;
	}

	public void setCameraId(String cameraId) {
		this.cameraId = cameraId;
	}

	public static TempData getInstance(){
		return ins;
	}

	/**
	 * Supplies the session ID for every list query. If it is null, ListMethod.getList reports code
	 * 300000 without querying.
	 */
	private ServInfo loginData;

	public void setLoginData(ServInfo info){
		this.loginData=info;
	}
	public ServInfo getLoginData(){
		return loginData;
	}

	private CameraInfo cameraInfo;

	public void setCameraInfo(CameraInfo camera){
		this.cameraInfo=camera;
	}
	public CameraInfo getCameraInfo(){
		return cameraInfo;
	}

	private CameraInfoEx cameraInfoEx;

	public void setCameraInfoEx(CameraInfoEx camera){
		this.cameraInfoEx=camera;
	}
	public CameraInfoEx getCameraInfoEx(){
		return cameraInfoEx;
	}

}
