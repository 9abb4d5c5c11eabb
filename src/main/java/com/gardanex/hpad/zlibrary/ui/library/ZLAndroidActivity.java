/*
 * Base activity for the book reader: it hosts the stream, Heb, PDF, CHM table-of-contents and
 * cover views, and makes one of them visible according to the opened book's file type. A launch
 * intent flows from onCreate or onNewIntent through getFileFromIntent, which turns a content: URI
 * into a copied file on external storage. Opening happens through openBook or
 * openEncryptionPdfBook, which hand the file to ZLApplication together with mHandler. Messages
 * arriving on that handler are routed through processMessage, and MSG_BOOKOPENED leads to
 * bookOpened and then SwitchToView. Static orientation flags and the overlay panel fields are
 * shared with ReaderActivity, and the lifecycle methods register the SD-card receiver, apply
 * orientation and create and delete the device key file.
 */
package com.gardanex.hpad.zlibrary.ui.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.AnimationUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.SDCardCheckUtil;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.library.Library;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.SearchView;
import com.gardanex.hpad.view.SDCardState;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLEncryptedPhysicalFile;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLPhysicalFile;
import com.gardanex.hpad.zlibrary.ui.application.ZLAndroidApplicationWindow;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidChmTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidCoverView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidHebView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfSettingView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSearchView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSettingView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;
import com.gardanex.parser.chm.ReaderChmParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Subclasses must supply the application object through createApplication and implement the panel
 * hooks declared near the end; everything else here is shared view switching, intent handling and
 * lifecycle plumbing.
 */
public abstract class ZLAndroidActivity extends Activity {
	/**
	 * Orientation mode read by setAutoRotationMode: 0 forces landscape, 1 forces portrait, and any
	 * other value, including the default 2, lets the sensor choose.
	 */
	public static int screenOrientationflag = 2;
	/**
	 * Set to true in onCreate when either screen side is exactly 768 pixels; nothing in this class
	 * ever sets it back to false.
	 */
	public static boolean isC18 = false;
	/**
	 * Set to true by refreshView just before a visible search or dictionary panel is rebuilt after
	 * a configuration change.
	 */
	public static boolean isSearchViewRotate = false;
	public static CharSequence searchEditTextContent = "";
	public static CharSequence dicEditTextContent = "";

    public boolean isBookOpening() {
		return bookOpening;
	}

	public void setBookOpening(boolean bookOpening) {
		this.bookOpening = bookOpening;
	}

	/**
	 * Starts as true; onNewIntent reruns bookOpened for an ACTION_MAIN intent only when some other
	 * code has cleared this flag, and then sets it back to true.
	 */
	private boolean bookOpening = true;

	/**
	 * Works out to 16 × 1024 × 1024 = 16,777,216 bytes.
	 */
	static final int MIN_HEAP_SIZE = 16 * 1024 * 1024;
	private static final String ORIENTATION_CHANGE_COUNTER_KEY = "com.gardanex.zlibrary.ui.android.library.androidActiviy.ChangeCounter";
    private static final String REQUESTED_ORIENTATION_KEY = "com.gardanex.zlibrary.ui.android.library.androidActiviy.RequestedOrientation";
    
    /**
     * Set from the screen size in onCreate: true when a side is 1024 pixels, false when a side is
     * 1280, and left unchanged for any other size.
     */
    public static boolean isSmallResolution;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    // These two values are read back in onCreate, so that a recreated activity keeps its
	    // requested orientation and its change counter.
	    outState.putInt(REQUESTED_ORIENTATION_KEY, myOrientation);
	    outState.putInt(ORIENTATION_CHANGE_COUNTER_KEY, myChangeCounter);
	}
    
    public ViewGroup   mStreamBackground = null; 
    public ZLAndroidChmTocView mChmTocView = null;
    public  ZLAndroidBookView mStreamView = null;
    public ZLAndroidBookView mHebView = null;
    public ZLAndroidBookView mPdfView = null;
    public ZLAndroidCoverView mCoverView = null;
    
   /***************************************
    * Variable defined for SearchView
    */
    public View childView = null;
    public SearchView dictionarySearchView = null;
    public View childViewPDF = null;
 
    public SeekBar mSeekBar = null;
    public TextView mSeekBarTip = null;
    public RelativeLayout mToolBar = null;
    public ZLAndroidStreamSearchView myStreamSearchView = null;
    public ZLAndroidStreamSettingView myStreamSettingView = null;
    public ZLAndroidPdfSettingView myPdfSettingView = null;
    public ZLAndroidStreamTocView myStreamTocView = null;
    public ZLAndroidPdfTocView myPdfTocView = null;
    /**
     * Its inSampleSize is set to 2 in onCreate, so any bitmap decoded with these options comes out
     * at half its width and half its height.
     */
    public BitmapFactory.Options mOpts = new BitmapFactory.Options();
    
    /**
     * The handler binds to the looper of the thread that builds the activity, so processMessage
     * runs there; the open calls pass this handler on so that results come back here.
     */
    public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			processMessage(msg);
		}
	};

	/**
	 * Set to true by onNewIntent for an ACTION_MAIN intent; while it stays false, onCreate and
	 * onNewIntent reset the stream view's beEpubFromHeb flag.
	 */
	protected boolean BeRelayoutFromSetting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);
		mOpts.inSampleSize = 2;
		// Installed as the process-wide default, so it receives uncaught exceptions from every
		// thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Example: a 1280×800 screen matches the 1280 test, so isSmallResolution becomes false; a
		// 1024×768 screen sets isSmallResolution to true and also sets isC18 in the next test.
		if(mDisplayMetrics.widthPixels ==1024 || mDisplayMetrics.heightPixels == 1024){
			Log.e("onCreate","small picture");
			isSmallResolution = true;
		}else if(mDisplayMetrics.widthPixels ==1280 || mDisplayMetrics.heightPixels == 1280){
			Log.e("onCreate","large picture");
			isSmallResolution = false;
		}
		if(mDisplayMetrics.widthPixels ==768 || mDisplayMetrics.heightPixels == 768){
			Log.e("onCreate","large picture");
			isC18 = true;
		}
		
		// The stored font name "Default" is replaced by the localized default font name from
		// resources.
		if(ReaderConstants.currentItemString.getValue().equals("Default"))
			ReaderConstants.currentItemString.setValue(getString(R.string.default_font_name));
		
		// On recreation, restores the values written by onSaveInstanceState, and falls back to -1
		// when no orientation was saved.
		if (savedInstanceState != null) {
			myOrientation = savedInstanceState.getInt(REQUESTED_ORIENTATION_KEY, -1);
            myChangeCounter = savedInstanceState.getInt(ORIENTATION_CHANGE_COUNTER_KEY);
		}
		
		// The window feature must be requested before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // Only updates screenOrientationflag; the orientation is actually applied later, in
	    // onResume, through setAutoRotationMode.
	    setScreenOrientation();
		setContentView(R.layout.main);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);

		// Registers this activity with the library singleton before the views and the application
		// window are set up.
		getLibrary().setActivity(this);

		 mStreamBackground = (ViewGroup)findViewById(R.id.book_stream_background); 
		 //chm view
		 mChmTocView = (ZLAndroidChmTocView)findViewById(R.id.chn_toc_view);
		 // The CHM table of contents is given the stream background as its parent, and
		 // SwitchToView shows that background together with it for type 4.
		 mChmTocView.setParentView(mStreamBackground);
		 mStreamView = (ZLAndroidBookView)findViewById(R.id.stream_view);
		 mHebView = (ZLAndroidBookView)findViewById(R.id.heb_view);
		 mPdfView = (ZLAndroidBookView)findViewById(R.id.pdf_view);
		 mCoverView = (ZLAndroidCoverView)findViewById(R.id.cover_view);
		 
		 // Every book view starts hidden, and only the cover is shown until bookOpened switches to
		 // a real view.
		 mStreamBackground.setVisibility(View.GONE);
		 mChmTocView.setVisibility(View.GONE);
		 mStreamView.setVisibility(View.GONE);
		 mPdfView.setVisibility(View.GONE);
		 mHebView.setVisibility(View.GONE);
		 mCoverView.showCoverView();
		 
		Intent intent = getIntent();
		String fileToOpen = null;
		fileToOpen = getFileFromIntent(intent, fileToOpen);
		
		// The application and its main window are created only once per process; a later onCreate
		// reuses them, and the file taken from the intent is then not passed to createApplication.
		if(((ZLAndroidApplication)getApplication()).myMainWindow == null) {
			final ZLApplication application = createApplication(fileToOpen);
			((ZLAndroidApplication)getApplication()).myMainWindow = new ZLAndroidApplicationWindow(application);//creat Frame
			application.initWindow();
		}
		
		if(!BeRelayoutFromSetting && mStreamView != null)
			mStreamView.beEpubFromHeb = false;
		ZLApplication.getInstance().repaintView();
	}
	
	/**
	 * Tries the explicit intent type first, then resolution through this Context, then resolution
	 * through the ContentResolver; the result is null when all three fail.
	 */
	private String getMIMEType(Intent intent) {
		String MIME_Type = intent.getType();
		if (MIME_Type == null) {
			MIME_Type = intent.resolveType(this);
			if (MIME_Type == null)
				MIME_Type = intent.resolveType(getContentResolver());
		}
		return MIME_Type;
	}
	
	/**
	 * Maps the MIME type to a fixed temporary file name on external storage; for example,
	 * "application/PDF" gives <external>/email.pdf, and any type not listed gives null.
	 */
	private String getMailTempPath(String MIME_Type) {
		String file_type = null;

		if (MIME_Type.equalsIgnoreCase("text/plain")) {
			file_type = Environment.getExternalStorageDirectory().getPath()
					+ "/" + "email.txt";
		} else if (MIME_Type.equalsIgnoreCase("application/pdf")) {
			file_type = Environment.getExternalStorageDirectory().getPath()
					+ "/" + "email.pdf";
		} else if (MIME_Type.equalsIgnoreCase("application/epub+zip")) {
			file_type = Environment.getExternalStorageDirectory().getPath()
					+ "/" + "email.epub";
		} else if (MIME_Type.equalsIgnoreCase("application/heb+zip")) {
			file_type = Environment.getExternalStorageDirectory().getPath()
					+ "/" + "email.heb";
		}
		return file_type;
	}
	
	private boolean beContentFromContent(String strURI)
	{
		int nIdx = strURI.indexOf(':');
		String strType = strURI.substring(0, nIdx);
		if(strType.equals("content"))
			return true;
		else
			return false;
	}
	
	/**
	 * Replaces any earlier temporary file with a fresh copy of the URI's content; a null path
	 * makes the File constructor throw, which ends here with false, as does any create or copy
	 * failure.
	 */
	public boolean CreateMailTempFile(String file_type, Uri uri)
	{
		boolean success = false;
		
		File emailFile;
		try{
			emailFile = new File(file_type);
		}
		catch(NullPointerException e)
		{
			return success;
		}
		
			if(emailFile.exists())
				emailFile.delete();
			
			try {
				emailFile.createNewFile();
			} catch (IOException e) {
				return success;
			}
			
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				ContentResolver resolver = getContentResolver();
				in = resolver.openInputStream(uri);
				fos = new FileOutputStream(emailFile);
				// copy the whole stream; available() may report less than the full length
				byte[] data = new byte[8192];
				int count;
				while ((count = in.read(data)) != -1) {
					fos.write(data, 0, count);
				}
				fos.close();
				in.close();
				
				success= true;
			} catch (Exception e) {
				return success;
			} finally {
				try { if (fos != null) fos.close(); } catch (IOException e) { }
				try { if (in != null) in.close(); } catch (IOException e) { }
			}
		return success;
	}
 
	@Override
	public void onStart() {
		super.onStart();
		
		Log.e("ZLAndroidActivity","onStart");
	}
	
	/**
	 * Returns true only when the card is prepared and not reported as low on space; in either
	 * failure case it finishes the activity before returning false.
	 */
	public boolean checkSDcard() {
		boolean result = false;
		SDCardState sd = new SDCardState(this);
		// have sdcard
		boolean bePrepared = sd.CheckSDCardPrepared(true);
		if (false == bePrepared) {
			finish();
		} else {
			// space is full
			boolean beLowerSpace = sd.isLowerSpace(
					10485760L, false);
			if (beLowerSpace) {
				Toast.makeText(this, R.string.sdcard_residuary_error,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				result = true;
			}
		}
		return result;
	}
	private boolean mSdcardReceiverRegistered = false;
	@Override
	protected void onResume() {
	    super.onResume();
	    // An IntentFilter that has no data scheme does not match media broadcasts, which carry a
	    // file: URI, so the "file" scheme is added below.
	    IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT); 
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED); 
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addDataScheme("file"); 
		// The receiver is registered only when the card is ready, and the flag records this so
		// that onPause unregisters exactly what was registered.
		if(SDCardCheckUtil.CheckSDCardPrepared()) {
			registerReceiver(sdcardListener, intentFilter);
			mSdcardReceiverRegistered = true;
		}
	    setAutoRotationMode(screenOrientationflag);
	    // Paired with delDeviceKeyFile in onStop, so the device key file exists only while the
	    // activity is between resume and stop.
	    ReaderConstants.checkDeviceKeyFile(this);
	}
	
	@Override
	public void onPause() {
		// The receiver is only unregistered when onResume actually registered it.
		if(mSdcardReceiverRegistered) {
			unregisterReceiver(sdcardListener);
			mSdcardReceiverRegistered = false;
		}
	    ZLApplication.getInstance().onWindowClosing();
	    // When BeHomeKey has been set by other code, leaving the activity also finishes it.
	    if(BeHomeKey)
			finish();
	    super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		setResult(5000);
		ReaderConstants.delDeviceKeyFile();
		super.onStop();
	}
	/**
	 * BeHomeKey is read in onPause. beHomeFromShelves is set by onNewIntent for non-MAIN intents
	 * and cleared by SwitchToView(0) after the stream view has been relaid out.
	 */
	public boolean BeHomeKey = false;
	public boolean beHomeFromShelves = false;
	@Override
    public void onNewIntent(Intent intent) {
	    Trace.DBGMSG(4, "ZLAndroidActivity=================onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        // A non-MAIN intent hides every open overlay panel and redraws the view beneath it, so the
        // reader comes back without stale panels; the stream view's bitmap is recycled so the
        // redraw builds it again.
        if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
        	beHomeFromShelves = true;
        	if(dictionarySearchView !=null)
    			dictionarySearchView.hide(false);
        	if(myStreamSearchView != null)
        	{
        		myStreamSearchView.myView.setVisibility(View.GONE);
        		mStreamView.recycleBitmap();
        		mStreamView.postInvalidate();
        	}
        	if(myStreamSettingView != null)
        	{
        		myStreamSettingView.myView.setVisibility(View.GONE);
        		mStreamView.recycleBitmap();
        		mStreamView.postInvalidate();
        	}
        	if(myStreamTocView != null)
        	{
        		myStreamTocView.myView.setVisibility(View.GONE);
        		mStreamView.postInvalidate();
        	}
        	if(myPdfTocView != null)
        	{
        		myPdfTocView.myView.setVisibility(View.GONE);
        		mPdfView.postInvalidate();
        	}
        	if(myPdfSettingView != null)
        	{
        		myPdfSettingView.myView.setVisibility(View.GONE);
        		mPdfView.postInvalidate();
        	}
        } else {
        	// A MAIN intent means the reader was brought back as it was: the stream layout is
        	// kept, and the view is reselected through bookOpened if the opening flag was cleared.
        	BeRelayoutFromSetting = true;
    		if(!isBookOpening())
    		{
				bookOpened();   
				setBookOpening(true);
    		}
        }
        
        String fileToOpen = null;
		// Processes a VIEW intent the same way onCreate does, which may copy a mailed file and
		// replace the activity's intent.
		fileToOpen = getFileFromIntent(intent, fileToOpen);
		if(!BeRelayoutFromSetting && mStreamView != null)
			mStreamView.beEpubFromHeb = false;
		ZLApplication.getInstance().repaintView();
    }
    
    /**
     * Only ACTION_VIEW intents are handled, and any other action returns the fileToOpen argument
     * unchanged. A content: URI is copied to a temporary file, with email.txt used when no MIME
     * type resolves; on a copy failure the method shows a toast, finishes the activity and returns
     * null.
     */
    private String getFileFromIntent(Intent intent,String fileToOpen) {
		final String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri uri = intent.getData();
			if (uri != null) {
				String strURI = intent.getDataString();
				if (beContentFromContent(strURI)) {
					String MIME_Type = getMIMEType(intent);

					String file_type = null;
					// create tmp text file for email's body
					if (MIME_Type != null) {
						file_type = getMailTempPath(MIME_Type);
					} else {
						file_type = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/" + "email.txt";
					}
					fileToOpen = file_type;
					if (!CreateMailTempFile(fileToOpen, uri)) {
						Toast.makeText(this,
								R.string.errorMessage_openingBookFailed,
								Toast.LENGTH_LONG).show();
						finish();
						return null;
					}
				} else {
					fileToOpen = uri.getPath();
				}
			}
			// Replaces the VIEW intent with one that carries the path in an "open" bundle under
			// "path", so a later call on getIntent() sees no VIEW action and does not copy the
			// content again.
			intent.setData(null);
			Intent it = new Intent();
			Bundle data = new Bundle();
			data.putString("path", fileToOpen);
			it.putExtra("open", data);
			setIntent(it);
		}
		return fileToOpen;
	}
    private static ZLAndroidLibrary getLibrary() {
		return (ZLAndroidLibrary)ZLAndroidLibrary.Instance();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blDealed = false;
		 if(mStreamBackground.getVisibility() == View.VISIBLE) {	
			if (mStreamView.getVisibility() == View.VISIBLE) 
			{	
				if(mStreamView != null && ((ZLAndroidBookView) mStreamView).onKeyDown(keyCode, event)) {
					blDealed = true;
				}
				else
					blDealed= false;
				
				// The static reader instance's stream bitmap is recycled after every key the
				// visible stream view receives, whether or not the view handled that key.
				if(ReaderActivity.Instance != null && ReaderActivity.Instance.mStreamView != null)
					ReaderActivity.Instance.mStreamView.recycleBitmap();
				
			}
			else if(myStreamSettingView != null && myStreamSettingView.myView != null &&
			        myStreamSettingView.myView.getVisibility() == View.VISIBLE) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					myStreamSettingView.onReturnBook();
					blDealed= true;
				}
			}
			else if(myStreamTocView != null && myStreamTocView.myView != null &&
			        myStreamTocView.myView.getVisibility() == View.VISIBLE) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					myStreamTocView.onReturnBook();
					blDealed= true;
				}
			}
			else if(myStreamSearchView != null && myStreamSearchView.isVisable) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					myStreamSearchView.hide(false);
					blDealed= true;
				}
			}
			
			else if(dictionarySearchView != null && dictionarySearchView.isVisable) {
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					dictionarySearchView.hide(false);
					blDealed= true;
				}
			}
			
			else if(mChmTocView != null && mChmTocView.getVisibility() == View.VISIBLE) {
				// For the CHM table of contents, its own showTocView result decides whether the
				// key counts as handled.
				blDealed =((ZLAndroidChmTocView)mChmTocView).showTocView();
			}
		}
		else if(mHebView.getVisibility() == View.VISIBLE)
		{
			if(mHebView != null && ((ZLAndroidBookView) mHebView).onKeyDown(keyCode, event))
			{
				blDealed= true;
			}
			else
				blDealed = false;
		}
		 else if(findViewById(R.id.book_pdf_background).getVisibility() == View.VISIBLE) {
				if(mPdfView.getVisibility() == View.VISIBLE) {
					if(mPdfView != null && ((ZLAndroidBookView) mPdfView).onKeyDown(keyCode, event))
					{
						blDealed= true;
					}
					else
						blDealed= false;
				}
				else if(myPdfTocView != null && myPdfTocView.myView != null &&
				        myPdfTocView.myView.getVisibility() == View.VISIBLE) {
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					{
						// Slides the PDF view back in from one view-width to the left over 1000 ms
						// and fades the table of contents out over 500 ms, then reloads the
						// current page so it is drawn again.
						AnimationUtil.TransformateEffect(mPdfView,View.VISIBLE,
				    	        (ReaderActivity.getInstance().mPdfView.getWidth()) * -1, 0, 0, 0, 1000 );
				    	   AnimationUtil.AlphaAnimationEffect(myPdfTocView.myView, View.GONE, 1.0f, 0.0f, 500);
				    	   mPdfView.gotoPage(mPdfView.getCurrentPage());
				    	   blDealed = true;
					}
					
				}
		        
				else if(myPdfSettingView != null && myPdfSettingView.myView != null 
		        && myPdfSettingView.myView.getVisibility() == View.VISIBLE) {
						if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
						{
							myPdfSettingView.onReturnBook();
							blDealed= true;}
						
					}
			    }
			  // Returning true consumes the key; anything the views did not handle falls back to
			  // the platform's default behaviour.
			  if (!blDealed) {
				    return super.onKeyDown(keyCode, event);
				}
				 return true;
		}
    /**
     * Holds the last orientation requested from Android, and starts at -1 until one is set.
     */
    private int myOrientation = -1;
	/**
	 * The values 0, 1 and 4 passed to setRequestedOrientation are Android's
	 * SCREEN_ORIENTATION_LANDSCAPE, PORTRAIT and SENSOR, so flag 2 or any unknown flag gives
	 * sensor rotation.
	 */
	public void setAutoRotationMode(int screenorientationflag)
	{
		switch(screenorientationflag)
		{
		    case 0: 
		    	myOrientation = 0;
		    	setRequestedOrientation(myOrientation); 
		    	break;
		    case 1:
		       	myOrientation = 1;
		    	setRequestedOrientation(myOrientation);
		    	break;
		    default:
		       	myOrientation = 4;
		    	setRequestedOrientation(myOrientation);
		    	break;
		  }
		
		Log.e("screenorientationflag",String.valueOf(ZLAndroidActivity.screenOrientationflag));
		Log.e("setautorotation.width",String.valueOf(mDisplayMetrics.widthPixels));
		Log.e("setautorotation.height",String.valueOf(mDisplayMetrics.heightPixels));

	}
	// config.orientation carries a requested screen orientation here, set by onConfigurationChanged
	private void setAutoRotationMode(Configuration config) {
		
		switch (config.orientation) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		
		switch(ReaderActivity.screenOrientationflag)
		{
		    case 0:
		    	config.orientation = 0;
		    	setAutoRotationMode(config);
		    	break;
		    
		    case 1:
		    	config.orientation = 1;
		    	setAutoRotationMode(config);	
		    	break;
		    
		    case 2:
		    	config.orientation = 4;
		    	setAutoRotationMode(config);
				refreshStreamBackground();
				refreshSeekBar();
				resetStatus();
				refreshView();
		        break; //auto rotate
		   
		    default:
		    	break;
		}
	}
	
	/**
	 * Filled once in onCreate and not refreshed afterwards; beLandScreen and getDisplayMetrics
	 * read current metrics instead.
	 */
	public DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Trace.DBGMSG(4, "ZLAndroidActivity:onLowMemory()");
		// Only requests garbage collection; nothing in this method is released explicitly.
		System.gc();
	}
	public void resetStatus(){
	}
	
	/**
	 * Reapplies the seek bar's current visibility on the visible book view so that it is laid out
	 * again for the new size.
	 */
	private void refreshSeekBar() {
		ZLAndroidBookView zlAndroidBookView = ReaderActivity.getInstance().getVisiableView();
		if (zlAndroidBookView != null) {
			zlAndroidBookView.showPageSeekbar(zlAndroidBookView.isSeekbarVisible());
		}
	}
	
	/**
	 * After a rotation, each visible panel is hidden and then reopened through ReaderActivity, so
	 * it is rebuilt for the new size. The cover shows either the cover or the waiting view,
	 * depending on getLoadPage.
	 */
	private void refreshView() {
		if(mCoverView != null && mCoverView.getVisibility() == View.VISIBLE)
		{
			mCoverView.removeAllViews();
		   if(!mCoverView.getLoadPage())
		   {
			   mCoverView.setBackgroundDrawable(null);
			   System.gc();
			   mCoverView.addCoverView();
		   }
		   else
			   mCoverView.addWaittingView();
		}
		if (myStreamSettingView != null && myStreamSettingView.myView != null &&
		        myStreamSettingView.myView.getVisibility() == View.VISIBLE) {
			myStreamSettingView.myView.setVisibility(View.GONE);
			// The slider position is saved before onStreamSetting rebuilds the panel, and restored
			// afterwards so the user's value survives the rebuild.
			int seekBarProgress = ZLAndroidStreamSettingView.seekBarProgress;
			ReaderActivity.getInstance().onStreamSetting();
			myStreamSettingView.seekBar.setProgress(seekBarProgress);
		} 
		if (myStreamTocView != null && myStreamTocView.myView != null &&
		        myStreamTocView.myView.getVisibility() == View.VISIBLE) {
			myStreamTocView.myView.setVisibility(View.GONE);
			ReaderActivity.getInstance().onStreamToc();
		} 
		
		if (myPdfSettingView != null && myPdfSettingView.myView != null &&
		        myPdfSettingView.myView.getVisibility() == View.VISIBLE) {
			myPdfSettingView.myView.setVisibility(View.GONE);
			ReaderActivity.getInstance().onPdfSetting();
		} 
		if (myPdfTocView != null && myPdfTocView.myView != null &&
		        myPdfTocView.myView.getVisibility() == View.VISIBLE) {
			myPdfTocView.myView.setVisibility(View.GONE);
			ReaderActivity.getInstance().onPdfTOC(); 
		} 
		if (myStreamSearchView != null && myStreamSearchView.isVisable) {
		    	 	myStreamSearchView.hideChildView(false);
		    	 	isSearchViewRotate = true;
					ReaderActivity.getInstance().onStreamSearchView();
					// The visible flag is set back to true after the rebuild, because
					// hideChildView and the reopen run in between.
					myStreamSearchView.isVisable = true;
		    	 }
		if(dictionarySearchView != null && dictionarySearchView.isVisable) {
		    	 	dictionarySearchView.hideChildView(false);
		    	 	isSearchViewRotate = true;
		    		ReaderActivity.getInstance().myDictionaryView.dictionaryRotate();
					dictionarySearchView.isVisable = true;
		    	 }
		// CHM
		if(mChmTocView != null && mChmTocView.getVisibility() == View.VISIBLE)
			mChmTocView.refreshView();
	}
	
	
	/**
	 * Toggles between landscape and portrait. When the request is neither, for example sensor, it
	 * picks the opposite of the stream view's current shape: a view 1280 wide and 800 high gives
	 * portrait.
	 */
	void rotate() {
		View view = findViewById(R.id.stream_view);
		if (view != null) {
			switch (getRequestedOrientation()) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                myOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                myOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
			default:
	            if (view.getWidth() > view.getHeight())
	                    myOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	                else
					    myOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			setRequestedOrientation(myOrientation);
			myChangeCounter = 0;
		}
	}
	private int myChangeCounter;

	/**
	 * Any media unmount, eject, removal or bad removal is forwarded to ReaderActivity's handler as
	 * MSG_SDCARD_ERROR; processMessage turns that message into a toast and finish.
	 */
	private final BroadcastReceiver sdcardListener = new BroadcastReceiver() 
	{ 
        @Override 
        public void onReceive(Context context, Intent intent) 
        {
        	Trace.DBGMSG(4, "sdcard_error");
        	ReaderActivity.getInstance().mHandler.sendEmptyMessage(MessageUtil.MSG_SDCARD_ERROR);
        }
    };	
    
	protected abstract boolean canTextToSpeechPanel();
	protected abstract boolean canScalePanel();
	protected abstract boolean canPenMarkPanel();
	protected abstract void textToSpeechPanel();
	protected abstract void scalePanel();
	protected abstract void penMarkPanel();
    /**
     * Called from onCreate only when no main window exists yet, and receives the path taken from
     * the intent, which may be null.
     */
    protected abstract ZLApplication createApplication(String fileName);
    
	/**
	 * Returns null when the running application is not an IReader, so callers must check the
	 * result.
	 */
	protected IReader getIReaderApp() {
		IReader iReaderApp = null;
		ZLApplication app = ZLApplication.getInstance();
		if (app instanceof IReader) {
			iReaderApp = (IReader) app;
		}
		return iReaderApp;
	}
	/**
	 * Unwraps the model that IReader.getBookModel() holds, while getCurrentBookModel below asks
	 * IReader for its current model directly; both return null when the application is not an
	 * IReader.
	 */
	protected BookModel getBookModel(){
		BookModel model = null;
		ZLApplication app = ZLApplication.getInstance();
		if(app instanceof IReader){
			IReader iReaderApp = (IReader) app;
			model = (BookModel) iReaderApp.getBookModel().get();
		}
		return model;
	}
   protected BookModel getCurrentBookModel()
   {
	    BookModel model = null;
		ZLApplication app = ZLApplication.getInstance();
		if (app instanceof IReader) {
			IReader iReaderApp = (IReader) app;
			model = iReaderApp.getCurrentBookModel();
		}
		return model;
   }
    public boolean isDayModel() {
        // Day mode means the colour profile name is exactly "defaultLight".
        return "defaultLight".equals(getIReaderApp().getColorProfileName());
    }
  
    /**
     * Deactivates each visible view except the one SwitchToView is about to show, where 0 is
     * stream, 1 is Heb and 2 is PDF; the visible CHM table of contents is deactivated whatever the
     * type. For example, SwitchToView(2) while Heb is visible deactivates Heb only.
     */
    private void onViewDeactivate( int showType)
	{
       if(1 != showType && mHebView.getVisibility() == View.VISIBLE)
       {
    		mHebView.deactivate();
       }
       if(2 != showType && mPdfView.getVisibility() == View.VISIBLE)
       {
    		mPdfView.deactivate();
       }
       if(showType != 0 && mStreamView.getVisibility() == View.VISIBLE)
       {
    		mStreamView.deactivate();
       }
       if(mChmTocView.getVisibility() == View.VISIBLE)
       {
    		mChmTocView.deactivate();
       }
	}
    
    /**
     * The stream view's own visibility is not changed here; only its background is hidden.
     */
    private void setAllViewGone(){
    	
    	mCoverView.setVisibility(View.GONE);
		mStreamBackground.setVisibility(View.GONE);  
	     mPdfView.setVisibility(View.GONE);
		 mHebView.setVisibility(View.GONE);
		 mChmTocView.setVisibility(View.GONE);
    }

	/**
	 * Types 0 (stream), 1 (Heb), 2 (PDF) and 4 (CHM table of contents) each show one area, and any
	 * other value leaves everything hidden. Deactivation runs first, while the old view's
	 * visibility can still be read.
	 */
	public void SwitchToView( int type)
	{	
		 onViewDeactivate(type);
	     setAllViewGone();
		 if(1 == type)
		 {
			 mHebView.setVisibility(View.VISIBLE);
			 mHebView.postInvalidate();
			 mHebView.activate();
		 }
		 else if(type == 0)
		 {
			 mStreamBackground.setVisibility(View.VISIBLE); 
			 mStreamView.setVisibility(View.VISIBLE);
			 mStreamView.postInvalidate();
			 mStreamView.activate();
			// A return from the shelves needs a relayout; the flag is cleared afterwards so that
			// only the first switch performs it.
			if(beHomeFromShelves) {
				Trace.DBGMSG(4, "SwitchToView:");
				((ZLAndroidStreamView)mStreamView).relayout();
				beHomeFromShelves = false;
			}
			// refreshStreamBackground sets padding only while the background is visible, which is
			// why the background is made visible before this call.
			refreshStreamBackground();
			mStreamBackground.setVisibility(View.VISIBLE); 
		}
		 else if(2 == type)
		 {
			 mPdfView.setVisibility(View.VISIBLE);
			 mPdfView.postInvalidate();
			 mPdfView.activate();
		 }
		 else if(4 == type)
		 {
			// Requires a non-null book model whose reader is a ReaderChmParser, because the cast
			// and the TOC tree are used without checks.
			mChmTocView.setChmReader((ReaderChmParser) getBookModel().mReader);
			mChmTocView.setFileName(getBookModel().Book_2.getTitle());
			mChmTocView.setToc(getBookModel().TOCTree);
			mChmTocView.refreshView();
			mChmTocView.setVisibility(View.VISIBLE);
			refreshStreamBackground();
			mStreamBackground.setVisibility(View.VISIBLE); 
		 }	 
	}
	
	/**
	 * Hides the book areas and shows the cover's waiting view, which is the same state onCreate
	 * starts in with the cover.
	 */
	public void showWaitPage() {
		mStreamBackground.setVisibility(View.GONE); 
		mStreamView.setVisibility(View.GONE);
		mPdfView.setVisibility(View.GONE);
		mHebView.setVisibility(View.GONE);
		mCoverView.showWaittingView();
	}


	/**
	 * Returns false without acting when the path, the book model or the IReader is missing;
	 * otherwise the sub-file is opened with mHandler, and processMessage switches to the stream
	 * view on MSG_SUBBOOKOPENED.
	 */
	public boolean switchToHebSubEpub(String path,int contentidx)
	{
		boolean isSuccess = false;
		if (path != null) {
			final IReader iReader = getIReaderApp();
			if (getBookModel() != null && iReader != null) {
				isSuccess = iReader.openSubFileEpub(path,contentidx,mHandler);
			}
		}
		    
		return isSuccess;	
	}
	/**
	 * Switches back to the Heb view whenever a book model and an IReader exist, whatever
	 * returnToMain reports.
	 */
	public boolean switchToHebMain()
	{
		boolean isSuccess = false;
		final IReader iReader = getIReaderApp();
		if(getBookModel() != null && iReader != null) {
	    	 isSuccess = iReader.returnToMain();
	    	 SwitchToView(1);
		}
		return isSuccess;
	}
  
	/**
	 * A sample size of 4 decodes the resource at a quarter of its width and height, so an 800×600
	 * image comes out as 200×150.
	 */
	public Bitmap readResouceBitmap(final int resId )
    {
      final InputStream is = getResources ().openRawResource (resId);
      BitmapFactory.Options options= new BitmapFactory.Options(); 
      options.inJustDecodeBounds = false; 
      options.inSampleSize = 4;
      Bitmap btp =  BitmapFactory . decodeStream (is, null, options );
      try { is.close(); } catch (IOException e) { }
        return btp ;
    }
	/**
	 * Decodes the raw resource through Drawable.createFromResourceStream with a sample size of 10,
	 * and uses the resource's name as the source name.
	 */
	@SuppressWarnings("deprecation")
	public Drawable readResouceBitmapToDrawable(final int resId )
    {
      final InputStream is = getResources ().openRawResource (resId);
      
      BitmapFactory.Options options= new BitmapFactory.Options(); 
      options.inJustDecodeBounds = false; 
      options.inSampleSize = 10;
      
      final Drawable backDrawable=  Drawable.createFromResourceStream(getResources(), null, is, getResources().getResourceName(resId),options);
      try { is.close(); } catch (IOException e) { }
        return backDrawable ;
    }
	

	public void refreshStreamBackground()
	{
		if(mStreamBackground.getVisibility() == View.VISIBLE)
		{
			    refreshStreamBackgroundPad();
				mStreamBackground.invalidate();
		}
	}
	
	/**
	 * Padding in pixels for left, top, right and bottom: landscape uses 20, 8, 20, 9 and portrait
	 * uses 0, 10, 17, 12.
	 */
	private void refreshStreamBackgroundPad(){
		if(beLandScreen())
		{
			mStreamBackground.setPadding(20,8,20,9);
		}
		else
		mStreamBackground.setPadding(0,10,17,12);
	}
	
	/**
	 * Chooses the view from the model's file type. Type 0 needs at least one paragraph; types 1
	 * and 2 refresh both the PDF and Heb views before switching, and an encrypted type 2 file must
	 * already be open; type 4 needs a TOC tree. A null model or a failed check shows a toast and
	 * finishes the activity, and other types change nothing.
	 */
	public boolean bookOpened()
	{
		boolean isSuccess = false;
		BookModel bookModel = getBookModel();
		if (bookModel != null) {
			if((bookModel.mFileType == 0)) {
		    	if(bookModel.BookTextModel.getParagraphsNumber()!= 0)
				{   		
					SwitchToView(0);
		    	}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.errorMessage_openingBookFailed,Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else if(bookModel.mFileType == 1){
				mPdfView.update();
				mHebView.update();
				SwitchToView(1);
			}else if(bookModel.mFileType == 2){
				ZLPhysicalFile curModelFile = bookModel.Book_2.File.getPhysicalFile();
				if(curModelFile instanceof ZLEncryptedPhysicalFile) {
					ZLEncryptedPhysicalFile file = (ZLEncryptedPhysicalFile) curModelFile;
					if(!file.isEncryptionOpenning())
					{
						Toast.makeText(getApplicationContext(), R.string.errorMessage_openingEncryptedBookFailed,Toast.LENGTH_LONG).show();
						
						finish();
					}
					else
					{
						mPdfView.update();
						mHebView.update();
						SwitchToView(2);
					}
				}
				else {
					mPdfView.update();
					mHebView.update();
					SwitchToView(2);
				}
				
			} else if (bookModel.mFileType == 4) {
				if (bookModel.TOCTree != null)
					SwitchToView(4);
				else {
					Toast.makeText(getApplicationContext(),
							R.string.errorMessage_openingBookFailed,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
			
			
		}else {
			Toast.makeText(getApplicationContext(), R.string.errorMessage_openingBookFailed,Toast.LENGTH_LONG).show();
			finish();
		}

		return isSuccess;
	}
	
	/**
	 * The buffer is cleared first, so it is empty whenever false is returned. It receives the
	 * password only when curFileName equals the model file's path, ignoring case, and the model is
	 * an opened, encrypted type 2 file.
	 */
	public boolean isEncryptOpened(StringBuffer strPasswordBuf,String curFileName)
	{
		boolean isSuccess = false;
		
		strPasswordBuf.delete(0, strPasswordBuf.length());
		BookModel bookModel = getBookModel();
		if(bookModel != null)
		{
			ZLPhysicalFile curModelFile = bookModel.Book_2.File.getPhysicalFile();
			if(curFileName .compareToIgnoreCase(curModelFile.getPath()) == 0 && bookModel.mFileType == 2)
			{
				if(curModelFile instanceof ZLEncryptedPhysicalFile) {
					ZLEncryptedPhysicalFile file = (ZLEncryptedPhysicalFile) curModelFile;
					if(file.isEncryptionOpenning())
					{
						isSuccess = true;
						strPasswordBuf.append(file.getPassword());
					}
				}
			}
		}
       
		
		return isSuccess;
	}
	
	/**
	 * Starts the background loader of the matching view: ".pdf" starts the PDF loader, ".heb"
	 * starts the Heb loader, and any other extension starts nothing.
	 */
	private void setFileTypeView(String strPath)
	{
		int nIdx = strPath.lastIndexOf('.');
		if(nIdx != -1)
		{
			if(strPath.substring(nIdx).equalsIgnoreCase(".pdf"))
			{
				if(mPdfView != null)
					((ZLAndroidPdfView)mPdfView).startLoadThread();
			}else if(strPath.substring(nIdx).equalsIgnoreCase(".heb"))
			{
				if(mHebView != null)
					((ZLAndroidHebView)mHebView).startLoadThread();
			}
		}
	}

	/**
	 * True means the file existed and was handed to openFile; the view switch comes later, when
	 * processMessage receives MSG_BOOKOPENED.
	 */
	public boolean openBook(final String path) {
	    boolean opened = false;
		if (path != null) {
			int nIdx = path.lastIndexOf('.');
			
			// Only a path that contains a dot is checked against the extension list. "book.PDF"
			// passes, "notes.doc" is rejected, and "/sdcard/readme" skips the check; a dot in a
			// folder name, as in "/a.b/readme", yields ".b/readme" and is rejected.
			if(nIdx != -1)
			{
				String strFormat = path.substring(nIdx);
				if(!(strFormat.equalsIgnoreCase(".pdf") ||
						strFormat.equalsIgnoreCase(".txt") 
						|| strFormat.equalsIgnoreCase(".epub")
						|| strFormat.equalsIgnoreCase(".hpub")
						|| strFormat.equalsIgnoreCase(".heb")
						|| strFormat.equalsIgnoreCase(".htxt")
						|| strFormat.equalsIgnoreCase(".umd")
						|| strFormat.equalsIgnoreCase(".htm")
						|| strFormat.equalsIgnoreCase(".html")
						|| strFormat.equalsIgnoreCase(".chm")
						))
				{
					return opened;
				}
			}

			final File file = new File(path);
			if (file.exists()) {
				ZLApplication.getInstance().openFile(new ZLPhysicalFile(
						new File(path)), mHandler);
				setFileTypeView(path);
				opened = true;
			}
		}
		
		return opened;
	}
	/**
	 * Unlike openBook, this method checks no extension, and it wraps the path in an encrypted
	 * physical file that carries the password.
	 */
	public boolean openEncryptionPdfBook(final String path, String password) {
		boolean opened = false;
		if (path != null) {
			final File file = new File(path);
			if (file.exists()) {
				ZLApplication.getInstance().openFile(new ZLEncryptedPhysicalFile(path, password), mHandler);
				setFileTypeView(path);
				opened = true;
			}
		}
		
		return opened;
	}
	
/**
 * Returns true for any argument, and a null path does nothing.
 */
public boolean openSubBook(final String path) {
		
		if (path != null) {
			switchToHebSubEpub(path,0);
		}
		
		return true;
	}
	
	/**
	 * Runs on mHandler's thread. A newly opened book selects its view and is then added to the
	 * recent list; message 17 finishes the activity, and message 19 shows the open_failed toast.
	 */
	protected void processMessage(final Message msg) {
		switch (msg.what) {
		case MessageUtil.MSG_BOOKOPENED:
			bookOpened();
			Library.getInstance().addBookToRecentList(IReader.mBookToSave);
			break;
			
		case 17:
	    	finish();
	    	break;
	    	
	    case MessageUtil.MSG_SDCARD_ERROR:
    		Toast.makeText(this, R.string.sdcard_error, Toast.LENGTH_LONG).show();
			finish(); 
	    	break;
	    	
	    case MessageUtil.MSG_SUBBOOKOPENED:
	    	SwitchToView( 0);
	    	break;
		
	    case MessageUtil.MSG_UPDATEUI:
			upSeekBar();
				break;
	    // When layout ends, the seek bar is updated and the stream bitmap is recycled, so the next
	    // draw uses the new layout.
	    case MessageUtil.MSG_UPDATE_LAYOUT_END:
	    	upSeekBar();
	    	if(mStreamView != null)
	    	{
	    		mStreamView.recycleBitmap();
	    		mStreamView.postInvalidate();
	    	}
	    	break;
		case 19:
			Toast.makeText(this, R.string.open_failed, Toast.LENGTH_LONG).show();
			break;
		 default:
				break;
			}
	}
	   
	/**
	 * Forwards MSG_UPDATEUI to the stream view's own handler only while ReaderActivity's seek bar
	 * is visible, and skips it when that bar is null or hidden.
	 */
	private void upSeekBar() {
		boolean isSeekbarVisible = false;
		if (ReaderActivity.getInstance().mSeekBar != null) {
			if(ReaderActivity.getInstance().mSeekBar.getVisibility() == View.VISIBLE)
				isSeekbarVisible = true;
			else
				isSeekbarVisible = false;
		}
		if (isSeekbarVisible
				&& ((ZLAndroidBookView) mStreamView).mHandler != null) {
			((ZLAndroidBookView) mStreamView).mHandler
			.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
		}
	}

	/**
	 * An empty string is not copied and returns false; content must be non-null, because its
	 * length is read.
	 */
	protected boolean putClipboard(String content){
		boolean isSuccess = false;
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null && content.length()>0) {
			clipboard.setText(content);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Returns null when the clipboard service is unavailable or holds no text.
	 */
	protected String getClipboard() {
		String txt = null;
		ClipboardManager cMngr = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (cMngr != null) {
			CharSequence cbtxt = cMngr.getText();
			txt = (cbtxt != null) ? cbtxt.toString() : null;
		}
		return txt;
	}
	
	/**
	 * Compares freshly read metrics, so the result follows the current rotation; a 1280×800 screen
	 * counts as landscape, and a square one does not.
	 */
	public boolean beLandScreen() {
		final DisplayMetrics currentMetrics = getDisplayMetrics();
		if (currentMetrics.widthPixels > currentMetrics.heightPixels)
			return true;
		else
			return false;
	}
      
	public DisplayMetrics getDisplayMetrics() {
		final DisplayMetrics currentMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(currentMetrics);
		return currentMetrics;
	}
	
	public boolean sdcardCanReadAndWrite() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
    public void  setScreenOrientation(){
		// Auto-rotate on gives 2 (the sensor decides), off gives 1 (portrait), for the next
		// setAutoRotationMode.
		screenOrientationflag = ReaderConstants.isAutoRotateScreen.getValue() ? 2 : 1;
	}


	}
