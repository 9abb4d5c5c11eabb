/*
 * Records a crash report passed in the launching intent. It builds a header of time, app version,
 * device model, SDK and release, logs it and appends it to a log file on external storage. It then
 * posts the raw stack trace as JSON on a background download thread. The activity opens
 * LibraryActivity and finishes at once without waiting for the upload, whose reply reaches
 * xmlHandler to be read, Base64-decoded and parsed as JSON. LOG is a static path shared by all
 * instances.
 */
package com.gardanex.hpad.zlibrary.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.gardanex.SDCardCheckUtil;
import com.gardanex.hbookstore.DownloadListener;
import com.gardanex.hbookstore.DownloadParam;
import com.gardanex.hbookstore.LibraryActivity;
import com.gardanex.hbookstore.Utils;
import com.gardanex.hbookstore.XmlDownloadThread;
import com.gardanex.hbookstore.XmlType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BugReportActivity extends Activity {
	/**
	 * Intent extra key for the stack trace text; if the extra is absent, onCreate gets null and
	 * StringBuilder.append writes it as "null".
	 */
	public static final String STACKTRACE = "ireader.stacktrace";
	/**
	 * Resolved on the first saveToFile call that finds storage ready; if the check fails it stays
	 * null, so a later call tries again.
	 */
	public static String LOG = null;

	/**
	 * Returns the installed package's versionName, or an empty string if the lookup throws; used
	 * for both the log header and the JSON "ver" field.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			android.content.pm.PackageInfo pi = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String stackTrace = getIntent().getStringExtra(STACKTRACE);

		StringBuilder sb = new StringBuilder(df
				.format(Calendar.getInstance().getTime()));
		// Fields are joined by commas, and the separator line plus CRLF comes before the trace.
		sb.append(",").append(getVersionName()).append(",")
				.append(Build.MODEL).append(",").append(Build.VERSION.SDK)
				.append(",").append(Build.VERSION.RELEASE)
				.append("========================\r\n").append(stackTrace);

		Log.d("exhwebook", sb.toString());
		// The file write is synchronous, while sendBug only starts a thread, so the activity can
		// finish straight after.
		saveToFile(sb.toString());
		sendBug(stackTrace);
		
		Intent intent = new Intent(BugReportActivity.this, LibraryActivity.class);
        startActivity(intent);
		this.finish();
	}

	/**
	 * 保持log
	 */
	public void saveToFile(String content) {
		if (LOG == null) {
			if(!SDCardCheckUtil.CheckSDCardPrepared()){
				return;
			}
			LOG = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "hwbooks" + File.separator + "ex.log";
		}
		File file = new File(LOG);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true)));
			bw.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void sendBug(String content) {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.sendBug);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				XmlType.sendBug, 0, 0, 0, null));
		// Only the stack trace is sent, not the local header.
		downloadParam.setRequestXml(createSendParam(content));
		downloadParam.setRequestMethod("POST");

		startXmlDownload(downloadParam, xmlHandler);
	}
	
	private String createSendParam(String content) {
		StringBuffer params = new StringBuffer();
		// JSONObject.quote escapes the trace and wraps it in quotes, and String.valueOf turns null
		// into "null"; the device id and version are concatenated as they are.
		params.append("{\"uid\":\"" + Utils.createDeviceId(this)
				+ "\"" + ",\"sid\":\"hwebook-android\"" + ",\"ver\":\""
				+ getVersionName() + "\",\"data\":"
				+ JSONObject.quote(String.valueOf(content))
				+ ", \"type\":\"1\"}");

		return params.toString();
	}
	public void startXmlDownload(DownloadParam downloadParam, Handler xmlHandler) {
		XmlDownloadThread thread = new XmlDownloadThread();
		// The thread runs off the UI thread and reports back through DownloadListener as messages
		// to xmlHandler.
		thread.setDownloadListener(new DownloadListener(xmlHandler));
		thread.setDownloadParam(downloadParam);
		thread.start();
	}
	
	private Handler xmlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadListener.DOWNLOAD_COMPLETE:
				if (msg.obj instanceof InputStream) {
					StringBuilder sb = new StringBuilder();
					try {
						String line = null;

						BufferedReader br = new BufferedReader(
								new InputStreamReader((InputStream) msg.obj));
						// Lines are joined without separators before Base64 decoding.
						while (br.ready()) {
							line = br.readLine();
							sb.append(line);
						}
						br.close();
					} catch (IOException ie) {
						ie.printStackTrace();
						System.out.println("converts failed.");
					}
			
					String str = sb.toString();
					byte[] decode;
					try {
						// Flag 0 is Base64.DEFAULT; malformed input throws
						// IllegalArgumentException and the message is dropped.
						decode = Base64.decode(str, 0);
					} catch (IllegalArgumentException e) {
						break;
					}
					String xmlStr2 = new String(decode);
					try {
						// The decoded text must be a JSON object with a "code" string, or a
						// JSONException is printed.
						JSONObject obj = new JSONObject(xmlStr2);
						if(obj != null) {
							String code = obj.getString("code");
							if("0".equals(code)) {
								
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
				
			default:
				break;
			}
		};
	};

}
