/*
 * A background service that, when created, uploads two log files from the app's files directory to
 * fixed endpoints, as set in a JSON settings file there. onCreate reads logsetting.txt and takes
 * the boolean keys "net" and "login". For each log that is enabled and not empty, it schedules a
 * one-shot timer, 3 seconds for the net log and 6 seconds for the login log. The timer posts the
 * raw file and deletes it only if the server replies 200. onBind returns null, so clients cannot
 * bind to the service.
 */
package com.tencent.tmgp.sxpoker.uc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class logPush extends Service {
	
	protected String m_netLogPath;
	protected String m_loginLogPath;
	protected String m_logSettingPath;
	protected String m_netLogFile		= "lognet.txt";
	protected String m_loginLogFile 	= "loglogin.txt";
	protected String m_logSettingFile	= "logsetting.txt";

	/**
	 * Both uploads go to plain HTTP endpoints fixed in these fields; moving the server means
	 * editing them.
	 */
	protected String m_netLogUrl 	 = "http://203.0.113.10/poker/debug/netdebug.php";
	protected String m_loginLogUrl	 = "http://203.0.113.10/poker/debug/push_log.php";
	
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {

		Log.i("logPush", "robin logPush create");
		//取log文件的路径
		String appPath = getApplicationContext().getFilesDir().getAbsolutePath();
		appPath = appPath + "/";	
		m_netLogPath 	  = appPath + m_netLogFile;
		m_loginLogPath 	  = appPath + m_loginLogFile;
		m_logSettingPath  = appPath + m_logSettingFile;

		//读取推送设置
		StringBuilder jsonString = new StringBuilder("");
		// A missing or unreadable settings file leaves the builder empty, so the parse below
		// throws and both flags stay false.
		try {
		
			FileInputStream read = new FileInputStream(m_logSettingPath);
			while (true) {
				// Reads one byte at a time and casts each byte to char, so only single-byte text
				// comes through exactly.
				int ch = read.read();
				if (ch == (-1))
                    break;
                
                jsonString.append((char) ch);
			}
			read.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("logPush","robin jsonString: "+jsonString.toString());
		//解析json
        String jsonData = jsonString.toString();        
        JSONTokener jsonParser = new JSONTokener(jsonData);
        boolean bSendNetlog = false;
        boolean bSendLoginlog = false;
        try 
        {
            JSONObject setting = (JSONObject) jsonParser.nextValue();

            // getBoolean throws when a key is missing, so a file that holds only "net" still sets
            // net and leaves login false.
            bSendNetlog	 	= setting.getBoolean("net");        
            bSendLoginlog	= setting.getBoolean("login");        
        } 
        catch (JSONException e) 
        {
            	e.printStackTrace();       
        }       
		
		//发送网络log
		if(bSendNetlog)
		{
			if (checkFileEmpty(m_netLogPath)) 
			{
				Log.i("logPush", "robin NetLog Empty");			
			}
			else
			{
				Log.i("logPush","robin sendNetLog");		
				// Each log gets its own Timer, and the task cancels it first so the timer thread
				// ends after this single run.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					public void run(){
						timer.cancel();
						boolean ret = PostLogToServer(m_netLogUrl,m_netLogPath);
						if(ret)
						{
							boolean bDel = deleteLogFile(m_netLogPath);
							Log.i("logPush", "robin delete LogFile " + bDel);						
						}
					}
				};
				// The two uploads start 3 and 6 seconds after creation, three seconds apart.
				timer.schedule(task, 3000);
			}			
		}
		
		if(bSendLoginlog)
		{
			if (checkFileEmpty(m_loginLogPath)) 
			{
				Log.i("logPush", "robin LoginLog Empty");			
			}
			else
			{
				Log.i("logPush","robin sendLoginLog");		
				final Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					public void run(){
						timer.cancel();
						boolean ret = PostLogToServer(m_loginLogUrl,m_loginLogPath);
						if(ret)
						{
							boolean bDel = deleteLogFile(m_loginLogPath);
							Log.i("logPush", "robin delete LogFile " + bDel);						
						}
					}
				};
				timer.schedule(task, 6000);
			}			
		}	
	}
	
	/**
	 * A missing file counts as empty because count stays 0.
	 */
	public boolean checkFileEmpty(String path) {

		long count = 0;
		boolean isEmpty = true;
		File file = new File(path);
		if (file.exists()) {
			count = file.length();
		}
		if (count > 0)// file not empty
		{
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * Returns false both when the file does not exist and when deleting it fails.
	 */
	public boolean deleteLogFile(String path) {
		boolean ret = false;
		File file = new File(path);
		if (file.exists()) {
			ret = file.delete();
		}
		return ret;
	}


	public boolean PostLogToServer(String url, String filePath) {

		boolean returnFlag = true;
		FileInputStream fis = null;
		HttpURLConnection httpURLConnection = null;

		try {
			// Turns off HTTP keep-alive for the whole process, which also affects other
			// connections the app makes.
			System.setProperty("http.keepAlive", "false");
			URL localURL = new URL(url);

			httpURLConnection = (HttpURLConnection) localURL.openConnection();
			// 此方法用于在预先不知道内容长度时启用没有进行内部缓冲的 HTTP 请求正文的流
			httpURLConnection.setChunkedStreamingMode(128 * 1024);// 128K

			// 设置允许输入
			httpURLConnection.setDoInput(true);
			// 设置允许输出
			httpURLConnection.setDoOutput(true);
			// 不使用缓存
			httpURLConnection.setUseCaches(false);
			// 使用post提交数据
			httpURLConnection.setRequestMethod("POST");

			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			fis = new FileInputStream(filePath);

			byte[] buffer = new byte[1024];
			int count = 0;

			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}

			fis.close();
			dos.flush();
			dos.close();
			// Success means the whole file was written and the server replied 200; any other code
			// returns false and keeps the file.
			returnFlag = httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK;

			httpURLConnection.disconnect();

			Log.i("logPush", "robin sendLog " + returnFlag);
		} catch (Exception e) {
			e.printStackTrace();
			returnFlag = false;
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e2) {
			}
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return returnFlag;
	}

}
