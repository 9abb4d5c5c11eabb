/*
 * Runs one HTTP request described by a DownloadParam on its own thread, reads the whole response
 * into memory and passes it to a DownloadListener as a ByteArrayInputStream tagged with the
 * request's XmlType. getOpenedHttpConnByDownParam opens the connection and writes any request
 * body; run reads the status, buffers the body and reports completion or failure. The parameter
 * and the listener must be set before start. setStop lets another thread discard the result.
 */
package com.gardanex.hbookstore;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XmlDownloadThread extends Thread {

	private final static String TAG_DOWNLOADTHREAD = "XmlDownLoadThread";
	private DownloadListener m_losc = null;
	private DownloadParam m_downloadParam = null;
	/**
	 * volatile so that a setStop from another thread is seen by the read loop.
	 */
	private volatile boolean m_bStop = false;

	public void setDownloadParam(DownloadParam parm) {
		m_downloadParam = parm;
	}

	public void setDownloadListener(DownloadListener l) {
		m_losc = l;
	}
	
	public void setStop(boolean bStop) {
		m_bStop = bStop;
	}

	 /**
	 * 根据下载参数获取HttpURLConnection对象
	 * 
	 * @return HttpURLConnection对象
	 * @throws IOException
	 */
	public HttpURLConnection getOpenedHttpConnByDownParam () throws IOException 
	{
		HttpURLConnection conn = null;

		try {
			// A null URL returns a null connection; run then throws on it, and its catch block
			// reports the failure.
			if(m_downloadParam.getDownloadUrl() == null )
				return conn;
			
			URL httpURL = new URL(m_downloadParam.getDownloadUrl());
			conn = (HttpURLConnection) httpURL.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			// Any method other than GET enables output, for example the POST used by autoUpdate.
			conn.setDoOutput(!"GET".equals(m_downloadParam.getRequestMethod()));
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestMethod(m_downloadParam.getRequestMethod());

			if(m_downloadParam.getRequestXml()!=null && m_downloadParam.getRequestXml().length()>0)
			{
				OutputStream os = conn.getOutputStream();
				try {
					// getBytes uses the platform default charset, whatever the Charset header
					// above says.
					os.write(m_downloadParam.getRequestXml().getBytes());
					os.flush();
				} finally {
					os.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG_DOWNLOADTHREAD,"GetOpenedHttpConnByDownParam error:"+e.getMessage());
			e.printStackTrace();
			// On any failure the connection is closed and null is returned instead of an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
		return conn;
	}


	@Override
	public synchronized void run() {
		HttpURLConnection conn = null;
		try {
			conn = getOpenedHttpConnByDownParam();
			int responseCode = conn.getResponseCode();
			// A stop requested during the request ends the thread quietly, with no listener call.
			if (m_bStop)
			{
				return;
			}
			if (responseCode == 200) {
				int fileSize = conn.getContentLength();
				byte[] totalInfo = null;
				// Sizes the buffer from Content-Length when it is known, and starts at 8096 bytes
				// otherwise.
				if (fileSize > 0) {
					totalInfo = new byte[fileSize];
				} else {
					totalInfo = new byte[8096];
				}
				InputStream is = conn.getInputStream();
				byte[] temp = new byte[1024],tTmp = null;
				int readLength = 0, len = 0;
				try
				{
					// 缓冲区不足时容量翻倍
					while (!m_bStop && (len = is.read(temp)) != -1) {
						// For example, with an 8096-byte buffer, 8000 bytes already read and a
						// 1024-byte chunk, 9024 exceeds 8096, so the buffer grows to 16192 and
						// keeps the first 8000 bytes.
						if (totalInfo.length < readLength + len) {
							tTmp = new byte[totalInfo.length * 2];
							System.arraycopy(totalInfo, 0, tTmp, 0, readLength);
							totalInfo = tTmp;
							tTmp = null;
						}
						System.arraycopy(temp, 0, totalInfo, readLength, len);
						readLength += len;
					}
					// Wraps only the readLength bytes that were filled, not the spare capacity.
					ByteArrayInputStream bais = new ByteArrayInputStream(totalInfo, 0, readLength);
					if (!m_bStop && m_losc != null)
					{
						m_losc.onDownloadComplete(m_downloadParam.getXmlType(), bais);
					}
				}
				finally
				{
					is.close();
				}
			} else {
				if (m_losc != null) {
					// Any status other than 200 is reported with the status code itself as the
					// failure.
					m_losc.onDownloadFail(m_downloadParam.getXmlType(), responseCode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				Log.e(TAG_DOWNLOADTHREAD, TAG_DOWNLOADTHREAD + " run error:"
					+ conn.getURL());
			}
			Log.e(TAG_DOWNLOADTHREAD,TAG_DOWNLOADTHREAD + " run error:" + e.getMessage());
			if (m_losc != null) {
				m_losc.onDownloadFail(m_downloadParam.getXmlType(), e.getMessage());
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
