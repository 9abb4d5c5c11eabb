/*
 * A RelativeLayout that paints a full-size cover image and hosts one of two child sets: a button
 * panel that opens the library or resumes the last book, or a centred progress spinner with a
 * loading message. The image is picked in onDraw from ZLAndroidActivity.isSmallResolution and the
 * view's current orientation. showCoverView and showWaittingView swap the children and set the
 * flag that getLoadPage reports. Every constructor runs init, so a new view starts with the button
 * panel and isLoadPage false.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.gardanex.GetDisplayMetrics;
import com.gardanex.Trace;
import com.gardanex.hbookstore.LibraryActivity;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;

public class ZLAndroidCoverView extends RelativeLayout{
	private Context context; 
	/**
	 * True only between a showWaittingView call and the next showCoverView call.
	 */
	private boolean isLoadPage = false;
	protected final Paint mImagePaint = new Paint();
	public ZLAndroidCoverView(Context context){
		super(context);
		this.context = context;
		init();
	}
	public ZLAndroidCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public ZLAndroidCoverView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	public boolean getLoadPage() {
		return isLoadPage;
	}

	public void init(){
		// A RelativeLayout is a ViewGroup, and ViewGroups skip onDraw by default; without this the
		// cover image would never be painted.
		setWillNotDraw(false);
		addCoverView();
	}
		
	/**
	 * Orientation comes from the view's own size, not the display. Equal sides, including 0x0
	 * before the first layout, count as portrait.
	 */
	private boolean beLand(){
		return this.getWidth() > this.getHeight() ? true : false;
	}
	
	/**
	 * RGB_565 stores 2 bytes per pixel, half of ARGB_8888. The stream is closed in the finally
	 * block even when decoding throws, and a failure while closing is ignored.
	 */
	public  Bitmap readBitMap(Context context, int resId){  
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		opt.inPurgeable = true;
        opt.inInputShareable = true; 
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, 
                    null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
	}
	
    @Override
    protected void onDraw(Canvas canvas){
    	super.onDraw(canvas);
    	Trace.DBGMSG(1, "CoverView:onDraw\n");
    	int ResouceId;
    	// Two flags give four cases: small or large resolution, each in landscape or portrait.
    	if (ZLAndroidActivity.isSmallResolution)
		{
			if (beLand())
			{
				ResouceId = R.drawable.ereader_cover_horizontal_small;
				Log.e("small_horizontal", String.valueOf(ResouceId));
			}else {
				ResouceId = R.drawable.ereader_cover_portrait_small;
				Log.e("small_portrait", String.valueOf(ResouceId));
			}
			
		}else {
			if (beLand())
			{
				ResouceId = R.drawable.ereader_cover_horizontal_large;
				Log.e("large_horizontal", String.valueOf(ResouceId));
			}else {
				ResouceId = R.drawable.ereader_cover_portrait_large;
				Log.e("large_portrait", String.valueOf(ResouceId));
			}
		}
    	Log.e("bitmap", String.valueOf(ResouceId));
    	// The bitmap is decoded again on every draw and recycled right after use, so none is held
    	// between frames. The null source rectangle stretches the whole image over the view, so
    	// its aspect ratio is not kept.
    	Bitmap bmp = readBitMap(context,ResouceId);
    	canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), this.getHeight()), mImagePaint);
		if ((null != bmp) && (!bmp.isRecycled())) {
			bmp.recycle();
			System.gc();
		}
    }
    
	/**
	 * Positions come from the display size, not the view's. On a 1280x800 display the 100x100
	 * spinner gets margins 590,350, which centres it, and the text box's top edge is 150 px below
	 * the display centre.
	 */
	public void addWaittingView(){//封面加载
		GetDisplayMetrics getDisplayMetrics = new GetDisplayMetrics(context);
		int width = getDisplayMetrics.getDisplayMetrics()[0];
		int height = getDisplayMetrics.getDisplayMetrics()[1];
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressdialogstyle));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.setMargins(width / 2 - 50,
        						height / 2 - 50, 0, 0);
        addView(progressBar, layoutParams);
       
        final TextView textView = new TextView(context);
        textView.setText(R.string.dialog_waitMessage_loadingBook);
    	textView.setTextSize(30.0f);
    	RelativeLayout.LayoutParams textViewParam = new RelativeLayout.LayoutParams(300,150);
    	textViewParam.setMargins(width / 2 - 150, height / 2 + 100,
				 0, 0);
    	textViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	addView(textView, textViewParam);
	}
	
	/**
	 * The 170x200 panel's margins also come from the display size. On 1280x800 they are left and
	 * right 565, top 350, bottom 250. The library button is wired only when found, but the
	 * last-read button must exist in the layout.
	 */
	public void addCoverView(){ //封面图片，显示按钮
		GetDisplayMetrics getDisplayMetrics = new GetDisplayMetrics(context);
		int width = getDisplayMetrics.getDisplayMetrics()[0];
		int height = getDisplayMetrics.getDisplayMetrics()[1];
		RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(170, 200);
		View linearLayout = View.inflate(context, R.layout.coverview_button_layout, null);
		buttonLayout.setMargins(width / 2 -75, height / 2 - 50, 
				width / 2 -75, height / 2 - 150);
		addView(linearLayout, buttonLayout);
		
		Button btnLibrary = (Button)linearLayout.findViewById(R.id.btn_open_library);  //图书馆
		if (btnLibrary != null)
		{
			btnLibrary.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	context.startActivity(new Intent(context, LibraryActivity.class));
	            }
	        });
		}
		
		Button btnLastRead = (Button)linearLayout.findViewById(R.id.btn_open_last_read);  //上次阅读
    	btnLastRead.setOnClickListener(new View.OnClickListener() {  
    		public void onClick(View v) {
    			// Needs the static ReaderActivity.Instance to be set when the button is tapped.
    			ReaderActivity.Instance.Start_last_reader();
    		}
    	});
	}
	
    public void showCoverView(){
    	isLoadPage = false;
    	// Clearing first keeps repeated calls from stacking panels. The same applies in
    	// showWaittingView.
    	removeAllViews();
    	addCoverView();
    }
    
    public void showWaittingView(){
    	isLoadPage =true; 
    	removeAllViews();
    	addWaittingView();
    }
}
