/*
 * Draws a color picker and turns presses into a chosen color. onDraw paints the palette image,
 * black and white swatches, old and new color previews and a 110-pixel gradient square from white
 * through currentcolor to black, then repaints that same gradient into an offscreen bitmap.
 * onTouchEvent reads the pressed pixel from the palette ring or from the offscreen gradient,
 * updates currentcolor or gradualcolor and the marker flags, and invalidates. getSelectColor
 * returns the gradient pick when there is one, otherwise currentcolor.
 */
package com.gardanex.hpad.reader.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.gardanex.ErrorUtil;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hbookstore.Utils;

public class GameView extends View 
{
	/**
	 * Bound to gradualbitmap, so its draws land in that bitmap and not on screen.
	 */
	private Canvas mCanvas =null;
	private Bitmap mbitmap = null;
	/**
	 * A 110x110 copy of the on-screen gradient square at (86,86)-(196,196), so a press at (x, y)
	 * in the square maps to bitmap pixel (x-86, y-86).
	 */
	private Bitmap gradualbitmap = null;
	private float mradius;
	private int mx;
	private int my;
	/**
	 * Set to 1 when the last press hit the palette ring and 0 otherwise; cnt does the same for the
	 * gradient square, and either one makes onDraw circle the point (mx, my).
	 */
	private int count=0;
	private int cnt=0;
	/**
	 * precolor is the color the caller opened the view with and is shown as the old color; a
	 * gradualcolor of 0 means no gradient pick.
	 */
	private int precolor,currentcolor,gradualcolor;

	public GameView(Context context) 
	{
		super(context);
		mbitmap =  BitmapFactory.decodeResource(getResources(),R.drawable.color,Utils.bitmapOptions);
		gradualbitmap = Bitmap.createBitmap(110,110, Bitmap.Config.ARGB_8888 );
		mCanvas = new Canvas(gradualbitmap);
		
	}
	public GameView(Context context,int color) 
	{
		this(context);
		// -1 is 0xFFFFFFFF, opaque white, so the gradient runs white to white to black until a
		// color is picked.
		currentcolor=-1;
		precolor = color;
	}

	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		Paint paint =new Paint();
		paint.setAntiAlias(true);
		// Drawn at the origin so palette pixel coordinates equal view coordinates, which
		// onTouchEvent relies on when it calls mbitmap.getPixel(mx, my).
		canvas.drawBitmap(mbitmap, 0, 0, null);
		
  		// The new-color preview shows getSelectColor, so a gradient pick wins over currentcolor.
  		paint.setColor(getSelectColor());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(260, 230, 310, 260, paint);
		paint.setColor(precolor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(260, 200, 310, 230, paint);
		paint.setColor(0xff000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(260, 10, 310, 40, paint);
		paint.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(260, 40, 310, 70, paint);
		paint.setColor(0xff888888);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float)1.0);
		canvas.drawRect(260, 230, 310, 260, paint);
		canvas.drawRect(260, 200, 310, 230, paint);
		canvas.drawRect(260, 10, 310, 40, paint);
		canvas.drawRect(260, 40, 310, 70, paint);
		

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setTextSize(10);
		canvas.drawText(getContext().getString(R.string.colorpanel_newcolor), 235, 250, paint); //写字
		canvas.drawText(getContext().getString(R.string.colorpanel_oldcolor), 235, 220, paint); //写字
		
		
 		// With null positions the stops are spread evenly: white at (86,86), currentcolor at the
 		// midpoint, black at (196,196).
 		int arrColor[] = {0xffffffff, currentcolor,   0xff000000};
 		Shader mShader = new LinearGradient(86, 86, 196, 196, arrColor,
 				null, Shader.TileMode.REPEAT);

 		paint.setShader(mShader);
 		canvas.drawRect(86, 86, 196, 196,paint);
 		
 		// 同样的渐变画到离屏位图上，供触摸时取色
 		Shader mShader1 = new LinearGradient(0, 0, 110, 110, arrColor,
 				null, Shader.TileMode.REPEAT);
 		paint.setShader(mShader1);
 		// Refreshed on each draw, so a press reads the gradient built from the currentcolor of the
 		// last draw.
 		mCanvas.drawRect(0, 0, 110, 110,paint);
 		
 	
	if(count==1)
	{
		Shader mypenShader = new LinearGradient(86,86, 86, 196, new int[] {0xff000000,0xff000000,  0xff000000, 0xff000000},
	             null,Shader.TileMode.MIRROR);

		paint.setShader(mypenShader);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) 1);

		canvas.drawCircle(mx, my, 4f, paint);
		}
	if(cnt==1)
	{

		Shader mypenShader = new LinearGradient(86,86, 86, 196, new int[] {0xff000000,0xff000000,  0xff000000, 0xff000000},
	             null,Shader.TileMode.MIRROR);

		paint.setShader(mypenShader);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float) 1);

		canvas.drawCircle(mx, my, 4f, paint);

		
	}
	}
	
	public  boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mx = (int)event.getX();
			my = (int)event.getY();
			System.out.println("mx="+mx);
			System.out.println("my="+my);
			// Half-open bounds match the 110-pixel bitmap: x from 86 to 195 gives bitmap x 0 to
			// 109.
			if(mx>=86&&mx<196&&my>=86&&my<196)
			{
				 try
				 {
					 gradualcolor = gradualbitmap.getPixel(mx-86,my-86);
				 }
				 catch(IllegalArgumentException  e)
				 {
					 Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
					
					 // A failed read clears the pick, so getSelectColor falls back to
					 // currentcolor.
					 gradualcolor = 0x000000;
				 }
				cnt = 1;
				
       			invalidate();
			}
			else
			{
				// Any press outside the square clears the gradient pick, including presses on the
				// swatches at x above 260, so a swatch color reaches the preview through
				// currentcolor.
				gradualcolor = 0x000000;
				cnt=0;
			}
			// 空心圆环半径的平方
			mradius = (float)((mx-140)*(mx-140)+(my-140)*(my-140));
			// A squared distance from (140,140) between 6400 and 12100 means a radius of 80 to 110
			// pixels. Example: a press at (140, 40) gives 0 + 10000 = 10000, inside the ring.
			if(mradius<=12100&&mradius>=6400)
			{
			
				try{
					 currentcolor = mbitmap.getPixel(mx,my);
				}
		  		catch(IllegalArgumentException  e)
		  		{
		  			 Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
					 gradualcolor = 0x000000;
				}
				count = 1;
			
				invalidate();
			}
			else
			{
				count=0;
			}
			
			// Swatch bounds are strict, so a press exactly on a swatch edge selects nothing.
			if(mx>260&&mx<310&&my>10&&my<40)
			{
				currentcolor=0xff000000;
				invalidate();
			}
			
			if(mx>260&&mx<310&&my>40&&my<70)
			{
				currentcolor=0xffffffff;
				invalidate();
			}
			
			if(mx>260&&mx<310&&my>200&&my<230)
			{
				// The old-color box restores the color the view was opened with.
				currentcolor=precolor;
				invalidate();
			}
			
			break;
		default:
			break;
		
		}
		// Returning true keeps the gesture's later events coming to this view, though only
		// ACTION_DOWN is acted on.
		return true;
		
	}
	public int getSelectColor()
	{
		// 0 is the no-pick marker that onTouchEvent sets when a press misses the square.
		if(gradualcolor==0)//表明渐变颜色板没有颜色 没有点击
		{
			return currentcolor;
		}
		else
		{
			return gradualcolor;
		}
	}
	
}
