/*
 * Bound service that queues book downloads and runs them one at a time. addDownload on the binder
 * marks the book as waiting in the database and appends it to a static queue. A RefreshThread
 * polls that queue every second, moves its head into the in-progress list and starts a
 * DownloadThread for it. That thread reports back through a DownloadListener wrapping
 * mDownloadHandler, which writes state, size and part to the database, clears isDownloading so the
 * next book can start, and opens LibraryActivity on completion. The lists and the refresh thread
 * are static and guarded by a lock on DownloadService.class.
 */
package com.gardanex.hbookstore;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    /**
     * Books waiting to start; static, so shared by every service instance, and only touched while
     * holding the DownloadService.class lock.
     */
    private static List<BookInfo> mDownloadsBooks = new ArrayList<BookInfo>();
    /**
     * Books whose download has started; an entry leaves only on DOWNLOAD_COMPLETE, and while any
     * entry remains the refresh loop keeps polling.
     */
    private static List<BookInfo> mDownloadingBooks = new ArrayList<BookInfo>();

    /**
     * The single polling thread; each loop pass checks that it is still this field, so assigning a
     * new thread makes an older one exit on its next pass.
     */
    private static volatile RefreshThread mRefreshThread;
    /**
     * Set when both lists drain or the service is destroyed; it ends the refresh loop and makes
     * the next addDownload start a fresh thread.
     */
    private static volatile boolean isStop = false;
    private DataBaseAdapter mDataBaseAdapter;
    private DownloadBinder binder = new DownloadBinder();
    /**
     * True from the moment a book is handed to a DownloadThread until the handler receives pause,
     * stop, complete or fail, which keeps downloads strictly one at a time.
     */
    private volatile boolean isDownloading = false;
    private AsyncImageLoader mAsyncImageLoader;

    public static boolean refreshThreadAlive() {
        return mRefreshThread != null && mRefreshThread.isAlive();
    }

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d("hwebook", "DownloadServiceonCreate");
        if (mDataBaseAdapter == null)
            mDataBaseAdapter = new DataBaseAdapter(this);
        if (mAsyncImageLoader == null) mAsyncImageLoader = AsyncImageLoader.getInstance();
        Log.d("hwebook", "DownloadServiceoncreate");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mDownloadsBooks.clear();
        mDownloadingBooks.clear();
        mDataBaseAdapter.updateWaitingBooks();
        // The refresh loop notices this within one sleep period of up to a second.
        isStop = true;
    }

    public class DownloadBinder extends Binder {
        public void addDownload(BookInfo textBook) {
            synchronized (DownloadService.class) {
                // Relies on BookInfo equality; a book already queued is ignored, including its
                // database updates.
                if (!mDownloadsBooks.contains(textBook)) {
                    // The file path is set before queueing because DownloadThread opens
                    // textBook.getFilePath() when it starts.
                    createDownloadPath(textBook);
                    mDownloadsBooks.add(textBook);
                    // A thread is started only when none exists or the last one has stopped or
                    // terminated. A live thread picks up the new book on its next pass.
                    if (mRefreshThread == null) {
                        mRefreshThread = new RefreshThread();
                        isStop = false;
                        if (mRefreshThread.getState() == Thread.State.NEW) mRefreshThread.start();
                    } else if (isStop || mRefreshThread.getState() == Thread.State.TERMINATED) {
                        mRefreshThread = new RefreshThread();
                        isStop = false;
                        mRefreshThread.start();
                    }
                    // 判断book表中是否存在书本
                    if (mDataBaseAdapter.getBookInfobyBookId(textBook.getBookId()) == null) {
                        mDataBaseAdapter.addBook(textBook);
                        mAsyncImageLoader.loadDrawable(textBook.getSmallLogo(), textBook.getBookId(), 0, 90, 0x00008000,
                                new AsyncImageLoader.ImageCallback() {
                                    @Override
                                    public void imageLoaded(Bitmap imageDrawable) {
                                    }
                                });
                    }
                    // 5: waiting
                    mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 5);
                }
            }
        }

        /**
         * True only when nothing is waiting and no download is active; a book already taken off
         * the queue still counts through isDownloading until the handler clears it.
         */
        public boolean isDownloadComplete() {
            return (mDownloadsBooks.size() == 0 && !isDownloading);
        }
    }

    /**
     * Returns as soon as the thread starts; the outcome arrives later as messages on
     * mDownloadHandler.
     */
    private void downloadTextBook(BookInfo textBook) {
        String urlString = textBook.getDownloadPath();
        Log.e("zjh", "downloadurl:" + urlString);
        DownloadThread downloadThread = new DownloadThread(urlString, textBook);
        downloadThread.SetDownloadListener(new DownloadListener(mDownloadHandler));
        downloadThread.start();
    }

    private class RefreshThread extends Thread {
        @Override
        public synchronized void run() {
            while (!isStop && mRefreshThread == this) {
                synchronized (DownloadService.class) {
                    // A book that paused, stopped or failed stays in mDownloadingBooks, so in that
                    // case the loop keeps polling instead of ending.
                    if (mDownloadsBooks.size() <= 0 && mDownloadingBooks.size() <= 0) {
                        isStop = true;
                        break;
                    } else {
                        if (mDownloadsBooks.size() > 0) {
                            // The head book is added to mDownloadingBooks and isDownloading is set
                            // before its thread starts, so the next pass cannot start a second
                            // download.
                            if (!isDownloading) {
                                BookInfo temp = mDownloadsBooks.get(0);
                                mDownloadingBooks.add(temp);
                                isDownloading = true;
                                downloadTextBook(temp);
                                mDownloadsBooks.remove(0);
                            }
                        }
                    }
                }
                // The sleep is outside the lock, so addDownload and the handler can take the lock
                // between passes.
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the directory named by HBookStoreApplication.file if absent, using mkdir so only one
     * missing level is made, and returns its path.
     */
    public static String getRootPath() {
        File f = new File(HBookStoreApplication.file);
        String rootPath = null;
        if (f != null) {
            if (!f.exists()) f.mkdir();
            rootPath = f.getPath().toString();
        }
        return rootPath;
    }

    /**
     * Deletes the plain files directly inside the root, leaving subdirectories, or deletes the
     * root itself when empty; returns true whatever happens.
     */
    public static boolean deleteRootPath() {
        File f = new File(HBookStoreApplication.file);
        if (f != null && f.exists() && f.isDirectory() && f.listFiles() != null) {
            if (f.listFiles().length == 0)
                f.delete();

            else {
                File[] delFile = f.listFiles();
                int i = f.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isFile())
                        delFile[j].delete();
                }
            }
        }
        return true;
    }

    /**
     * Removes the LastReadBook entry under the root if present and returns true whether or not the
     * delete succeeded.
     */
    public static boolean deleteLastPath() {
        String file = HBookStoreApplication.file + File.separator + "LastReadBook";
        Log.d("hwebook", file);
        File layoutFile = new File(file);
        if (layoutFile.exists()) {
            layoutFile.delete();
            Log.d("hwebook", "删掉了");
        }

        return true;
    }

    private void createDownloadPath(BookInfo textBook) {
        // Replaces spaces and \ / : * ? " < > | with dashes, so "A:B C" becomes "A-B-C"; two books
        // whose names reduce to the same string share one .htxt file.
        String fileName = textBook.getBookName().replaceAll("[ \\\\\\/\\:\\*\\?\\\"\\<\\>\\|]", "-");
        String dirpath = String.format("%s", getRootPath());
        File file = new File(dirpath);
        if (!file.exists()) file.mkdir();
        textBook.setFilePath(dirpath + File.separator + fileName + ".htxt");
    }

    /**
     * Integer percent: 2500 of 10000 bytes gives "25%"; a size of zero or less returns an empty
     * string instead of dividing by zero.
     */
    private String getDownloadingText(long filesize, long downloadsize) {
        if (filesize <= 0) {
            return "";
        }
        long percent = (100 * downloadsize) / filesize;
        StringBuilder downloading = new StringBuilder();
        downloading.append(percent);
        downloading.append("%");
        return downloading.toString();
    }

    // Download states: 1 downloading, 2 completed, 3 error, 4 paused
    private Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A message whose payload is not a BookInfo passes through every case without effect.
            BookInfo textBook = null;
            if (msg.obj instanceof BookInfo) {
                textBook = (BookInfo) msg.obj;
            }
            switch (msg.what) {

                case DownloadListener.DOWNLOAD_BEGIN:
                    if (textBook != null) {
                        // The size is written only when known; after a 206 resume the book keeps
                        // the size it already had.
                        if (textBook.getFileSize() != 0)
                            mDataBaseAdapter.updateFileSize(textBook.getBookId(), textBook.getFileSize());
                        mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 1);
                        mDataBaseAdapter.updateBookPart(textBook.getBookId(), textBook.getBookPart());
                    }
                    break;
                case DownloadListener.DOWNLOADING:
                    if (textBook != null) {
                        // DownloadThread sends this only about every 5 percent, which limits how
                        // often the database is written.
                        mDataBaseAdapter.updateBookDownloadSize(textBook.getBookId(), textBook.getDownloadSize());
                    }
                    break;
                case DownloadListener.DOWNLOAD_PAUSE:
                    if (textBook != null) {
                        mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 4);
                        // Clearing isDownloading lets the refresh loop start the next queued book
                        // on its next pass.
                        isDownloading = false;
                        Toast.makeText(DownloadService.this, textBook.getBookName() + "下载被停止", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DownloadListener.DOWNLOAD_STOP:
                    if (textBook != null) {
                        mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 4);
                        isDownloading = false;
                        Toast.makeText(DownloadService.this, textBook.getBookName() + "下载被停止", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DownloadListener.DOWNLOAD_COMPLETE:
                    if (textBook != null) {
                        mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 2);
                        mDataBaseAdapter.updateBookPart(textBook.getBookId(), textBook.getBookPart());
                        isDownloading = false;
                        // Locked because the refresh thread reads the same list under this lock.
                        synchronized (DownloadService.class) {
                            mDownloadingBooks.remove(textBook);
                        }
                        Toast.makeText(DownloadService.this, textBook.getBookName() + "下载完成", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(
                                DownloadService.this,
                                LibraryActivity.class);
                        // NEW_TASK is required to start an activity from a Service context; a
                        // failed launch is caught so handling of the message still finishes.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try{
                            startActivity(it);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                    break;
                case DownloadListener.DOWNLOAD_FAIL:
                    if (textBook != null) {
                        mDataBaseAdapter.updateBookDownloadState(textBook.getBookId(), 3);
                        isDownloading = false;
                        Toast.makeText(DownloadService.this, textBook.getBookName() + "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        };
    };
}
