/*
 * Fetches an update XML file from the game server on a background thread and reports the result to
 * native code. checkXmlUpdate builds a query from the native update time and, when the app context
 * exists, URL-encoded device and version fields. It stores the full URL and the target path in
 * static fields, then starts a thread that runs sendRequest. sendRequest reads those fields,
 * writes the response body to the file, and calls jniHelper.hasUpateFile with the path on success
 * or an empty string on failure.
 */
package com.tencent.tmgp.sxpoker.uc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class XmlFileOp extends Activity{
	
	private static Handler handler;
	/**
	 * Built once when the class loads, from poker._server_ip, so a server address set later is not
	 * picked up here.
	 */
	private static String _req_url = "http://"+poker._server_ip+"/poker/GetItemXml.php?";
	private static String _update_file = "/updateFile.xml";
	/**
	 * Shared by checkXmlUpdate and the worker thread; calling checkXmlUpdate again before a
	 * request ends overwrites these for the running thread too.
	 */
	private static String updateUrl = null;
	private static String updateFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	 @SuppressLint("DefaultLocale")
	public void checkXmlUpdate(){
	     int updateTime = jniHelper.getUpdateTime();
	     // The query always starts with the native update time, for example "update=5".
	     String getUrl = "update=" + updateTime;
	     
	     poker context = (poker) poker.getContext();
		 // Without a context only the update parameter is sent; the device fields are appended
		 // only inside this branch.
		 if (context != null ){
			 String operator;
			 String fd;
			 String imei;
			 String imsi;
			 String androidver;
			 String ver;
			 String game;
			 // Each field is encoded on its own, so an encoding failure empties that one field and
			 // keeps the others.
			 try {
				 operator = URLEncoder.encode(context.getSubscriberId(), "UTF-8");
			 } catch (UnsupportedEncodingException e) {
				 e.printStackTrace();
				 operator = "";
				 }
		            
			 try {
				 fd = URLEncoder.encode(context.getPhoneName(), "UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 fd = "";
				 }
				 try {
					 imei = URLEncoder.encode(context.getPhoneIMEI(), "UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 imei = "";
				 }
				 try {
					 imsi = URLEncoder.encode(context.getPhoneIMSI(), "UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 imsi = "";
				 }
				 try {
					 ver = URLEncoder.encode(String.valueOf(context.getVersionCode()), "UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 ver = "";
				 }
				 try {
					 androidver = URLEncoder.encode(context.getAndroidVersion(), "UTF-8");
				 } catch (UnsupportedEncodingException e) {
					 e.printStackTrace();
					 androidver = "";
				 }
				 game = "poker";
				 
				 // Example: when only the version is known, the query becomes
				 // "update=5&op=&fd=&imei=&imsi=&ver=12&androidver=&game=poker".
				 getUrl += "&op=" + operator + "&fd=" + fd + "&imei=" + imei + "&imsi=" + imsi + "&ver=" + ver + "&androidver="+androidver+"&game=" + game;
			 }
		     updateUrl = _req_url + getUrl;
		     // The result is m_appPath followed by "/updateFile.xml".
		     updateFile = poker.m_appPath + _update_file;
		        
		     // The network request runs off the calling thread, so this method returns before the
		     // file arrives.
		     new Thread(){
		     @Override
		     public void run() {
		         sendRequest();
		     	}
		     }.start();
		     
	 }
	 
	 private void sendRequest(){
		     File myFile = new File(updateFile);
		     // Creating the file first means a failure to create it ends the attempt with an
		     // empty-path callback before any network call is made.
		     if (!myFile.exists()) {
		       try {
		           myFile.createNewFile();
		           } catch (Exception e) {
		           jniHelper.hasUpateFile("");
		           return;
		       	}
		     }
		     
		     boolean bRet = false;
		     DefaultHttpClient httpClient = new DefaultHttpClient();
		     HttpGet httpGet = new HttpGet(updateUrl);
		     FileOutputStream fileOutputStream = null;
		     try {
		         HttpResponse response = httpClient.execute(httpGet);
		         int statusCode = response.getStatusLine().getStatusCode();
		         if (statusCode == HttpStatus.SC_OK) {
		             HttpEntity entity = response.getEntity();
		             if(entity != null){
		                 InputStream is = entity.getContent();
		                 if (is != null){
		                     // Opening the stream truncates the file, so earlier content is
		                     // replaced only after a 200 response with a body arrives.
		                     fileOutputStream = new FileOutputStream(new File(updateFile));
		                     byte[] buf = new byte[1024];
		                     int ch = -1; // 每次读到的数据长度
		                   
		                     while ((ch = is.read(buf)) != -1) {
		                         fileOutputStream.write(buf, 0, ch);
		                     }
		                     fileOutputStream.flush();
		                     fileOutputStream.close();
		                     is.close(); // 别忘了关闭流
		                     entity.consumeContent(); // 这里用了比stream.close()更好的方法，自动关闭流，别忘了判断entity!=null;
		                     // bRet becomes true only after the full copy; a non-200 status, a
		                     // null entity or stream, or any exception leaves it false.
		                     bRet = true;
		                 }
		             }
		         }
		     	} catch (Exception e) {
		     		try {
		     			if (fileOutputStream != null)
		     				fileOutputStream.close();
		     		} catch (Exception e2) {
		     		}
		     }
		     // The client is shut down whether the request succeeded or failed, which releases its
		     // connections.
		     httpClient.getConnectionManager().shutdown();
		     
		     if (bRet){
		    	 jniHelper.hasUpateFile(updateFile);
		     }else{
		    	 jniHelper.hasUpateFile("");
		     }
	 }
}
