/*
 * Downloads one book over HTTP into its file, resuming from the stored download size when earlier
 * bytes exist. run opens a GET through GetOpenedHttpConnByDownParam, which adds a Range header for
 * a resume, then streams the body into a RandomAccessFile positioned at that offset while updating
 * the BookInfo. Progress and the outcome go to the listener from SetDownloadListener, which must
 * be set before start because every reporting path calls it. The static helpers print response
 * headers to the log.
 */
package com.gardanex.hbookstore;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadThread extends Thread {
    private final static String TAG = "DownloadThread";
    private String urlString;
    private BookInfo textBook;
    private DownloadListener mListener;
    private RandomAccessFile mRandOut;
    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }
    public DownloadThread(String urlStr,BookInfo textBook){
        this.urlString = urlStr;
        this.textBook = textBook;
    }
    public void setTextBook(BookInfo textBook) {
        this.textBook = textBook;
    }
    public BookInfo getTextBook() {
        return textBook;
    }

    public void SetDownloadListener(DownloadListener listener){
        mListener = listener;
    }

    /**
     * Walks header indexes until getHeaderField returns null; the status line comes back with a
     * null key, and a repeated key keeps only its last value in the insertion-ordered map.
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection http){
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i=0;;i++){
            String mine = http.getHeaderField(i);
            if (mine == null) {
                break;
            }
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    public static void printResponseHeader(HttpURLConnection http){
        Map<String, String> header = getHttpResponseHeader(http);
        for(Map.Entry<String, String> entry : header.entrySet()){
            String key = entry.getKey()!=null ? entry.getKey()+":" : "";
            printI(key+entry.getValue());
        }
    }


    private static void printI(String str){
        Log.i(TAG,str);
    }
    private static void printE(String str){
        Log.e(TAG,str);
    }

    // Download states: 1 downloading, 2 completed, 3 error
    @Override
    public synchronized void run() {
        // Returns without notifying the listener, so nothing reports an outcome for this case.
        if (urlString == null || urlString.length()==0 || textBook == null) return;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
             conn = GetOpenedHttpConnByDownParam();
            // 206 means the server honoured the Range header; 200 means the whole body, so size
            // and progress restart from zero.
            if (conn.getResponseCode() == 200  || conn.getResponseCode() == 206) {
                // For a 206 this is the count of remaining bytes, not the whole file, so fileSize
                // and the loop below measure only this response.
                long fileSize = conn.getContentLength();
                if (fileSize <= 0) {
                    throw new RuntimeException("can not get file size!");
                }
                if(conn.getResponseCode() == 200){
                    textBook.setFileSize(fileSize);
                    textBook.setDownloadSize(0);
                }
                mRandOut = new RandomAccessFile(textBook.getFilePath(),"rw");
                // Seeks to 0 for a fresh 200 or to the resume offset, so new bytes land after
                // those already saved.
                mRandOut.seek(textBook.getDownloadSize());
                textBook.setDownloadState(1);
                mListener.onDownloadBegin(XmlType.downloading,textBook);
                int bufSize = fileSize>4096?4096:(int)fileSize;
                byte[] buffer = new byte[bufSize];
                long downLoadedFileSize = 0;
                int len = 0;
                int downloadpercent = 0;
                inStream = conn.getInputStream();
                while ((len = inStream.read(buffer, 0, bufSize)) != -1) {
                    mRandOut.write(buffer, 0, len);
                    textBook.setDownloadSize(textBook.getDownloadSize() + len);
                    downLoadedFileSize += len;
                    // Reports on the first chunk, then when progress is more than 5 points past
                    // the last mark: with fileSize 1000, the first chunk sets the mark to 5, and
                    // at 120 bytes, 12 - 5 = 7 > 5 reports and moves it to 10.
                    if(downloadpercent==0 || (downLoadedFileSize*100)/fileSize - 5 > downloadpercent){
                        downloadpercent +=5;
                        mListener.onDownloading(XmlType.downloading,textBook);
                    }
                    // Remaining bytes of this response; reaching zero completes the download
                    // before the next read would hit end of stream.
                    long secondTime = fileSize-downLoadedFileSize;
                    if(secondTime == 0){
                        mRandOut.close();
                        inStream.close();
                        conn.disconnect();
                        printI("Thread " + this.getId() + " Download  is fininshed ");
                        textBook.setDownloadState(2);
                        mListener.onDownloadComplete(XmlType.downloading,textBook);
                        break;
                    }
                    // Shrinks the final read so it never asks for more than the content length.
                    if(secondTime < bufSize){
                        bufSize = (int)secondTime;
                    }
                }
                // An early end of stream becomes an IOException, reported as a failure by the
                // catch below with downloadSize kept for a later resume.
                if (downLoadedFileSize < fileSize) {
                    throw new IOException("stream ended before content length");
                }
            }else if(conn.getResponseCode() == 302){
                textBook.setDownloadState(3);

                mListener.onDownloadFileNotExist(XmlType.downloading,textBook);
                printE("Thread " + this.getId() + "failed http responseCode is " + conn.getResponseCode());
            }else{
                printE("Thread " + this.getId() + "failed http responseCode is " + conn.getResponseCode());
                textBook.setDownloadState(3);

                mListener.onDownloadFail(XmlType.downloading,textBook);
            }
        }catch (Exception e) {
            textBook.setDownloadState(3);
            mListener.onDownloadFail(XmlType.downloading,textBook);
            printE("Thread " + this.getId() + " throw Exception,reason is " + e);
        } finally {
            if (mRandOut != null) {
                try { mRandOut.close(); } catch (IOException e) { }
            }
            if (inStream != null) {
                try { inStream.close(); } catch (IOException e) { }
            }
            if (conn != null)  conn.disconnect();
        }// 关闭资源
    }

    /**
     * Returns null instead of throwing when building or opening fails; the request is sent only
     * when the caller first asks for the response code.
     */
    public HttpURLConnection GetOpenedHttpConnByDownParam() throws IOException{
        HttpURLConnection connection = null;
        try{
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(1000*30);
            connection.setReadTimeout(1000*30);

            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            // resume from the part already downloaded
            if(textBook.getDownloadSize() != 0)
                connection.setRequestProperty("RANGE", "bytes="+textBook.getDownloadSize() + "-");
        }catch(Exception e){
            Log.e(TAG,"Thread " + "GetOpenedHttpConnByDownParam" + " Failed,reson is " + e);
            connection =null;
            e.printStackTrace();
        }
        return connection;
    }

}
