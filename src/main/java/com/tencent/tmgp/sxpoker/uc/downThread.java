/*
 * Downloads a URL to a named file in external storage on its own thread and reports to the poker
 * handler through Message objects. run sends type 7 messages with the percent done when progress
 * updates are on. It sends type 9 with the handle flag on completion, and type 10 with the handle
 * flag on a non-200 status or an exception. showTip sends type 3 with a "tip" string in its
 * bundle. Calling setDownloadFlag(false) from another thread stops the copy after the current
 * chunk and deletes the partial file; because the field is volatile, the worker sees that write.
 */
package com.tencent.tmgp.sxpoker.uc;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class downThread extends Thread {
	private String _down_url = "";
	private volatile boolean _downFlag = true;
	private String _file_name = "";
	/**
	 * Returned as arg1 of the completion and failure messages so the handler can tell downloads
	 * apart; the value 43 makes run skip writing the file.
	 */
	private int _handle_flag = -1;
	private boolean _need_updateProgress = true;

	public downThread(String url, String name, int handleFlag,
			boolean needUpdateProgress) {
		this._down_url = url;
		this._file_name = name;
		this._handle_flag = handleFlag;
		this._need_updateProgress = needUpdateProgress;
	}

	public void setDownloadFlag(boolean flag) {
		this._downFlag = flag;
	}

	public void setDownloadURL(String url) {
		this._down_url = url;
	}

	@Override
	public void run() {
		if ("".equals(this._down_url)) {
			showTip("\ufffd\ufffd\ufffd\ufffdURL\ufffd\ufffd\ufffd\ufffd");
			return;
		}

		// run resets the flag to true, so a stop request made before the thread starts is
		// discarded.
		this._downFlag = true;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(this._down_url);
		FileOutputStream fileOutputStream = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// 数据长度
					long length = entity.getContentLength();
					InputStream is = entity.getContent();

					// With handle flag 43 the body is not saved: the stream is closed and
					// completion is reported at once.
					if (this._handle_flag == 43) {
						is.close(); // 别忘了关闭流
						entity.consumeContent(); // 这里用了比stream.close()更好的方法，自动关闭流，别忘了判断entity!=null;
						sendMsg(9, this._handle_flag);
						return;
					}

					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(),
								this._file_name);

						fileOutputStream = new FileOutputStream(
								file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int total = 0;
						int progress = 0;
						int lastProgress = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							total += ch;
							// Example: 51200 of 204800 bytes gives 100.0 * 51200 / 204800 = 25.
							progress = (int) (100.0f * total / length);
							if (this._need_updateProgress) {
								// A message is sent only when the percent has risen by at least
								// one; lastProgress is updated after every chunk.
								if (progress - lastProgress >= 1) {
									sendMsg(7, progress);
								}
								lastProgress = progress;
							}
							// 判断下载流程是否被终止
							if (this._downFlag) {
								continue;
							}
							// A stopped download deletes its file and sends no message.
							file.delete();
							return;
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						is.close();
						entity.consumeContent();
						sendMsg(9, this._handle_flag);

					}
				}
			} else {
				sendMsg(10, this._handle_flag);
			}
		} catch (Exception e) {
			showTip(e.toString());
			sendMsg(10, this._handle_flag);
		} finally {
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
			}
			// The finally block closes the file and shuts down the client on every exit, including
			// the early returns.
			httpClient.getConnectionManager().shutdown();
		}

	}

	public void sendMsg(int msgType, int arg1) {
		Message msg = new Message();
		msg.what = msgType;
		msg.arg1 = arg1;
		poker.getHandler().sendMessage(msg);
	}

	/**
	 * Only the type is set, so arg1 stays 0.
	 */
	public void sendMsg(int msgType) {
		Message msg = new Message();
		msg.what = msgType;
		poker.getHandler().sendMessage(msg);
	}

	public static void showTip(String tip_msg) {
		Message msg = new Message();
		msg.what = 3;
		Bundle bundle = new Bundle();
		bundle.putString("tip", tip_msg);
		msg.setData(bundle);
		poker.getHandler().sendMessage(msg);
	}
}
