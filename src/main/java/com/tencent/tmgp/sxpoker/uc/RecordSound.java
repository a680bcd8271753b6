/*
 * Records microphone voice clips into a voice folder, named by voice ID, and plays, deletes,
 * uploads and downloads them. The voice folder is on external storage, or in app-private storage
 * when the external one cannot be created. Uploads zip a recording and post it to the server;
 * downloads fetch a zip, check its size and unzip it. A single lazily created instance holds the
 * recorder, the player, the current voice ID and the busy flags, and the static g_ methods route
 * calls to it. Upload and download run on background threads and report back by posting the voice
 * ID and a result code to the poker handler. Failures are also posted as log text to a server URL.
 */
package com.tencent.tmgp.sxpoker.uc;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class RecordSound {

	/**
	 * Upload result codes posted by setRecordMsg; the download and play codes are declared
	 * alongside them.
	 */
	public static final int RECORD_UPLOAD_SUCC = 0;
	public static final int RECORD_UPLOAD_FAILED = 1;
	public static final int RECORD_DOWNLOAD_SUCC = 2;
	public static final int RECORD_DOWNLOAD_FAILED = 3;
	public static final int RECORD_PLAY_SUCC = 4;
	public static final int RECORD_PLAY_FAILED = 5;
	
	/**
	 * States returned by playRecord and posted by setPlayState; NEEDDOWN means a download has
	 * started, and DOWNOK or DOWNFAILED is posted when it ends.
	 */
	public static final int VOICE_PLAY_NONE = 0;
	public static final int VOICE_PLAY_START = 1;
	public static final int VOICE_PLAY_PLAYING = 2;
	public static final int VOICE_PLAY_STOP = 3;
	public static final int VOICE_PLAY_FAILED = 4;
	public static final int VOICE_PLAY_NEEDDOWN = 5;
	public static final int VOICE_PLAY_DOWNOK = 6;
	public static final int VOICE_PLAY_DOWNFAILED = 7;
	
	private poker mPokerContext = null;
	
	public static RecordSound sRecordSound = null;
	
	/**
	 * Suffix added to the voice ID to form the recording file name, while zipName forms the name
	 * of the archive sent or fetched.
	 */
	private String extName = ""; 
	private String zipName = ".zip";
	
	/**
	 * Set during startRecording setup and cleared again in stopRecording or when startRecording
	 * fails.
	 */
	private MediaRecorder mRecorder = null;
	
	/**
	 * A new player is created for each playback and released by the completion listener or when
	 * starting fails.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * Folder that holds every voice file; isInSoundPath checks candidate paths against its
	 * canonical form.
	 */
	private String mSoundPath = "";
	private String mUploadURL;
	private String mDownloadURL;
	private String mVoiceID = "";
	private String mOutFile;
	private float  mVoiceLen = 0;
	/**
	 * Music stream volume saved before recording mutes the stream, restored on stop or on a failed
	 * start.
	 */
	private int m_currVolume;
	/**
	 * A second startRecording is refused while this is true.
	 */
	private boolean mIsRecording = false;
	/**
	 * playRecord is rejected while this is true, including while a background download runs.
	 */
	private boolean mIsPlaying = false;
	
	/**
	 * The external folder is tried first; if mkdirs still leaves it missing, the app's files
	 * directory is used. The URLs are built once from poker._server_ip, so a later change to that
	 * value does not reach this instance.
	 */
	public RecordSound() 
	{
		mPokerContext = (poker)poker.getContext();
		mSoundPath = Environment.getExternalStorageDirectory().toString() + "/poker/voice";
		File path = new File(mSoundPath);
		if(!path.exists())
		{
			path.mkdirs();
		    if(!path.exists())
		    {
		    	mSoundPath = poker.getContext().getApplicationContext().getFilesDir().getAbsolutePath() + "/voice";
		    	path = new File(mSoundPath);
		    	if(!path.exists())
		    	{
		    		path.mkdirs();
		    	}    			
		    }
		}	    	
		mUploadURL = "http://"+poker._server_ip+"/poker/updaterecord.php";
		mDownloadURL = "http://"+poker._server_ip+"/poker/records";
	}
	
	/**
	 * Creates the shared instance on first use, with no locking.
	 */
	public static RecordSound getRecordSound()
	{
		if(sRecordSound == null)
			sRecordSound = new RecordSound();
		return sRecordSound;
	}
	
	/**
	 * Static entry points that delegate to the singleton. The null fallbacks return false or
	 * VOICE_PLAY_NONE, but getRecordSound returns an instance whenever it returns normally.
	 */
	public static boolean g_startRecording(String voiceID)
	{
		RecordSound recordSound = getRecordSound();
		return recordSound == null ? false: recordSound.startRecording(voiceID);
	}
	
	
	public static boolean g_stopRecording(boolean isUpload)
	{
		RecordSound recordSound = getRecordSound();
		return recordSound == null ? false: recordSound.stopRecording(isUpload);
	}
	
	public static int g_playRecord(String voiceID)
	{
		RecordSound recordSound = getRecordSound();
		return recordSound == null ? VOICE_PLAY_NONE: recordSound.playRecord(voiceID);
	}
	
	public static boolean g_deleteRecord(String voiceID)
	{
		RecordSound recordSound = getRecordSound();
		return recordSound == null ? false: recordSound.deleteRecord(voiceID);
	}
	
	
	/**
	 * Posts the upload result to poker's handler as a Bundle with voiceID and code. Background
	 * threads use it to hand results to the handler's thread.
	 */
	public static void setRecordMsg(String voiceID, int code)
	{
		Message msg = new Message();
		msg.what = 23;
		Bundle bundle = new Bundle();
		bundle.putString("voiceID", voiceID);
		bundle.putInt("code", code);
		msg.setData(bundle);
		poker.getHandler().sendMessage(msg);
	}
	
	/**
	 * Posts a playback or download state for voiceID to poker's handler in the same Bundle form as
	 * setRecordMsg.
	 */
	public static void setPlayState(String voiceID,int code)
	{
		Message msg = new Message();
		msg.what = 24;
		Bundle bundle = new Bundle();
		bundle.putString("voiceID", voiceID);
		bundle.putInt("code", code);
		msg.setData(bundle);
		poker.getHandler().sendMessage(msg);
	}

		
	/**
	 * Extra text appended to the debug log lines, or an empty string when no poker context was
	 * captured.
	 */
	private String getUploadParam()
	{
		String strParam = "";
		if(mPokerContext != null)
		{
			strParam = mPokerContext.getPhotoParams();
		}
		return strParam;
	}
	
	
	/**
	 * Returns false when already recording or when the ID would resolve outside the voice folder;
	 * for example "../x" is rejected by isInSoundPath. Otherwise it mutes the music stream,
	 * keeping the old volume, and records AMR narrowband audio to mSoundPath/ID.
	 */
	private boolean startRecording(String voiceID)
	{
		boolean startsuc = false;
		if(!mIsRecording)
		{	
			if(!isInSoundPath(new File(mSoundPath + "/" + voiceID + extName)))
			{
				return startsuc;
			}
			// State is set before setup, so each catch block below must undo it; stopRecording
			// later uses mOutFile to locate the file it deletes.
			mIsRecording = true;
			mVoiceID = voiceID;
			mOutFile = voiceID + extName;
			String recordFile = mSoundPath + "/" + mOutFile;
			
			try{
				AudioManager audioManager = (AudioManager) poker.getContext().getSystemService(poker.AUDIO_SERVICE);
				m_currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);		
				mRecorder.setAudioEncodingBitRate(8);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(recordFile); 
			}catch(Exception e)
			{
				e.printStackTrace();
				mRecorder = null;	
				mIsRecording = false;
				AudioManager audioManager = (AudioManager) poker.getContext().getSystemService(poker.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_currVolume, 0);
				String logParam = "Voice[MediaRecorder create] error[Exception:"+e.toString()+"] "+getUploadParam();
				String url = "http://203.0.113.10/poker/debug/photodebug.php";
				MatchService.PostLogToServer(url, logParam);
				return startsuc;
			}
			
			// prepare and start are in their own try block; a failure here releases the recorder
			// and then undoes the state and volume as above.
			try{
				mRecorder.prepare();
				mRecorder.start();   
				startsuc = true;
			}catch(Exception e)
			{
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;	
				mIsRecording = false;
				AudioManager audioManager = (AudioManager) poker.getContext().getSystemService(poker.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_currVolume, 0);
				
				String logParam = "Voice[MediaRecorder record] error[Exception:"+e.toString()+"] "+getUploadParam();
				String url = "http://203.0.113.10/poker/debug/photodebug.php";
				MatchService.PostLogToServer(url, logParam);
			}

		}
		return startsuc;
	}
	
	/**
	 * Returns true only if the recorder stopped cleanly, and does nothing when no recording is
	 * running. The volume is restored before stopping. When upload is requested and stop
	 * succeeded, zipping and posting run on a new thread, which reports RECORD_UPLOAD_SUCC or
	 * RECORD_UPLOAD_FAILED through setRecordMsg. Otherwise the recorded file is deleted.
	 */
	private boolean stopRecording(boolean isUpload)
	{
		boolean stopsuc = false;
		if(mIsRecording)
		{
			mIsRecording = false;
			if(mRecorder != null)
			{
				AudioManager audioManager = (AudioManager) poker.getContext().getSystemService(poker.AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_currVolume, 0);
				
				try{
					mRecorder.stop();
					stopsuc = true;
				}catch(Exception e)
				{
					e.printStackTrace();
					// stop throws when no valid audio was recorded; the file is then discarded.
					isUpload = false;
					String logParam = "Voice[MediaRecorder stop] error[Exception:"+e.toString()+"] "+getUploadParam();
					String url = "http://203.0.113.10/poker/debug/photodebug.php";
					MatchService.PostLogToServer(url, logParam);
				}	
				// The recorder is released whether or not stop threw.
				mRecorder.release();
				mRecorder = null;			
				if(isUpload)
				{
					// The thread uploads the voiceID taken when stop is called, so a recording
					// started before the upload ends keeps its own mVoiceID and mOutFile.
					final String voiceID = mVoiceID;
					new Thread() {
						public void run() {
							boolean ret = uploadRecord(voiceID);
							if(ret){
								setRecordMsg(voiceID,RECORD_UPLOAD_SUCC);
							}
							else{
								setRecordMsg(voiceID,RECORD_UPLOAD_FAILED);
							}
						}
					}.start();
					// The ID and file name are cleared on both paths, so the next startRecording
					// begins from empty state.
					mOutFile = "";
					mVoiceID = "";
				}
				else
				{
					String recordFile = mSoundPath + "/" + mOutFile;
					File file = new File(recordFile);
					if(file.exists())
					{
						file.delete();
					}
					mOutFile = "";
					mVoiceID = "";
				}
			}
		}	
			
		return stopsuc;
	}
	

	/**
	 * Returns VOICE_PLAY_PLAYING while a playback or download is in progress. If the file exists
	 * locally it is played and VOICE_PLAY_START is returned. If it is missing, a background
	 * download starts and VOICE_PLAY_NEEDDOWN is returned, with DOWNOK or DOWNFAILED posted later.
	 * An out-of-folder ID or a player error returns VOICE_PLAY_FAILED. The returned code is also
	 * posted through setPlayState.
	 */
	private int playRecord(String voiceID)
	{
		int result = VOICE_PLAY_FAILED;
		if(mIsPlaying)
		{
			result = VOICE_PLAY_PLAYING;
		}
		else
		{
			// Set before any branch runs; the failure paths, the completion listener and the end
			// of the download thread each clear it.
			mIsPlaying = true;
			boolean bPlaySucc = true;
			boolean bNeedDown = false;
			String playFile = mSoundPath + "/" + voiceID + extName;
			File file = new File(playFile);
			if(!isInSoundPath(file))
			{
				bPlaySucc = false;
				mIsPlaying = false;
			}
			else if(file.exists())
			{
				try
				{
					mPlayer = new MediaPlayer();
					mPlayer.setOnCompletionListener
					(
						new MediaPlayer.OnCompletionListener()
						{
							// Runs when playback ends: it frees the player, lets the next
							// playRecord through, and posts VOICE_PLAY_STOP.
							public void onCompletion (MediaPlayer mp)
							{
								mPlayer.release();
								mPlayer = null;
								mIsPlaying = false;
								setPlayState(voiceID,VOICE_PLAY_STOP);
							}
						}
					);
						
					// The player gets the file through a file descriptor, and the stream is closed
					// once setDataSource returns.
					FileInputStream fio = new FileInputStream(new File(playFile));
					mPlayer.setDataSource(fio.getFD());   
					fio.close();
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.prepare();
					mPlayer.start();

				}catch(Exception e)
				{
					e.printStackTrace();
					if(mPlayer != null)
					{
						mPlayer.release();
						mPlayer = null;
					}
					bPlaySucc = false;
					mIsPlaying = false;
					String logParam = "Voice[MediaPlayer play] error[Exception:"+e.toString()+"] "+getUploadParam();
					String url = "http://203.0.113.10/poker/debug/photodebug.php";
					MatchService.PostLogToServer(url, logParam);
				}
				
			}
			else
			{
				// The file is not present locally, so it is fetched in the background; the
				// download thread posts a result but does not start playback.
				bPlaySucc = false;
				bNeedDown = true;	
				new Thread() {
					public void run() {
						boolean ret = downloadRecord(voiceID);
						mIsPlaying = false;
						if(ret){
							setPlayState(voiceID,VOICE_PLAY_DOWNOK);
						}
						else{
							setPlayState(voiceID,VOICE_PLAY_DOWNFAILED);
						}
					}
				}.start();
			}
			
			if(bPlaySucc)
			{
				result = VOICE_PLAY_START;
				setPlayState(voiceID,VOICE_PLAY_START);
			}
			else
			{
				if(bNeedDown)
				{
					result = VOICE_PLAY_NEEDDOWN;
					setPlayState(voiceID,VOICE_PLAY_NEEDDOWN);
				}
				else
				{
					result = VOICE_PLAY_FAILED;
					setPlayState(voiceID,VOICE_PLAY_FAILED);
				}
			}
		}
			
		return result;
		
	}
	
	/**
	 * Deletes only an existing file inside the voice folder; returns false for an out-of-folder ID
	 * or a missing file.
	 */
	private boolean deleteRecord(String voiceID)
	{
		boolean ret = false;
		String delFile = mSoundPath + "/" + voiceID + extName;
		File file = new File(delFile);
		if(isInSoundPath(file) && file.exists())
		{
			file.delete();
			ret = true;
		}
		return ret;	
	}

	/**
	 * Zips mSoundPath/ID into mSoundPath/ID.zip as a single entry named after the recording, then
	 * posts the zip as multipart/form-data in the field uploadedfile. A zip failure is only
	 * logged, and the post is still attempted. Any exception in the HTTP step sets nRet to 1, and
	 * true is returned only if nRet stays 0. The zip file is deleted at the end.
	 */
	private boolean uploadRecord(String voiceID)
	{
		int nRet = 0;
		String uploadFile = voiceID + zipName;
		String srcFilePath = mSoundPath +"/" + uploadFile;
		
		String fileName = voiceID + extName;
		String filePath = mSoundPath +"/" + fileName;
		
		ZipOutputStream outputStream = null;
		try{
			File file = new File(filePath);
			outputStream = new ZipOutputStream(new FileOutputStream(srcFilePath));
			
			byte[] buf = new byte[1024];
			FileInputStream in = new FileInputStream(file);
			ZipEntry entry = new ZipEntry(fileName);
			outputStream.putNextEntry(entry);
			
			int bytes_read;
			while((bytes_read = in.read(buf)) != -1)
			{
				outputStream.write(buf, 0, bytes_read);
			}
			
			outputStream.closeEntry();
			in.close();
			
		}catch(Exception e)
		{
			e.printStackTrace();
			String logParam = "Voice[upload zipfail] error[Exception:"+e.toString()+"] "+getUploadParam();
			String url = "http://203.0.113.10/poker/debug/photodebug.php";
			MatchService.PostLogToServer(url, logParam);
		}
		finally
		{
			if(outputStream != null)
			{
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// Multipart framing: the part opens with --boundary CRLF, then the headers, a blank line
		// and the bytes, and the body closes with CRLF --boundary-- CRLF. For ID abc the part's
		// filename is abc.zip.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "******";
		DataOutputStream dos = null;
		FileInputStream fis = null;
		
		try{
			// This system property turns off HTTP keep-alive for the whole process, not only for
			// this connection.
			System.setProperty("http.keepAlive", "false");
			URL url = new URL(mUploadURL);
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
			// Chunked streaming sends the body in chunks of up to 128 KiB, without a
			// Content-Length known up front.
			httpCon.setChunkedStreamingMode(128 * 1024);
			httpCon.setDoInput(true);
			httpCon.setDoOutput(true);
			httpCon.setUseCaches(false);
			httpCon.setRequestMethod("POST");
			httpCon.setRequestProperty("Charset", "utf-8");
			httpCon.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			dos = new DataOutputStream(httpCon.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + uploadFile+ "\"" + end);
			dos.writeBytes(end);
			
			fis = new FileInputStream(srcFilePath);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = fis.read(buffer)) != -1) 
			{
				dos.write(buffer, 0, count);
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fis.close();
			
			dos.flush();
			dos.close();
			// getInputStream throws on an HTTP error status; that lands in the outer catch and
			// makes the upload fail.
			InputStream is = httpCon.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = null;
			boolean bException = false;
			try
			{
				br = new BufferedReader(isr);
				char[] recvBuf = new char[128 * 1024];
				int recvLen = br.read(recvBuf);
				String jsonString = String.valueOf(recvBuf, 0, recvLen);
				is.close();
			}catch(Exception e)
			{
				is.close();
				bException = true;
			}
			
			// An exception while reading the reply text also counts as a failed upload.
			if(bException)
			{
				nRet = 1;
			}
			
			httpCon.disconnect();	
			
		}catch(Exception e)
		{
			e.printStackTrace();
			nRet = 1;
			try {
				if(fis != null) fis.close();
				if(dos != null) dos.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			String logParam = "Voice[upload Httpfail] error[Exception:"+e.toString()+"] "+getUploadParam();
			String url = "http://203.0.113.10/poker/debug/photodebug.php";
			MatchService.PostLogToServer(url, logParam);
		}
		
		// The temporary zip is removed whether the post succeeded or not.
		String zipFile = mSoundPath + "/" + voiceID + zipName;
		File zipFileObj = new File(zipFile);
		if(zipFileObj.exists())
		{
			zipFileObj.delete();
		}
		return nRet == 0;
}


	/**
	 * Fetches mDownloadURL/ID.zip into a .tmp file and keeps it only if its size equals the
	 * response's Content-Length. It then renames the file to the zip name, extracts the first
	 * entry into the voice folder and deletes the zip. Returns true only if every step succeeded.
	 * A non-200 status, or a body shorter than its declared length, makes it return false.
	 */
	private boolean downloadRecord(String voiceID)
	{
		if(voiceID == null || voiceID.length() <= 0)
		{
			Log.v("RecordSound", "download voiceID.length() <= 0");
			return false;
		}
		
		// IDs whose zip path would resolve outside the voice folder are rejected before any
		// network use.
		if(!isInSoundPath(new File(mSoundPath + "/" + voiceID + zipName)))
		{
			return false;
		}
		
		int nRet = 0;
		long fileLen = 0;
		
		// The URL-encoded name is used both in the request URL and for the local .tmp and zip file
		// names.
		String tmpFileName = voiceID + zipName;
		try{
			tmpFileName = URLEncoder.encode(tmpFileName, "UTF-8");
		}catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		String url = mDownloadURL + "/" + tmpFileName;
																					
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = new HttpGet(url);
		HttpResponse response;
		
		String fileSavePath = mSoundPath + "/" + tmpFileName + ".tmp";
		File outputFile = new File(fileSavePath);
		
		try
		{
			response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					fileLen = entity.getContentLength();
					try
					{
						inputStream = entity.getContent();
						
						fileOutputStream = new FileOutputStream(outputFile);
						byte[] buf = new byte[1024];
						int readLen;
						while ((readLen = inputStream.read(buf))!=-1)
						{
							fileOutputStream.write(buf, 0, readLen);
						}
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						outputFile.delete();
					}
					finally
					{
						if (fileOutputStream != null)
						{
							fileOutputStream.close();
						}
						if (inputStream != null)
						{
							inputStream.close();
						}
						// Consumes any remaining entity content before the client is closed.
						entity.consumeContent();
					}
				}
			}
			else
			{
				outputFile.delete();
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
			getRequest.abort();
			outputFile.delete();
			String logParam = "Voice[down Httpfail] error[Exception:"+e.toString()+"] "+getUploadParam();
			String urlPhoto = "http://203.0.113.10/poker/debug/photodebug.php";
			MatchService.PostLogToServer(urlPhoto, logParam);
		}
		finally
		{
			if (client!=null)
			{
				client.close();
			}
		}
		// The size check treats a file whose length differs from Content-Length as incomplete and
		// deletes it.
		if(outputFile.exists() && outputFile.length() == fileLen)
		{
			File saveFileObj = new File(mSoundPath + "/" + tmpFileName);
			outputFile.renameTo(saveFileObj);
		}
		else
		{
			outputFile.delete();
			nRet = 1;
		}
		
		if(nRet == 0)
		{	
			File fileSavePlace = new File(mSoundPath + "/" + tmpFileName);
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			ZipFile zipFile = null;
			try
			{
				// Only the first entry is extracted; any further entries are ignored, and an empty
				// archive fails the download.
				zipFile = new ZipFile(fileSavePlace);
				if (zipFile.entries().hasMoreElements()) 
				{
					ZipEntry   zipEntry  = zipFile.entries().nextElement();
					// keep only the entry's file name so it cannot be written outside the voice folder
					String outPath = mSoundPath + "/" + new File(zipEntry.getName()).getName();
					File unzipObj = new File(outPath);
					inputStream = zipFile.getInputStream(zipEntry);
					outputStream = new FileOutputStream(unzipObj);
					byte[] buf = new byte[1024];
					int bytes_read;
					while((bytes_read = inputStream.read(buf)) != -1)
					{
						outputStream.write(buf, 0, bytes_read);
					}
					outputStream.flush();
				}
				else
				{
					nRet = 1;
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				nRet = 1;
				String logParam = "Voice[down Zipfail] error[Exception:"+e.toString()+"] "+getUploadParam();
				String urlPhoto = "http://203.0.113.10/poker/debug/photodebug.php";
				MatchService.PostLogToServer(urlPhoto, logParam); 
			}
			finally
			{
				if(inputStream != null)
				{
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (outputStream!=null)
				{
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (zipFile!=null)
				{
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The downloaded zip is removed whether extraction succeeded or not, so only the extracted
		// recording remains.
		String zipFile = mSoundPath + "/" + tmpFileName;
		File zipFileObj = new File(zipFile);
		if(zipFileObj.exists())
		{
			zipFileObj.delete();
		}
		return nRet == 0;	
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator keeps a sibling such as voice2 from matching voice, and the folder itself
	 * does not pass. For ID "../x" the target resolves to the voice folder's parent and is
	 * rejected. An error while resolving a path counts as outside.
	 */
	private boolean isInSoundPath(File file)
	{
		try
		{
			String base = new File(mSoundPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}
	

}
