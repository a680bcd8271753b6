/*
 * Sends a string as the UTF-8 body of an HTTP POST on a new thread and returns at once, so the
 * caller gets no result and failures are only printed.
 */
package com.tencent.tmgp.sxpoker.uc;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MatchService {

	// 像 logPush.PostLogToServer 发送文件一样发送文字；在新线程里发，Android 不许在 UI 线程上用网络
	public static void PostLogToServer(final String url, final String text) {
		new Thread() {
			public void run() {
				try {
					// This is a JVM-wide property, so it turns off connection reuse for every
					// later HttpURLConnection in the process, not just this one.
					System.setProperty("http.keepAlive", "false");
					HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
					httpURLConnection.setChunkedStreamingMode(128 * 1024);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestMethod("POST");
					DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
					dos.write(text.getBytes("UTF-8"));
					dos.flush();
					dos.close();
					httpURLConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
