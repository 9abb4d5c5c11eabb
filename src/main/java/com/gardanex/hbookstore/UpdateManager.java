/*
 * Checks a server for a newer app version, downloads the new APK and hands it to the system
 * installer once its signature matches the installed app. checkUpdate builds a JSON request from
 * the installed versionName and posts it through an XmlDownloadThread. The reply reaches
 * xmlHandler, which Base64-decodes and parses it, sets hasNewVersion and newVersion, and signals
 * updateHandler. downloadPackage streams the APK on its own thread into savefolder and reports
 * progress, completion, cancel or error through updateHandler, which relays each one to the
 * UpdateCallback. update installs from that same file name and does nothing if the archive cannot
 * be read or is signed differently.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private String newVersion;
	private String curVersion;
	private String updateInfo;
	private Context ctx;
	/**
	 * Download percentage, written by the download thread and read by updateHandler when it
	 * handles UPDATE_DOWNLOADING.
	 */
	private int progress;
	/**
	 * Replaced in the constructor by the public Downloads directory; downloadPackage and update
	 * both build the APK path from it, so they must agree on this folder.
	 */
	private String savefolder="/mnt/sdcard/hwbooks/";
	private UpdateCallback callback;
	/**
	 * Set by cancelDownload on the caller's thread and polled by the download loop; volatile so
	 * that the loop sees the change.
	 */
	private volatile Boolean canceled;
	/**
	 * Reset to false by checkUpdate and set to true only when the server reply has code "0", a
	 * non-empty result and a version.
	 */
	private Boolean hasNewVersion;//新版本
		
	public static final String UPDATE_CHECKURL = "http://ws.updates.example/rt/upg/soft/recg";
	public static final String UPDATE_DOWNURL = "http://wireless.bookstore.example/hbs.apk";
	public static final String UPDATE_SAVENAME = "书店.apk";
	public static final String UPDATE_APKNAME = "书店.apk";

	/**
	 * what codes for updateHandler; each one maps to a single UpdateCallback method.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;

	public String getNewVersionName(){
		return newVersion;
	}
	public String getUpdateInfo(){
		return updateInfo;
	}
	/**
	 * Methods run on the thread that updateHandler is bound to, which is the thread that
	 * constructed this UpdateManager.
	 */
	public interface UpdateCallback{
		void checkUpdateCompleted(Boolean hasNewVersion,CharSequence newVersion);
		void downloadProgressChanged(int progress);
		void downloadCanceled();
		void downloadCompleted(Boolean sucess,CharSequence errorMsg);
	}
	/**
	 * 构造
	 * @param cx
	 * @param cb
	 */
	public UpdateManager(Context cx, UpdateCallback cb){
		this.ctx=cx;
		this.callback=cb;
		this.savefolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		this.canceled=false;
		// Fills curVersion early; checkUpdate reads it again before each request.
		this.getCurVersion();
	}

	private String getCurVersion(){
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			curVersion = pInfo.versionName;                        	
		} catch (PackageManager.NameNotFoundException e) {
			// On failure curVersion keeps its previous value, which is null on the first call, and
			// string concatenation then sends "null" as ver.
			Log.e("update",e.getMessage());
		}
		return curVersion;
	}

	public void checkUpdate() {
		hasNewVersion=false; // 收到服务器答复后才知道有无新版本
		
		Log.i("@@@@@", ">>>>>>>>>>>>>>>>>>>>>>>>>>>getServerVerCode() ");
		autoUpdate(getCurVersion());
	}

/**
 * 自动更新
 */
private void autoUpdate(String curVersion) {		
	DownloadParam downloadParam = new DownloadParam();
	downloadParam.setXmlType(XmlType.autoUpdate);
	downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.autoUpdate, 0,0,0,null));
	downloadParam.setRequestXml(createUpdateParam(curVersion));
	downloadParam.setRequestMethod("POST");				
	// The check is asynchronous: checkUpdate returns before the reply, and the answer arrives
	// later as checkUpdateCompleted.
	startXmlDownload(downloadParam, xmlHandler);
}

private String createUpdateParam(String curVersion) {
	StringBuffer params = new StringBuffer();
	// Builds the JSON body by string concatenation; for example, version 1.2 produces "ver":"1.2"
	// in the body.
	params.append("{\"uid\":\"" + Utils.createDeviceId(ctx) + "\",");
	params.append("\"sid\":\"YOUR_SID\",");
	params.append("\"ver\":\""+curVersion+"\", ");
	params.append("\"type\":\"1\"}");
	return params.toString();
}

/**
 * 解析自动更新请求返回的数据
 */
private Handler xmlHandler = new Handler(){
	public void handleMessage(android.os.Message msg) {
		if (msg.arg1 == XmlType.autoUpdate.ordinal()) {
			
			switch (msg.what) {
			case DownloadListener.DOWNLOAD_COMPLETE:
				if (msg.obj instanceof InputStream) {
					
					InputStream is = (InputStream)msg.obj;
					
					StringBuilder sb = new StringBuilder();
					try {
					    BufferedReader br = new BufferedReader(new InputStreamReader(is));
					    // Lines are joined without separators, which is harmless for Base64
					    // because line breaks in it carry no data.
					    while(br.ready()){
					    String readline = br.readLine();

					    sb.append(readline);
					    }
					    br.close();

					}
					catch(IOException ie) {
					    ie.printStackTrace();
					    System.out.println("converts failed.");
					}

					String readline = sb.toString();

					// An empty reply still completes the check, with hasNewVersion left false.
					if("".equals(readline)) {
						updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
						return;
					}

					/** 响应内容为Base64编码的JSON，先解码 **/
					final String content;
					try {
						// Text that is not valid Base64 throws IllegalArgumentException, which is
						// treated the same as "no update".
						content = new String(android.util.Base64.decode(readline, android.util.Base64.DEFAULT));
					} catch (IllegalArgumentException e) {
						updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
						return;
					}


					/** 把JSON解析放这里 **/
					try {						
						JSONObject jobj = new JSONObject(content);
						if (jobj!=null) {
							String code=jobj.getString("code");
							// Only code "0" counts as success, and result must also be non-empty
							// before version is read.
							if ("0".equals(code)) {
								String json=jobj.getString("result");
								String result= (null != json)? json:"";

								//检查是否有新版本
								if (null != result && !"".equals(result)){
									// version is read from the top-level object, not from result;
									// if the key is missing, getString throws before hasNewVersion
									// is set, so the check ends as "no update".
									String verName=jobj.getString("version");
									hasNewVersion=true;
									
									newVersion=verName;
								}
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					// Sent after every parse outcome, including JSONException, so each handled
					// reply gives exactly one checkUpdateCompleted.
					updateHandler.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
				}
				break;
			default:
				break;
			}
		}
	}
	
};

	/**
	 * Installs only when the downloaded archive names this app's package and its signature array
	 * equals that of the installed app.
	 */
	public void update(){		
		File apkFile = new File(savefolder,UPDATE_APKNAME);
		if (!isSignedAsCurrentPackage(apkFile)) {
			Log.e("update", "package signature does not match installed package");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	private boolean isSignedAsCurrentPackage(File apkFile) {
		PackageManager pm = ctx.getPackageManager();
		// Returns null when the file is missing or cannot be parsed as an APK, and the check then
		// fails.
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures element by element in order, so both the count
			// and the order must match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing UpdateManager; that thread must have a Looper.
	 */
	Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECKCOMPLETED:
				callback.checkUpdateCompleted(hasNewVersion, newVersion);
				break;
			case UPDATE_DOWNLOADING:	
				callback.downloadProgressChanged(progress);
				break;
			case UPDATE_DOWNLOAD_ERROR:					
				// A null error text is passed on as an empty string.
				callback.downloadCompleted(false,msg.obj != null ? msg.obj.toString() : "");
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				callback.downloadCompleted(true,"");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				callback.downloadCanceled();
				break;		
			default:
				break;
			}
		};
	};
	public void downloadPackage() {
		// Cleared first so that an earlier cancel does not stop the new download at once.
		canceled=false;
		new Thread() {
				         
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(UPDATE_DOWNURL);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// Returns -1 when the server sends no Content-Length; progress is then never
					// updated.
					int length = conn.getContentLength();
					is = conn.getInputStream();
				
					File ApkFile = new File(savefolder,UPDATE_SAVENAME);
					if(ApkFile.exists()) 
						ApkFile.delete();
	 
					fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte buf[] = new byte[512];
					do{
						int numread = is.read(buf);
						count += numread;
						// For example, 1536 of 6144 bytes gives (1536/6144)*100 = 25.
						if (length > 0)
							progress = (int)(((float)count/length) * 100);
						// Posted for every read, before the end check, so the final read also
						// produces one progress message.
						updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOADING));
						// read returns -1 at end of stream; this branch is the only place that
						// reports completion.
						if(numread <= 0){
							updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						fos.write(buf,0,numread);
					}
					while (!canceled);
					// The loop checks canceled only after writing a chunk, so a cancel takes
					// effect after at most one more read.
					if(canceled){
						updateHandler.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
					fos.close();
					is.close();
	 
				} catch(MalformedURLException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch(IOException e) {
					e.printStackTrace();
					updateHandler.sendMessage(updateHandler.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} finally {
					if (fos != null) {
						try { fos.close(); } catch (IOException e) { }
					}
					if (is != null) {
						try { is.close(); } catch (IOException e) { }
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
	/**
	 * Only sets the flag; the download thread stops at its next loop check and posts
	 * UPDATE_DOWNLOAD_CANCELED.
	 */
	public void cancelDownload(){
		canceled=true;
	}

	/**
	 * 开始Xml的下载
	 */
	public void startXmlDownload(DownloadParam downloadParam, Handler xmlHandler) {
		XmlDownloadThread xmlDownLoadThread = new XmlDownloadThread();
		xmlDownLoadThread.setDownloadListener(new DownloadListener(xmlHandler));
		xmlDownLoadThread.setDownloadParam(downloadParam);
		xmlDownLoadThread.start();
	}
}
