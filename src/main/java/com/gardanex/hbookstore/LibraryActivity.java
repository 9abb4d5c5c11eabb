/*
 * Shows the user's downloaded books as pages of a four-column grid in a ViewPager, with a row of
 * dot images marking the current page, and buttons for the shop, the account screen and the
 * last-read book. onCreate first runs init, which picks external or internal storage for book
 * files, saves that choice in preferences, sets the shared path fields on HBookStoreApplication
 * and creates the directories. lib then reads the books from the database and builds the pages.
 * When a network is available, onCreate also posts an update check and, if needed, a login with
 * the saved user; both run on an XmlDownloadThread, and their results come back to xmlHandler on
 * the main thread. onResume rereads the network state and rebuilds the pages, and deleting a book
 * calls onResume to refresh the grid.
 */
package com.gardanex.hbookstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.SDCardCheckUtil;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.parser.htxt.HtxtParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BookBaseActivity {
    /**
     * Set in onCreate to the most recently created instance; getInstance returns null until the
     * first onCreate has run.
     */
    public static LibraryActivity Instance;
    /**
     * Books per ViewPager page; with the four columns set in getPageView, 16 gives four rows. lib
     * divides by this value, so it must stay positive, as zero would throw an ArithmeticException.
     */
    public int PAGE_SIZE = 16;
    /**
     * One dot per page, where index i marks page i; onPageSelected indexes into this list by page
     * position, so it must hold as many entries as the adapter has pages.
     */
    private List<ImageView> mImageCircleViews;
    private ViewPager mViewPager;
    private ViewGroup mImageCircleViewGroup;
    private static DisplayMetrics dm = new DisplayMetrics();
    /**
     * Badge bitmaps are kept static so later instances reuse them; init and onResume decode them
     * only while they are still null, and GridViewAdapter draws them over covers.
     */
    private static Bitmap free;
    private static Bitmap pre;
    /**
     * Set to true once the user answers the update dialog, whichever button they press; while it
     * is true, onCreate skips the update check for the rest of the process.
     */
    public static boolean isUpgrade = false;
    /**
     * Cached connectivity flag, refreshed by init and onResume and by the button handlers through
     * CheckNetwork.
     */
    public static boolean isNetwork = false;
    /**
     * Saved user read from the database in onCreate; a successful login response writes its
     * session ID into this same object.
     */
    private static UserInfo userInfo = null;
    /**
     * Layout view used only as a size template: GridViewAdapter copies its width and height to
     * each cover ImageView.
     */
    private ImageView item;

    public static LibraryActivity getInstance() {
        return Instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so the storage paths and directories exist before lib reads books and
        // before any download starts.
        init();
        Instance = this;
        setContentView(R.layout.mylibrary);

        userInfo = mDataBaseAdapter.getUserInfo();

        item=(ImageView)findViewById(R.id.grid_item);

        // 书城
        Button gotoShopButton = (Button) findViewById(R.id.btn_go_bookshop);
        // Opens the shop only when the network is up. If the cached flag is false, CheckNetwork
        // queries again and, when still offline, shows a dialog that points to system settings
        // instead of navigating.
        gotoShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isNetwork){
                	startActivity(new Intent(LibraryActivity.this, TitleBarActivity.class));
                }else{
                	isNetwork=CheckNetwork();
                	if(isNetwork){
	                	startActivity(new Intent(LibraryActivity.this, TitleBarActivity.class));
                	}
                }
            }
        });

        Button accountButton = (Button) findViewById(R.id.btn_account);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Uses the same network gate as the shop button; a logged-in application user goes
            	// to the account screen, otherwise a toast is shown and the login screen opens.
            	if(isNetwork){
            		if (mApplication.getUserInfo() != null) {
            			startActivity(new Intent(LibraryActivity.this, AccountActivity.class));
            		}else{
            			Toast.makeText(LibraryActivity.this, "需要登录才能查看用户信息", Toast.LENGTH_LONG).show();
            			startActivity(new Intent(LibraryActivity.this, LoginActivity.class));
            		}
            	}else{
            			isNetwork=CheckNetwork();
            			if(isNetwork){
            				if (mApplication.getUserInfo() != null) {
            					startActivity(new Intent(LibraryActivity.this, AccountActivity.class));
            				}else{
            					Toast.makeText(LibraryActivity.this, "需要登录才能查看用户信息", Toast.LENGTH_LONG).show();
            					startActivity(new Intent(LibraryActivity.this, LoginActivity.class));
            				}
            			}				
            		}
            	 }
                
        });

        Button readLastButton = (Button) findViewById(R.id.btn_read_last);
        readLastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Instead of a file path, the reader gets the fixed string
                    // GARDANEX_LAST_READ_BOOK under "path" inside the "open" bundle; this is the
                    // same bundle shape that openBook uses.
                    Intent it = new Intent(LibraryActivity.this,
                            ReaderActivity.class);
                    Bundle data = new Bundle();
                    data.putString("path", "GARDANEX_LAST_READ_BOOK");
                    it.putExtra("open", data);
                    // A failure to start the reader is logged and reported with a toast rather
                    // than crashing the library screen.
                    try {
                        startActivity(it);
                    } catch (Exception e) {
                        Log.e("hwebook", "open last read book failed", e);
                        Toast.makeText(LibraryActivity.this, "无法打开书籍", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // book page viewPager
        mImageCircleViewGroup = (ViewGroup) findViewById(R.id.layout_circle_images);
        mImageCircleViews = new ArrayList<ImageView>();

        mViewPager = (ViewPager) findViewById(R.id.viewpager_book);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Marks the selected dot, and the loop then clears every other dot, so exactly one
                // dot is highlighted.
                mImageCircleViews.get(position).setBackgroundResource(
                        R.drawable.ico_pagelist_selected);
                for (int i = 0; i < mImageCircleViews.size(); i++) {
                    if (position != i)
                        mImageCircleViews.get(i).setBackgroundResource(
                                R.drawable.ico_pagelist_noselect);
                }
            }
        });
        // Pages are built before the network work below, so the library is usable offline.
        lib();
        if (isNetwork) {
            if (!isUpgrade) {
                // If the package lookup fails, versionName stays empty and the update request is
                // sent with an empty "ver".
                String versionName = "";
                try {
                    versionName = getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                autoUpdate(versionName);
            }
            // Logs in again only when a user was saved in the database and the application has no
            // user in memory yet.
            if (userInfo != null && mApplication.getUserInfo() == null) {
                login(userInfo);
            }
        }
    }

    private void init() {
        // Connectivity is read here before onCreate decides whether to check for updates.
        isNetwork = isNetworkConnected(this);
        Log.d("hwebook", "net==========" + isNetwork);
        dm = getResources().getDisplayMetrics();
        if (free == null) {
            free = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ico_freebook);
        }
        if (pre == null) {
            pre = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ico_previousbook);
        }

        // 根据SD卡是否可用选择文件存放目录，选择结果保存在配置中
        SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Stored choice: -1 means not decided yet, 1 means external storage, and any other value
        // means internal storage. The first launch decides and saves the choice, so later launches
        // keep the same location even if the card state changes. For example, with a card present
        // the book root becomes <external>/hwbooks and images go to <external>/hwbooks/images;
        // without one, hwbooks goes under the files dir and images under the cache dir.
        int sdcard = sp.getInt("sdcard", -1);
        if (sdcard == -1) {
            SharedPreferences.Editor editor = sp.edit();
            if (SDCardCheckUtil.CheckSDCardPrepared()) {
                editor.putInt("sdcard", 1);
                // commit writes the choice synchronously, so it is saved before the paths are
                // used.
                editor.commit();
                HBookStoreApplication.file = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "hwbooks";
                HBookStoreApplication.images = HBookStoreApplication.file
                        + File.separator + "images";
            } else {
                editor.putInt("sdcard", 0);
                editor.commit();
                HBookStoreApplication.file = getFilesDir().getAbsolutePath()
                        + File.separator + "hwbooks";
                HBookStoreApplication.images = getCacheDir().getAbsolutePath()
                        + File.separator + "images";
            }
        } else if (sdcard == 1) {
            HBookStoreApplication.file = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "hwbooks";
            HBookStoreApplication.images = HBookStoreApplication.file + File.separator + "images";
        } else {
            HBookStoreApplication.file = getFilesDir().getAbsolutePath() + File.separator + "hwbooks";
            HBookStoreApplication.images = getCacheDir().getAbsolutePath() + File.separator + "images";
        }

        Log.d("hwebook", String.valueOf(sp.getInt("sdcard", -1)));
        Log.d("hwebook", HBookStoreApplication.file);
        Log.d("hwebook", HBookStoreApplication.images);
        // Depends on HBookStoreApplication.file and images being set above.
        createDirectory();
    }

    /**
     * Creates each missing directory, including parents, with mkdirs: the book root, images, and
     * the hidden .layout and .ireader folders under the root. It also publishes the temp paths
     * used elsewhere.
     */
    private void createDirectory() {
        File f = new File(HBookStoreApplication.file);
        if (!f.exists()) {
            f.mkdirs();
        }
        File f1 = new File(HBookStoreApplication.images);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        File f2 = new File(HBookStoreApplication.file + File.separator + ".layout");
        if (!f2.exists()) {
            f2.mkdirs();
        }
        File f3 = new File(HBookStoreApplication.file + File.separator + ".ireader");
        if (!f3.exists()) {
            f3.mkdirs();
        }

        // The temp directory is always under the internal cache, whatever storage choice was made
        // for books.
        File f4 = new File(getCacheDir().getAbsolutePath()
                + File.separator + "temp");
        if (!f4.exists()) {
            f4.mkdirs();
        }
        HBookStoreApplication.temp = f4.getAbsolutePath();
        // HtxtParser is given a single fixed scratch file path, temp.tmp, inside that temp
        // directory.
        HtxtParser.tempDir = HBookStoreApplication.temp + File.separator
                + "temp.tmp";
        Log.d("hwebook", "aabb==" + HBookStoreApplication.temp);
    }

    /**
     * POSTs the JSON from createUpdateParam to the URL Utils returns for autoUpdate; the answer
     * reaches xmlHandler, which recognises it by msg.arg1 equal to XmlType.autoUpdate.ordinal().
     */
    private void autoUpdate(String version) {
        DownloadParam downloadParam = new DownloadParam();
        downloadParam.setXmlType(XmlType.autoUpdate);
        downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
                XmlType.autoUpdate, 0, 0, 0, null));
        downloadParam.setRequestXml(createUpdateParam(version));
        downloadParam.setRequestMethod("POST");
        startXmlDownload(downloadParam, xmlHandler);
    }

    private String createUpdateParam(String version) {
        // Builds the body by string concatenation. For example, version 1.2 gives {"uid":"<device
        // id>","sid":"hwebook-android","ver":"1.2", "type":"1"}.
        StringBuffer params = new StringBuffer();
        params.append("{\"uid\":\"" + Utils.createDeviceId(this) + "\","
                + "\"sid\":\"hwebook-android\",\"ver\":\"" + version + "\", "
                + "\"type\":\"1\"}");
        return params.toString();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on that thread and may show dialogs. It tells the two request types apart by msg.arg1.
     */
    private Handler xmlHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == XmlType.autoUpdate.ordinal()) {
                switch (msg.what) {
                    case DownloadListener.DOWNLOAD_COMPLETE:
                        // Only an InputStream payload is handled; any other obj falls through to
                        // break without doing anything.
                        if (msg.obj instanceof InputStream) {

                            StringBuilder sb = new StringBuilder();
                            String readline = null;
                            try {
                                BufferedReader br = new BufferedReader(
                                        new InputStreamReader((InputStream) msg.obj));
                                // 读取直到文件末尾
                                while (br.ready()) {
                                    readline = br.readLine();
                                    sb.append(readline);
                                }
                                br.close();
                            } catch (IOException ie) {
                                ie.printStackTrace();
                                System.out.println("converts failed.");
                            }
                            readline = sb.toString();
                            // An empty body skips decoding and parsing entirely.
                            if (!"".equals(readline)) {
                                try {
                                	// Flag 0 is Base64.DEFAULT. If decoding throws, readline keeps
                                	// the raw text and JSON parsing is still attempted on it.
                                	readline=new String(android.util.Base64.decode(readline, 0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    JSONObject obj = new JSONObject(readline);
                                    // Code "0" means success, and "result" then holds the download
                                    // URL; a missing key makes getString throw a JSONException,
                                    // which the catch below handles.
                                    if (obj != null && "0".equals((String) obj.getString("code"))) {
                                        final String url = (String) obj
                                                .getString("result");
                                        boolean isNeedUpdate = false;
                                        // An empty URL means no update is available, so no dialog
                                        // is shown.
                                        isNeedUpdate = (url != null);
                                        isNeedUpdate &= !"".equals(url);
                                        if (isNeedUpdate) {
                                            final Dialog dlg = new AlertDialog.Builder(
                                                    LibraryActivity.this).create();
                                            // setContentView is called after show, because
                                            // AlertDialog sets up its own layout when it is first
                                            // shown, which would replace content set earlier.
                                            dlg.show();
                                            dlg.setContentView(R.layout.alert_upgrade);
                                            Button okButton = (Button) dlg
                                                    .findViewById(R.id.btn_upgrade_Ok);
                                            okButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    // Records that the prompt was answered, then opens
                                                    // the URL with ACTION_VIEW.
                                                    isUpgrade = true;
                                                    dlg.dismiss();
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    Uri content_url = Uri.parse(url);
                                                    intent.setData(content_url);
                                                    startActivity(intent);
                                                }
                                            });

                                            Button cancleButton = (Button) dlg
                                                    .findViewById(R.id.btn_upgrade_cancel);
                                            cancleButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    isUpgrade = true;
                                                    dlg.dismiss();
                                                }
                                            });
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (msg.arg1 == XmlType.userLogin.ordinal()) {
                switch (msg.what) {
                    case DownloadListener.DOWNLOAD_COMPLETE:
                        SaxHandlerFactory factory = SaxHandlerFactory
                                .getInstance();
                        SaxHandler handler = factory
                                .newDefaultHandler(XmlType.userLogin);
                        if (msg.obj instanceof InputStream) {
                            handler.parseXml((InputStream) msg.obj);
                            if (handler.getReturnCode() == 0) {
                                userInfo.setSessionId((String) handler
                                        .getInfos());
                                mApplication.setUserInfo(userInfo);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    };

    /**
     * Uses the same request path as autoUpdate, but with the userLogin type, URL and a
     * form-encoded body.
     */
    private void login(UserInfo userInfo) {
        DownloadParam downloadParam = new DownloadParam();
        downloadParam.setXmlType(XmlType.userLogin);
        downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
                XmlType.userLogin, 0, 0, 0, null));
        downloadParam.setRequestXml(createLoginRequestXml(userInfo));
        downloadParam.setRequestMethod("POST");
        startXmlDownload(downloadParam, xmlHandler);
    }

    /**
     * Each call starts a new thread; the DownloadListener wraps the given handler, and the result
     * comes back through it.
     */
    public void startXmlDownload(DownloadParam downloadParam,
            Handler xmlHandler) {
        XmlDownloadThread thread = new XmlDownloadThread();
        thread.setDownloadListener(new DownloadListener(xmlHandler));
        thread.setDownloadParam(downloadParam);
        thread.start();
    }

    /**
     * Builds a form-encoded body, not XML: userName, password and deviceId, each UTF-8
     * URL-encoded, with the password first passed through Utils.encrypt.
     */
    public String createLoginRequestXml(UserInfo userInfo) {
        String requestXml = "";
        // UTF-8 is always supported in Java, so the catch should not run; if it did, the method
        // would return the empty string.
        try {
            requestXml = "userName="
                    + URLEncoder.encode(userInfo.getUserName(), "UTF-8")
                    + "&password="
                    + URLEncoder.encode(Utils.encrypt(userInfo
                            .getUserPassword()), "UTF-8") + "&deviceId="
                    + URLEncoder.encode(userInfo.getDeviceId(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return requestXml;
    }

    /**
     * Rebuilds all pages from the database on every call, which happens in onCreate and in
     * onResume.
     */
    private void lib() {
        List<BookInfo> infos = mDataBaseAdapter.getAllDownloadedBookInfos();

        TextView booksumTextView = (TextView) findViewById(R.id.text_book_sum);
        booksumTextView.setText("x" + infos.size());
        List<List<?>> infosList = new ArrayList<List<?>>();

        if (infos != null) {
            // Rounds up to whole pages. For example, 17 books give (16/16)+1 = 2 pages holding
            // [0,16) and [16,17); 16 books give 1 page; 0 books give (-1/16)+1 = 1 empty page,
            // because integer division truncates toward zero.
            int pageCount = (infos.size() - 1) / PAGE_SIZE + 1;
            // Removes the old dots first, so repeated calls do not keep adding more.
            mImageCircleViewGroup.removeAllViews();
            mImageCircleViews.clear();
            for (int i = 0; i < pageCount; i++) {
                int start = i * PAGE_SIZE;
                // Each page is a subList view over infos, with its end capped at infos.size() for
                // the last partial page.
                infosList.add(infos.subList(start, (i + 1) * PAGE_SIZE > infos
                        .size() ? infos.size() : (i + 1) * PAGE_SIZE));
                mImageCircleViews.add(getCircleImage(i));
                mImageCircleViewGroup.addView(mImageCircleViews.get(i));
            }
        }
        // A new adapter replaces the previous pages each time.
        mViewPager.setAdapter(setBookPageAdapter(infosList));
    }

    /**
     * Besides the framework lifecycle, this is called directly after a book is deleted in order to
     * rebuild the grid and the dots.
     */
    protected void onResume() {
        super.onResume();
        isNetwork = isNetworkConnected(this);
        if (free == null) {
            free = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ico_freebook);
        }
        if (pre == null) {
            pre = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ico_previousbook);
        }
        lib();
    }

    public void viewPagerClear() {
        mViewPager.removeAllViews();
    }

    /**
     * Highlights the first dot, matching the ViewPager's starting page 0.
     */
    private ImageView getCircleImage(int index) {
        ImageView imageView = new ImageView(this);
        if (index == 0)
            imageView.setBackgroundResource(R.drawable.ico_pagelist_selected);
        else
            imageView.setBackgroundResource(R.drawable.ico_pagelist_noselect);
        return imageView;
    }

    /**
     * Returns a BookPageAdapter whose getPageView turns one page's sublist into a four-column
     * GridView with 10-pixel spacing, backed by GridViewAdapter.
     */
    public BookPageAdapter setBookPageAdapter(List<List<?>> lists) {
        BookPageAdapter bookPageAdapter = new BookPageAdapter(this, lists) {
            @Override
            public View getPageView(List<?> list) {
                GridView gridView = new GridView(LibraryActivity.this);
                gridView.setNumColumns(4);
                gridView.setVerticalSpacing(10);
                gridView.setHorizontalSpacing(10);
                gridView.setAdapter(new GridViewAdapter(list));
                return gridView;
            }
        };

        return bookPageAdapter;
    }

    private void openBook(final BookInfo bookInfo) {
        // Passes the absolute path under "path" in the "open" bundle, the same shape the last-read
        // button uses.
        String file = new File(bookInfo.getFilePath()).getAbsolutePath();
        Intent it = new Intent(LibraryActivity.this, ReaderActivity.class);
        Bundle data = new Bundle();
        data.putString("path", file);
        it.putExtra("open", data);
        try {
            startActivity(it);
        } catch (Exception e) {
            Log.e("hwebook", "open book failed", e);
            Toast.makeText(LibraryActivity.this, "无法打开书籍", Toast.LENGTH_LONG).show();
        }
    }

    public void showLongClickDialog(final BookInfo info) {

        // Choice 0 opens the book, choice 1 has no action, and choice 2 removes the book's
        // database record by book ID.
        String[] items = {"开始阅读", "放到首屏", "删除本书"};
        AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
        builder.setTitle(info.getBookName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1) {
                            case 0:
                                openBook(info);
                                break;
                            case 1:
                                break;
                            case 2:
                                mDataBaseAdapter.deleteBookInfo(info.getBookId());
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it returns
     * isAvailable. Unlike CheckNetwork, it shows no dialog.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 跳转进入书籍信息
     * 
     * @param bookInfo
     */
    public void viewBookInfo(BookInfo bookInfo) {
        // Sends both the book ID and the database row ID to the info screen.
        Intent intent = new Intent(LibraryActivity.this,
                BookInfoActivity.class);
        intent.putExtra("bookid", bookInfo.getBookId());
        intent.putExtra("id", bookInfo.getId());
        startActivity(intent);

    }

    /**
     * Provides the cover images for one page's sublist of BookInfo items.
     */
    private class GridViewAdapter extends BaseAdapter {
        private List<?> mInfos;
        private AsyncImageLoader mImageLoader;

        public GridViewAdapter(List<?> infos) {
            mImageLoader = AsyncImageLoader.getInstance();
            mInfos = infos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(LibraryActivity.this);
                // New views copy the size of the template item; a recycled convertView keeps the
                // size it already has.
                imageView.setLayoutParams(new AbsListView.LayoutParams(item.getLayoutParams().width,item.getLayoutParams().height));
                imageView.setAdjustViewBounds(true);
            } else {
                imageView = (ImageView) convertView;
            }

            final BookInfo bookInfo = (BookInfo) mInfos.get(position);
            // Looks the cover up by book ID; a null result shows the placeholder cover instead.
            final Bitmap bm = Utils.getImageFromPath(bookInfo.getBookId(), 90,
                    32 * 1024);
            if (bm == null) {
                imageView.setImageResource(R.drawable.unknown_book_cover);
                
            } else {
                Bitmap b = null;
                // Chooses the badge from bookPart: 0 gets the free badge, 100 gets the plain
                // cover, and any other value gets the pre badge. For example, bookPart 35 gets
                // pre.
                if (bookInfo.getBookPart() == 0) {
                    b = Utils.getIconThumb(bm, free);
                } else if (bookInfo.getBookPart() != 100) {
                    b = Utils.getIconThumb(bm, pre);
                } else {
                    b = bm;
                }
                imageView.setImageBitmap(b);
            }

            // The listeners are set again on every getView, so a recycled view acts on the book
            // now at this position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(bookInfo);
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog dlg = new AlertDialog.Builder(LibraryActivity.this)
                            .setTitle("操作确认")
                            .setItems(new String[]{"详细信息", "删除"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (which == 0) {
                                        viewBookInfo(bookInfo);
                                        dialog.dismiss();
                                    } else {
                                        //判断该书籍是否是设置为最后阅读的书籍，是的话才进行删除记载路径的文档
                                    	SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
                                    	String lastPath=sp.getString("lastPath", ""); 
                                        if(lastPath.equals(bookInfo.getFilePath())){
                                        	DownloadService.deleteLastPath();
                                        }
                                        mDataBaseAdapter.deleteBookInfo(bookInfo.getBookId());
                                        //当数据库中已无图书时，删除根路径和最后阅读路径
                                        if(mDataBaseAdapter.getAllBookInfos().size()<1){
                                        	DownloadService.deleteRootPath();
                                        	DownloadService.deleteLastPath();
                                        }
                                        dialog.dismiss();
                                        // Rebuilds the pages and dots so the deleted book
                                        // disappears from the grid.
                                        onResume();
                                    }
                                }
                            }).create();
                    dlg.show();
                    // Returning true consumes the long press, so the click listener does not also
                    // open the book.
                    return true;
                }
            });

            return imageView;
        }

        @Override
        public int getCount() {
            // Uses the size of this page's sublist, at most PAGE_SIZE.
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item ID.
            return position;
        }
    }

	/**
	 * Does the same availability test as isNetworkConnected, but when offline it shows a dialog.
	 * It returns at once without waiting for the user, so callers get false and do not navigate.
	 */
	protected boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();

		if (!flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(this)
					.setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网路连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On SDK levels above 10 the button opens the general settings screen; on
					// older levels it opens the wireless settings screen.
					if(Build.VERSION.SDK_INT>10){
						 startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
						 } else {
						 startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						 }
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			b.show();
		}
		return flag;
	}
}
