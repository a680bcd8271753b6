/*
 * The game's main activity. Loading the class loads the native library "game", and onCreate
 * publishes the activity and a main-thread Handler in static fields for other code to reach. The
 * handler routes each message by its what code, either to a toast or to a jniHelper callback.
 * onCreate then starts the logPush service and the XmlFileOp update check. The device getters wrap
 * platform lookups so that a null or an exception becomes "" (0 for the version code).
 */
package com.tencent.tmgp.sxpoker.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.concurrent.Callable;

public class poker extends Activity {

	static {
		System.loadLibrary("game");
	}

	// 游戏服务器地址 host[:port]，默认指向本机的游戏服务器替身
	public static String _server_ip = "127.0.0.1:8080";
	public static String m_appPath = null;
	/**
	 * Null until the first onCreate; each new instance replaces it.
	 */
	private static poker sContext = null;
	private static Handler sHandler = null;

	public static Context getContext() {
		return sContext;
	}

	public static Handler getHandler() {
		return sHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		m_appPath = getFilesDir().getAbsolutePath();
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends
		// the message. What codes not listed are ignored.
		sHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				switch (msg.what) {
				case 3:
					Toast.makeText(poker.this, data.getString("tip"), Toast.LENGTH_SHORT).show();
					break;
				case 7:
				case 9:
				case 10:
					jniHelper.openUIOperation(msg.what, msg.arg1);
					break;
				case 23:
					jniHelper.recordCallback(data.getString("voiceID"), data.getInt("code"));
					break;
				case 24:
					jniHelper.playStateCallback(data.getString("voiceID"), data.getInt("code"));
					break;
				}
			}
		};
		startService(new Intent(this, logPush.class));
		new XmlFileOp().checkXmlUpdate();
	}

	// 平台没有或不给的值返回 ""
	private static String platformValue(Callable<String> value) {
		try {
			String s = value.call();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	private TelephonyManager phone() {
		return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	public String getSubscriberId() {
		// Gives the SIM operator code; the TelephonyManager subscriber id is what getPhoneIMSI
		// returns.
		return platformValue(() -> phone().getSimOperator());
	}

	public String getPhoneName() {
		return platformValue(() -> Build.MODEL);
	}

	public String getPhoneIMEI() {
		return platformValue(() -> phone().getDeviceId());
	}

	public String getPhoneIMSI() {
		return platformValue(() -> phone().getSubscriberId());
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getAndroidVersion() {
		return platformValue(() -> Build.VERSION.RELEASE);
	}

	public String getPhotoParams() {
		return "phone[" + getPhoneName() + "] android[" + getAndroidVersion() + "] ver[" + getVersionCode() + "]";
	}
}
