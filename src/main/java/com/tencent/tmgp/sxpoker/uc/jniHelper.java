/*
 * Declares static native entry points through which Java code passes login, payment, sharing,
 * recording, photo and update events to native game code. The same entry points also ask native
 * code for values such as the state code and the update time. This class does not load the native
 * library, so a call throws UnsatisfiedLinkError unless the library was loaded elsewhere first.
 */
package com.tencent.tmgp.sxpoker.uc;

public class jniHelper {
    /**
     * Platform identifiers are kept as plain int constants, with values 2 and 3.
     */
    public static final int  PLATFROM_SINA = 2;
    public static final int  PLATFORM_QQ = 3;
    
    public static native void ucInitSucCallback();
    public static native void ucLoginCallback(String sid);
    public static native void ucLoginCancel();
    public static native void ucLogOutCallback();
    public static native void weixinLoginCallBack(String code);
    public static native void tencentLoginCallBack(String openid,String token,String payToken,String pf,String pfKey,String key, String payKey, boolean bNeedRegist);
    public static native void tencentLoginCancel(String type);
    public static native void shareCallback();

    public static native void gameOnPause();
    public static native void gameOnResume();
    public static native void gameExit();
    public static native void gameOnStop();
    public static native int getStateCode();
    
    public static native void pushData(byte b0,byte b1, int num,byte[] buf);
    public static native void payCallBack(int paytype,String param1,String param2,String param3,int param4,String param5);
    public static native void recordCallback(String path,int time);
    public static native void QueryCallback(String url,int money);
    public static native void bbsLoginRet(boolean isSucc);
    
    public static native void uploadPhoto(String path,int success);
    public static native void QueryPicCallback();
    public static native void playStateCallback(String type,int gameType);
    public static native void reloadPhoto(String path ,int gameType);
    
    public static native void openUIOperation(int operationID,int val);
	public static native void sendChannel(String musictpye);
	public static native void soundSetRet(boolean bOpen);
    public static native void updateFileFinish(String filePath);
    /**
     * XmlFileOp reads this value and sends it as the "update" query parameter.
     */
    public static native int getUpdateTime();
    /**
     * XmlFileOp calls this with the saved file path after a successful update fetch, or with an
     * empty string on failure.
     */
    public static native void hasUpateFile(String filePath);
    public static native void sendlimit(String last, String current);
    public static native void startUpload();
    public static native void updateUserAddress(String address);
    public static native void sendSimulator(int simuMask, String simuDomain);
    public static native void umengPayChannel(String beforePaySn);
}
