/*
 * Draws one frame of a page-curl animation onto a Canvas. The four onTurnPage methods choose a
 * corner and a touch point, which may be clamped. onKeyPointsValue turns that pair into fold
 * geometry and stores it in the float fields. onDrawRightPath or onDrawLeftPath then paints the
 * page, its mirrored flap, the shadows and the revealed page from those fields. Because the fields
 * are shared mutable state, onKeyPointsValue must run with the same corner right before each draw.
 * Right turns also keep record_x, record_y and temp_y between calls to steer the touch once the
 * fold would leave the page.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;

/*
 * A easy single turn page class
 */

public final class ZLAndroidSingleTurnPage 
{

	/**
	 * These are points near the corner mirrored across the fold line. mxx/myy is a vertex of the
	 * step 3 and 4 shadow polygons, and mxxxx/myyyy and nxxxx/nyyyy are the far ends of their
	 * gradients.
	 */
	private float mxx = 0, myy = 0, mxxxx = 0, myyyy = 0, nxxxx = 0, nyyyy = 0;//第一个贝塞尔曲线x, y坐标
	/**
	 * Foot of the perpendicular from the midpoint of mmid–nmid onto the mq–nq line. In the
	 * onKeyPointsValue example it is (430,750), and it starts one inner-shadow gradient.
	 */
	private float mnxx = 0, mnyy = 0; //长边较长的简化曲线的转折点
	/**
	 * Mirror images, across the fold line, of the midpoints between the corner and mPoint or
	 * nPoint.
	 */
	private float mmidxx = 0, mmidyy = 0, nmidxx = 0, nmidyy = 0;//第一个贝塞尔曲线的中心坐标
	/**
	 * Mirror images of the quarter points next to mPoint or nPoint. They are the control points of
	 * the quadratic curves of the flap edge.
	 */
	private float cmmidxx = 0, cmmidyy = 0, cnmidxx = 0, cnmidyy = 0;//第一个贝塞尔曲线的控制点坐标
	/**
	 * mpxx and npyy lie on the page edges, half the corner distance beyond mPoint and nPoint,
	 * where the curved fold meets the edges. cmpxx and cnpyy lie a quarter beyond and serve as
	 * curve controls.
	 */
	private float mpxx = 0, npyy = 0, cmpxx = 0, cnpyy = 0;
	/**
	 * Ends of the straight middle stretch of the curved fold. Each is a weighted blend of mPoint
	 * or nPoint, mmid or nmid, and the corner.
	 */
	private float mqxx = 0, mqyy = 0, nqxx = 0, nqyy = 0;
	/**
	 * mPoint lies on the horizontal edge y = key_y and nPoint on the vertical edge x = key_x. Both
	 * lie on the perpendicular bisector of corner and touch, so together they span the fold line.
	 */
	private float mPointx = 0, mPointy =0, nPointx =0, nPointy = 0;//当前Touch坐标旋转后的Point坐标
	private float longedgeOutShadow_x,longedgeOutShadow_y;//当坐标不超过中心点时，求它曲边的对应外边线段中点
	private float longedgeInnerShadow_x,longedgeInnerShadow_y;//当坐标超过中心点时， 求它曲边的对应内边线段中点坐标
	/**
	 * angle is the fold line's tilt, which the draw methods double to mirror the page. angle_long
	 * is the tilt of the mq–nq segment, used to offset the long-edge shadow points.
	 */
	private float angle = 0, angle_long;
	PaintFlagsDrawFilter paintflagsdrawfilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);//抗锯齿
	/**
	 * Survive between right-turn calls. record_x and temp_y freeze the last touch whose fold
	 * stayed on the page. record_y is the steered y used after that.
	 */
	private float record_x = 0, record_y,temp_y;//just for record point
	
	public void onTurnPageRightDown(Canvas canvas, int keyvalue_x, int keyvalue_y, int w, int h, float mousedown_x, 
			float mousedown_y, float xCurrent, float yCurrent, Bitmap curbitmap, Bitmap nexbitmap)
	{
		// First pass uses the raw touch, only to test where the curved fold meets the bottom edge.
		onKeyPointsValue(xCurrent, yCurrent, keyvalue_x, keyvalue_y, w , h , mousedown_y);
		// While mpxx stays within [0, keyvalue_x], the touch is drawn unchanged and remembered as
		// the base for later steering.
		if(mpxx <= keyvalue_x && mpxx >= 0)
		{
			record_x = xCurrent;
			record_y = yCurrent;
			temp_y = yCurrent;
			onDrawRightPath(canvas, curbitmap, nexbitmap,xCurrent, yCurrent, keyvalue_y, keyvalue_x, keyvalue_y, w, mousedown_x);
		}
		else
		{
			// Once mpxx leaves that range, y is moved linearly from temp_y at record_x to
			// keyvalue_y at keyvalue_x. For example, temp_y 600, record_x 200, keyvalue_x 480,
			// keyvalue_y 800 and xCurrent 340 give 600 + 140*200/280 = 700. Moving left keeps the
			// last record_y.
			if(xCurrent > record_x && record_y < keyvalue_y && xCurrent < keyvalue_x)
			{
				record_y = temp_y + (xCurrent - record_x) * (keyvalue_y - temp_y)/(keyvalue_x - record_x);
			}
			// The fields from the first pass belong to the raw touch, so the geometry is
			// recomputed with the steered y before drawing.
			onKeyPointsValue(xCurrent, record_y, keyvalue_x, keyvalue_y, w , h , mousedown_y);
			onDrawRightPath(canvas, curbitmap, nexbitmap,xCurrent, record_y, keyvalue_y, keyvalue_x, keyvalue_y, w, mousedown_x);
		}
	}
	public void onTurnPageRightUp(Canvas canvas, int keyvalue_x, int keyvalue_y, int w, int h, float mousedown_x, 
			float mousedown_y, float xCurrent, float yCurrent, Bitmap curbitmap, Bitmap nexbitmap)
	{
		// Top-right turn: the corner is (keyvalue_x, 0), so keyvalue_y plays no part here.
		onKeyPointsValue(xCurrent, yCurrent, keyvalue_x, 0, w , h,  mousedown_y);
		if(mpxx <= keyvalue_x && mpxx >= 0)
		{
			record_x = xCurrent;
			record_y = yCurrent;
			temp_y = yCurrent;
			onDrawRightPath(canvas, curbitmap, nexbitmap,xCurrent, yCurrent, 0, keyvalue_x, 0, w, mousedown_x);
		}
		else
		{
			// Steers y from temp_y down to 0 as x reaches keyvalue_x. For example, temp_y 200,
			// record_x 200, keyvalue_x 480 and xCurrent 340 give 200 - 140*200/280 = 100. The zero
			// check keeps the divisor non-zero.
			if(xCurrent > record_x && record_y > 0 && (keyvalue_x - record_x != 0))
			{
				record_y = temp_y - (xCurrent - record_x) * (temp_y)/(keyvalue_x - record_x);
			}
			onKeyPointsValue(xCurrent, record_y, keyvalue_x, 0, w , h , mousedown_y);
			onDrawRightPath(canvas, curbitmap, nexbitmap,xCurrent, record_y, 0, keyvalue_x, 0, w, mousedown_x);
		}
	}
	public void onTurnPageLeftUp(Canvas canvas, int keyvalue_x, int keyvalue_y, int w, int h, float mousedown_x, 
			float mousedown_y, float xleft, float yleft, Bitmap curbitmap, Bitmap prebitmap)// need to beautify more
	{
		// y is used only inside (0, h/5). Otherwise it is fixed at h/10, so the left-top fold
		// keeps a shallow slope. prebitmap is the page being folded and curbitmap the one
		// revealed.
		if(yleft < (h / 5) && yleft>0)
		{
			onKeyPointsValue(xleft, yleft, keyvalue_x, 0, w, h,  mousedown_y);
			onDrawLeftPath(canvas,prebitmap, curbitmap, xleft, yleft, 0, keyvalue_x, 0, w, mousedown_x);
		}
		else
		{
			onKeyPointsValue(xleft, h / 10, keyvalue_x, 0, w, h,  mousedown_y);
			onDrawLeftPath(canvas,prebitmap, curbitmap, xleft, h / 10, 0, keyvalue_x, 0, w, mousedown_x);
		}
	}
	public void onTurnPageLeftDown(Canvas canvas, int keyvalue_x, int keyvalue_y, int w, int h, float mousedown_x, 
			float mousedown_y, float xleft, float yleft, Bitmap curbitmap, Bitmap prebitmap) 	
	{
		// Mirror of the top case: y is used only inside (4h/5, h), otherwise fixed at 9h/10. All
		// these bounds use integer division on h.
		if(yleft > (4 * h / 5) && yleft<h)
		{
			onKeyPointsValue(xleft, yleft, keyvalue_x, keyvalue_y, w, h,  mousedown_y);
			onDrawLeftPath(canvas,prebitmap, curbitmap, xleft, yleft, keyvalue_y, keyvalue_x, keyvalue_y, w, mousedown_x);
		}
		else
		{
			onKeyPointsValue(xleft, 9 * h / 10, keyvalue_x, keyvalue_y, w, h,  mousedown_y);
			onDrawLeftPath(canvas,prebitmap, curbitmap, xleft, 9 * h / 10, keyvalue_y, keyvalue_x, keyvalue_y, w, mousedown_x);
		}
	}
	/**
	 * Builds all fold geometry from one touch and corner. It writes every point field that the
	 * draw methods read, except record_x, record_y and temp_y. Take corner (480,800), touch
	 * (400,720) and w 480 as a running example.
	 */
	public void onKeyPointsValue(float cur_x, float cur_y, int key_x, int key_y, int w, int h, float mousedown_y) //key_x and key_y is two point of two edges of contact angle_long
	{
		// Solves (x-key_x)² = (x-cur_x)² + (key_y-cur_y)² for the point on the horizontal edge
		// equally far from corner and touch. The example gives 64000/160 = 400. When cur_x equals
		// key_x, mPointx keeps its value from the previous call.
		if((key_x - cur_x != 0))
		mPointx = (key_x * key_x - cur_x * cur_x - (cur_y - key_y) * (cur_y - key_y)) / (2 * (key_x - cur_x));//x = xm
		mPointy = key_y;
		nPointx = key_x;
		if((key_y - cur_y) != 0)
		{
			// Same construction on the vertical edge. The example gives 115200/160 = 720, so the
			// fold runs from (400,800) to (480,720).
			nPointy = (key_y * key_y - cur_y * cur_y - (cur_x - key_x) * (cur_x - key_x)) / (2 * (key_y - cur_y));
		}
		if(key_y - nPointy != 0)
		angle = (float)Math.atan((key_x - mPointx)/(key_y - nPointy));
		// Each of these x/y pairs mirrors an edge point (x0,y0) across the fold line, using the
		// fold's slope and its negative reciprocal. The example mirrors (440,800) to (400,760) for
		// mmid and (480,760) to (440,720) for nmid.
		mmidxx = ((mPointx + key_x) / 2 * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
			+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * ((mPointy + key_y)/2))
			/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
		mmidyy = ((key_x - mPointx)/(key_y - nPointy)) * (mmidxx - ((mPointx + key_x) / 2)) + ((mPointy + key_y)/2);
		nmidxx = ((nPointx + key_x) / 2 * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
			+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * ((nPointy + key_y)/2))
			/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
		nmidyy = ((key_x - mPointx)/(key_y - nPointy)) * (nmidxx - ((nPointx + key_x) / 2)) + ((nPointy + key_y)/2);
		cmmidxx = ((3 * mPointx + key_x) / 4 * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
			+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * ((3 * mPointy + key_y)/4))
			/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
		cmmidyy = ((key_x - mPointx)/(key_y - nPointy)) * (cmmidxx - ((3 * mPointx + key_x) / 4)) + ((3 * mPointy + key_y)/4);
		cnmidxx = ((3 * nPointx + key_x) / 4 * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
				+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * ((3 * nPointy + key_y)/4))
				/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
		cnmidyy = ((key_x - mPointx)/(key_y - nPointy)) * (cnmidxx - ((3 * nPointx + key_x) / 4)) + ((3 * nPointy + key_y)/4);
		// Example: mpxx = (1200-480)/2 = 360, npyy = 680, cmpxx = 380, cnpyy = 700.
		mpxx = (3 * mPointx - key_x) / 2;
		npyy = (3 * nPointy - key_y) / 2;
		cmpxx = (5 * mPointx - key_x) / 4;
		cnpyy = (5 * nPointy - key_y) / 4;
		// Example: mq = (390,790) and nq = (470,710). key_x / 8 is integer division.
		mqxx = 7 * mPointx / 8 + mmidxx / 4 - key_x / 8;
		mqyy = 3 * mPointy / 4 + mmidyy / 4;
		nqxx = 3 * nPointx / 4 + nmidxx / 4;
		nqyy = 7 * nPointy / 8 + nmidyy / 4 - key_y / 8;
		// Projects the mmid–nmid midpoint (420,740) onto the line through mq and nq. The example
		// gives (430,750).
		mnxx = (nqxx * ((nqyy - mqyy) / (nqxx - mqxx)) + ((nqxx - mqxx) / (nqyy - mqyy)) * (mmidxx + nmidxx) / 2 + (mmidyy + nmidyy) / 2 - nqyy)
			/((nqyy - mqyy) / (nqxx - mqxx) + (nqxx - mqxx) / (nqyy - mqyy));
		mnyy = ((nqyy - mqyy) / (nqxx - mqxx)) * mnxx - nqxx * ((nqyy - mqyy) / (nqxx - mqxx)) + nqyy;
		angle_long = (float)Math.atan(Math.abs((nqyy - mqyy) / (nqxx - mqxx)));
		float sin_angle_long =(float)Math.sin(angle_long);
		float cos_angle_long =(float)Math.cos(angle_long);
		// A touch in the lower half offsets the mirrored shadow points below the corner, and the
		// upper-half branch flips the y sign. Within each half, exactly one of the two cur_x tests
		// runs.
		if(mousedown_y > h / 2)
		{
			// Near the corner the offset d = key_x/10 - cur_x/10 grows as the touch moves left. In
			// the example d = 8, so (488,808) mirrors to mxx/myy (440,760) and (488,800) mirrors
			// to (444,756). key_x/10 truncates.
			if(cur_x >= (2 * w / 3))
			{
				mxx = ((key_x + (key_x / 10 - cur_x / 10)) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y + (key_x / 10 - cur_x / 10)) )
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myy = ((key_x - mPointx)/(key_y - nPointy)) * (mxx - (key_x + (key_x / 10 - cur_x / 10))) + (key_y + (key_x / 10 - cur_x / 10));
			
				mxxxx = ((key_x + (key_x / 10 - cur_x / 10)) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy -  2 * key_y)
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myyyy = ((key_x - mPointx)/(key_y - nPointy)) * (mxxxx - (key_x + (key_x / 10 - cur_x / 10))) + key_y;
				nxxxx = (key_x * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y + (key_x / 10 - cur_x / 10)))
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				nyyyy = ((key_x - mPointx)/(key_y - nPointy)) * (nxxxx - key_x) + (key_y + (key_x / 10 - cur_x / 10));
			}
			// Farther from the corner the offset is a fixed w/30, computed in integers.
			if(cur_x < (2 * w / 3))
			{
				mxx = ((w/30 + key_x) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (w/30 + key_y) )
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myy = ((key_x - mPointx)/(key_y - nPointy)) * (mxx - (w/30 + key_x)) + (w/30 + key_y);
				mxxxx = ((w/30 + key_x) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * key_y)
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myyyy = ((key_x - mPointx)/(key_y - nPointy)) * (mxxxx - (w/30 + key_x)) + key_y;
				nxxxx = (key_x * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (w/30 + key_y))
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				nyyyy = ((key_x - mPointx)/(key_y - nPointy)) * (nxxxx - key_x) + (w/30 + key_y);
				// The midpoint of mq–nq is pushed w/25 each way along (sin, cos) of angle_long.
				// These four values are set only in the cur_x < 2w/3 branches, so otherwise they
				// keep earlier values.
				longedgeOutShadow_x = (mqxx + nqxx)/2 + (w / 25) * sin_angle_long;
				longedgeOutShadow_y = (mqyy + nqyy)/2 + (w / 25) * cos_angle_long;
				longedgeInnerShadow_x = (mqxx + nqxx)/2 - (w / 25) * sin_angle_long;
				longedgeInnerShadow_y = (mqyy + nqyy)/2 - (w / 25) * cos_angle_long;
			}
		}
		if(mousedown_y <= h / 2)
		{
			if(cur_x >= (2 * w / 3))
			{
				mxx = ((key_x + (key_x / 10 - cur_x / 10)) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y - (key_x / 10 - cur_x / 10)) )
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myy = ((key_x - mPointx)/(key_y - nPointy)) * (mxx - (key_x + (key_x / 10 - cur_x / 10))) + (key_y - (key_x / 10 - cur_x / 10));
				mxxxx = ((key_x + (key_x / 10 - cur_x / 10)) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * key_y)
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myyyy = ((key_x - mPointx)/(key_y - nPointy)) * (mxxxx - (key_x + (key_x / 10 - cur_x / 10))) + key_y;
				nxxxx = (key_x * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y - (key_x / 10 - cur_x / 10)))
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				nyyyy = ((key_x - mPointx)/(key_y - nPointy)) * (nxxxx - key_x) + (key_y - (key_x / 10 - cur_x / 10));
			}
			if(cur_x < (2 * w / 3))
			{
				mxx = ((w/30 + key_x) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y - w/30) )
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myy = ((key_x - mPointx)/(key_y - nPointy)) * (mxx - (w/30 + key_x)) + (key_y - w/30);
				mxxxx = ((w/30 + key_x) * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * key_y)
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				myyyy = ((key_x - mPointx)/(key_y - nPointy)) * (mxxxx - (w/30 + key_x)) + key_y;
				nxxxx = (key_x * ((key_x - mPointx) / (key_y - nPointy) - (key_y - nPointy)/(key_x - mPointx))
						+ 2 * key_x * (key_y - nPointy)/(key_x - mPointx) + 2 * nPointy - 2 * (key_y - w/30))
						/((key_x - mPointx) / (key_y - nPointy) + (key_y - nPointy)/(key_x - mPointx));
				nyyyy = ((key_x - mPointx)/(key_y - nPointy)) * (nxxxx - key_x) + (key_y - w/30);
				longedgeOutShadow_x = (mqxx + nqxx)/2 + (w / 25) * sin_angle_long;
				longedgeOutShadow_y = (mqyy + nqyy)/2 - (w / 25) * cos_angle_long;
				longedgeInnerShadow_x = (mqxx + nqxx)/2 - (w / 25) * sin_angle_long;
				longedgeInnerShadow_y = (mqyy + nqyy)/2 + (w / 25) * cos_angle_long;
			}
		}	
	}
	/**
	 * turn_bitmap is the page being folded and cur_bitmap the page revealed under it. top_x/top_y
	 * is the corner and rotate_y its y. Needs onKeyPointsValue to have run for this corner and
	 * touch.
	 */
	public void onDrawRightPath(Canvas canvas, Bitmap turn_bitmap, Bitmap cur_bitmap, float current_x, float current_y,float rotate_y, float top_x, float top_y, int w, float mousedown_x)
	{
		Paint paint = new Paint();
		Path path = new Path();
		// Base layer: the whole folded page, later covered by the flap and the revealed region.
		canvas.drawBitmap(turn_bitmap, 0, 0, paint);
		//step 1 
		path.moveTo(current_x, current_y);
		// Flap outline: touch, mmid, curve through cmmid to mq, straight to nq, curve through
		// cnmid to nmid, back to touch. It is painted opaque white so the page beneath does not
		// show through.
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.lineTo(nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.lineTo(current_x, current_y);
		path.close();
		// Saved before the clip, so the later restore lifts both the flap clip and the mirroring
		// transform.
		canvas.save();
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		canvas.drawPath(path, paint);
		paint.reset();
		canvas.setDrawFilter(paintflagsdrawfilter);
		canvas.clipPath(path);
		//step 2
			
		canvas.rotate((2 * angle * 180) / 3.1415927f , mPointx, rotate_y);
		// Flip about x = mPointx, then rotate by twice the fold angle about (mPointx, rotate_y).
		// Together they mirror the page across the fold line. In the example π/4 becomes a 90°
		// turn. Reordering the three calls gives a different mapping.
		canvas.translate(2 * mPointx, 0);
		canvas.scale(-1, 1);// order is very important
		canvas.drawBitmap(turn_bitmap, 0, 0, paint);
		canvas.restore();

		 // Translucent white wash over the mirrored back so it reads fainter than the front.
		 paint.setColor(Color.WHITE);
		 paint.setAlpha(200);
		 canvas.drawPath(path, paint);
		 paint.reset();
		//step 3 

		path.reset();
		// Shadow on the nPoint side. The curve control (nPointx, mPointy) is the corner itself.
		path.moveTo(mxx, myy);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, mPointy, nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.lineTo(current_x, current_y);
		path.lineTo(mxx, myy);
		path.close();
		// Black from alpha 30 to 0. CLAMP keeps the ends solid past the gradient line.
		Shader shader = new LinearGradient(current_x, current_y, mxxxx, myyyy,
		Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
		paint.setShader(shader);//Shader shows color
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
		paint.reset();
		
		//Down is protect up
		//step 4
				
		path.reset();
		// Matching shadow on the mPoint side, fading toward nxxxx/nyyyy.
		path.moveTo(current_x, current_y);
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(mxx, myy);
		path.lineTo(current_x, current_y);
		path.close();
		Shader shader2 = new LinearGradient(current_x, current_y, nxxxx, nyyyy,
		Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
		paint.setShader(shader2);
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
		paint.reset();

		//step 5
		path.reset();
		path.moveTo(nmidxx, nmidyy);
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.lineTo(nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.close();
		// Inner flap shading. If the drag started on the right half, a touch at or beyond 2w/3
		// fades from mn toward the mmid–nmid midpoint; a closer touch uses the inner long-edge
		// point. If it started on the left, the split is at w/3.
		if(mousedown_x >= w / 2)
			{
			if(current_x >= 2 * w / 3)
			{
			shader2 = new LinearGradient(mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2,
					Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x < 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

			}
		if(mousedown_x < w / 2)
			{
			if(current_x <= w / 3)
			{
			shader2 = new LinearGradient(mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2,
					Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x > w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

			}
		paint.setShader(shader2);
		canvas.drawPath(path, paint);
		paint.reset();

		
		//Down just draw show_right_last position graph protect	
		//step 6
		path.reset();
		// Region between corner and curved fold, where the revealed page shows.
		path.moveTo(top_x, top_y);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, cnpyy, nqxx, nqyy);
		path.lineTo(mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(top_x, top_y);
		path.close();
			
		// The clip comes before save, so restore does not undo it. The next clip intersects it,
		// and both remain on the canvas after return.
		canvas.clipPath(path);
		canvas.save();
		// Draws the revealed page only inside that region.
		canvas.drawBitmap(cur_bitmap, 0, 0, paint);
		canvas.restore();
		//step 7
				
		path.reset();
		// Strip between the straight fold line mPoint–nPoint and the curved fold, shaded as the
		// shadow the flap casts on the revealed page.
		path.moveTo(nPointx, nPointy);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, cnpyy, nqxx, nqyy);
		path.lineTo(mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(mPointx, mPointy);
		path.lineTo(nPointx, nPointy);
		path.close();
		canvas.clipPath(path);
					
		canvas.save();
		// The same thresholds as step 5 choose between the fold-line midpoint and the outer
		// long-edge point as the gradient end.
		if(mousedown_x >= w / 2)
		{
			if(current_x >= 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x < 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

		}
		if(mousedown_x < w / 2)
		{
			if(current_x <= w / 3)
			{
				shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x > w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

		}
		paint.setShader(shader2);
		canvas.drawPath(path, paint);
		// Matches the save just before the gradient choice; the two clips stay in force.
		canvas.restore();
		paint.reset();
	}
	/**
	 * Paints the same seven layers as onDrawRightPath from the same fields. The only change is the
	 * mousedown_x tests, with w/2 included on the other side. Callers pass the previous page as
	 * turn_bitmap.
	 */
	public void onDrawLeftPath(Canvas canvas, Bitmap turn_bitmap, Bitmap cur_bitmap, float current_x, float current_y,float rotate_y, float top_x, float top_y, int w, float mousedown_x)
	{
		Paint paint = new Paint();
		Path path = new Path();
		// Base layer is the page being folded back over the current one.
		canvas.drawBitmap(turn_bitmap, 0, 0, paint);
		//step 1 
		//if the two bitmaps are same, it is nigh same as show right image, but they only 
		//look like them;
		path.moveTo(current_x, current_y);
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.lineTo(nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.lineTo(current_x, current_y);
		path.close();
		canvas.save();
		paint.setColor(Color.WHITE);
		paint.setAlpha(255);
		canvas.drawPath(path, paint);
		paint.reset();
		canvas.setDrawFilter(paintflagsdrawfilter);
		canvas.clipPath(path);
		//step 2
		//if the two bitmaps are same, it is nigh same as show right image, but they only 
		//look like them;
		canvas.rotate((2 * angle * 180) / 3.1415927f , mPointx, rotate_y);
		canvas.translate(2 * mPointx, 0);
		canvas.scale(-1, 1);// order is very important
		canvas.drawBitmap(turn_bitmap, 0, 0, paint);
		canvas.restore();
		paint.setColor(Color.WHITE);
		paint.setAlpha(200);
		canvas.drawPath(path, paint);
		paint.reset();
		//step 3
		path.reset();
		// Corner-side shadow, as in the right-hand version.
		path.moveTo(mxx, myy);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, mPointy, nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.lineTo(current_x, current_y);
		path.lineTo(mxx, myy);
		path.close();
		Shader shader = new LinearGradient(current_x, current_y, mxxxx, myyyy,
		Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
		paint.setShader(shader);//Shader shows color
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
		paint.reset();
		
		//step 4		
		path.reset();
		path.moveTo(current_x, current_y);
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(mxx, myy);
		path.lineTo(current_x, current_y);
		path.close();
		Shader shader2 = new LinearGradient(current_x, current_y, nxxxx, nyyyy,
		Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
		paint.setShader(shader2);
		paint.setAntiAlias(true);
		canvas.drawPath(path, paint);
		paint.reset();
		
		//step 5
		path.reset();
		path.moveTo(nmidxx, nmidyy);
		path.lineTo(mmidxx, mmidyy);
		path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
		path.lineTo(nqxx, nqyy);
		path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
		path.close();
		// Thresholds mirror the right-hand version: a drag that started at or left of w/2 takes
		// the 2w/3 split.
		if(mousedown_x <= w / 2)
			{
			if(current_x >= 2 * w / 3)
			{
			shader2 = new LinearGradient(mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2,
					Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x < 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

			}
		if(mousedown_x > w / 2)
			{
			if(current_x <= w / 3)
			{
			shader2 = new LinearGradient(mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2,
					Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x > w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

			}
		paint.setShader(shader2);
		canvas.drawPath(path, paint);
		paint.reset();

		//step 6	
		//Down just draw show_right_last position graph protect					
		path.reset();
		path.moveTo(top_x, top_y);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, cnpyy, nqxx, nqyy);
		path.lineTo(mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(top_x, top_y);
		path.close();		
		// The clip is set before save and persists for the next clip and after return.
		canvas.clipPath(path);
		canvas.save();
		canvas.drawBitmap(cur_bitmap, 0, 0, paint);
		canvas.restore();
		//step 7
		//Down is protect up							
		path.reset();
		path.moveTo(nPointx, nPointy);
		path.lineTo(nPointx, npyy);
		path.quadTo(nPointx, cnpyy, nqxx, nqyy);
		path.lineTo(mqxx, mqyy);
		path.quadTo(cmpxx, mPointy, mpxx, mPointy);
		path.lineTo(mPointx, mPointy);
		path.lineTo(nPointx, nPointy);
		path.close();
		// Intersects with the revealed-page clip above.
		canvas.clipPath(path);		
		canvas.save();
		// Chooses the outer shadow end with the same mirrored mousedown_x test.
		if(mousedown_x <= w / 2)
		{
			if(current_x >= 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x < 2 * w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}

		}
		if(mousedown_x > w / 2)
		{
			if(current_x <= w / 3)
			{
				shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
			if(current_x > w / 3)
			{
			shader2 = new LinearGradient((mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y,
							Color.argb(30, 0, 0, 0), Color.argb(0, 0, 0, 0), Shader.TileMode.CLAMP);
			}
		}
		paint.setShader(shader2);
		canvas.drawPath(path, paint);
		// Undoes only the save made just before it.
		canvas.restore();
		paint.reset();
	}
}
