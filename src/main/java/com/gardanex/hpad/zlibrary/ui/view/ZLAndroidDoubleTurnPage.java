/*
 * Renders one frame of a page-turn effect on a Canvas. A page corner is folded along a line placed
 * so the corner lands on the dragged point, and the flap, the uncovered region and soft gradient
 * shadows are painted. Each of the four onTurnPage entry points may pin the dragged point to the
 * top or bottom edge, then calls the matching onKeyPoints method, which stores every fold
 * coordinate in instance fields, and then the matching onDraw method, which reads them. The
 * key-point call therefore has to run right before the draw for the same point, corner and size.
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
import android.graphics.Shader.TileMode;

/**
 * Keeps no bitmap or canvas between calls; its state is the fold geometry from the last
 * onKeyPoints call plus one reusable draw filter, so a draw shows whatever point was computed most
 * recently on this instance.
 */
public class ZLAndroidDoubleTurnPage {
    /**
     * Fold geometry shared between the key-point and draw methods. mPoint and nPoint are where the
     * fold meets the horizontal and vertical lines through the corner; mmid, nmid, cmmid and cnmid
     * are mirror images across the fold; mq and nq end the flap's straight long edge; mn is a
     * perpendicular foot on that edge; mxx through nyyyy are gradient targets near the dragged
     * corner. Fields outside the branch a call takes keep values from earlier calls, starting at
     * 0.
     */
    private float mxx = 0,myy = 0,mxxxx = 0,myyyy = 0,
                    nxxxx = 0,nyyyy = 0,mnxx = 0,mnyy = 0,
                    mmidxx = 0,mmidyy = 0,nmidxx = 0,
                    nmidyy = 0,cmmidxx = 0,cmmidyy = 0,
                    cnmidxx = 0,cnmidyy = 0,mpxx = 0,npyy = 0,
                    cmpxx = 0,cnpyy = 0,mqxx = 0,mqyy = 0,
                    nqxx = 0,nqyy = 0,mPointx = 0,mPointy = 0,
                    nPointx = 0,nPointy = 0;
    /**
     * Radians from Math.atan, so between -pi/2 and pi/2. Each draw method turns the flap bitmap by
     * twice this value converted to degrees, so pi/4 gives a 90 degree turn.
     */
    private float angle = 0;    //angle of the fold line
    /**
     * Taken from atan of an absolute slope, so it lies in [0, pi/2); its sine and cosine give the
     * normal along which both long-edge shadow ends are offset.
     */
    private float angle_long;   //angle of the long edge of the fold
    /**
     * Written in some drag ranges only and otherwise left at an earlier value; the draw methods
     * give the gradients using it a visible colour only in the ranges where the matching key-point
     * branch writes it.
     */
    private float longedgeInnerShadow_x,longedgeInnerShadow_y;  //end point of the inner long-edge shadow gradient
    private float longedgeOutShadow_x,longedgeOutShadow_y;  //end point of the outer long-edge shadow gradient
    
    /**
     * Clears no flags and sets anti-aliasing and bitmap filtering; it is installed on the canvas
     * before the flap bitmap is drawn rotated, so the turned page is smoothed rather than drawn
     * with jagged nearest-pixel edges.
     */
    PaintFlagsDrawFilter paintflagsdrawfilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
    /**
     * 
     * @param canvas  the main draw canvas
     * @param keyvalue_x   key_value_x
     * @param keyvalue_y   key_value_y
     * @param w   canvas' width
     * @param h   canvas' height
     * @param mousedown_x   mousedown_x
     * @param mousedown_y   mousedown_y
     * @param xright  mouseMove_x
     * @param yright  mouseMove_y
     * @param curbitmap   the turn page's current bitmap
     * @param nexbitmap   the turn page's next bitmap
     */
    public void onTurnPageRightDown(Canvas canvas,int keyvalue_x,int keyvalue_y,int w,int h,float mousedown_x,float mousedown_y,
            float xright,float yright,Bitmap curbitmap,Bitmap nexbitmap)
    {
        // With w = 800 the integer bound w*5/12 is 333, so any drag with xright below 333 folds as
        // if the finger sat on row h-1, keeping the flap attached to the bottom edge.
        if(xright < w*5/12)  //left of 5/12 of the width the corner is pinned to the bottom edge
        {
            // The geometry must be stored before the draw, which reads only these fields. If
            // keyvalue_y equalled h-1, key_y - cur_y would be zero and the previous nPointy would
            // be reused.
            onKeyPointsRighttValue(xright,h-1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            // curbitmap becomes the draw method's background and nexbitmap the bitmap drawn
            // rotated on the flap and unrotated in the uncovered corner; keyvalue_x and keyvalue_y
            // are passed as the corner top_x, top_y.
            onDrawRightDownPath(canvas, curbitmap, nexbitmap, xright, h-1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
        }
        else{
            // Computes the geometry for the real point first; if the test below decides to pin,
            // this result is replaced by the second call with y = h-1.
            onKeyPointsRighttValue(xright,yright,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            // With w = 800 and h = 1200 the point is followed freely only for y from 800 to 1200
            // and x up to 700; above two thirds of the height, below the canvas or in the last
            // eighth of the width it is pinned to row h-1.
            if(yright < h*2/3 || yright > h || xright > w*7/8)
            {
                onKeyPointsRighttValue(xright,h-1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
                onDrawRightDownPath(canvas, curbitmap, nexbitmap, xright, h-1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
            else{
                // Only here does the fold follow the finger on both axes, using the geometry
                // already computed from (xright, yright).
                onDrawRightDownPath(canvas, curbitmap, nexbitmap, xright, yright, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
        }
    }
    /**
     * Top-right counterpart of onTurnPageRightDown: the pin row is y = 1 and the free area is the
     * top third of the height. With w = 800 and h = 1200, xright = 500 and yright = 300 fold
     * freely, while yright = 450 is pinned to y = 1.
     */
    public void onTurnPageRightUp(Canvas canvas,int keyvalue_x,int keyvalue_y,int w,int h,float mousedown_x,float mousedown_y,
            float xright,float yright,Bitmap curbitmap,Bitmap nexbitmap)
    {
        if(xright < w*5/12)  //left of 5/12 of the width the corner is pinned to the top edge
        {
            // As in the bottom case the key points are stored before the draw reads them; the
            // pinned row y = 1 keeps the point one pixel inside the canvas rather than on row 0.
            onKeyPointsRighttValue(xright,1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            onDrawRightUpPath(canvas, curbitmap, nexbitmap, xright, 1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
        }
        else{
            onKeyPointsRighttValue(xright,yright,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            // A negative yright means the point is above the canvas; such points, those below the
            // top third and those past 7/8 of the width are all pinned to y = 1 and recomputed.
            if((yright > h/3)||(yright < 0)||(xright > w*7/8))
            {
                onKeyPointsRighttValue(xright,1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
                onDrawRightUpPath(canvas, curbitmap, nexbitmap, xright, 1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
            else{
                // Free case for the top corner: the draw uses the geometry from the first call.
                onDrawRightUpPath(canvas, curbitmap, nexbitmap, xright, yright, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
        }
        
    }
    /**
     * Left-side counterpart: the pin zone is the right part of the width, past the integer bound
     * w*7/12 (466 for w = 800), and the free zone excludes the first eighth (x below 100).
     * prebitmap takes the place the right side gives nexbitmap.
     */
    public void onTurnPageLeftUp(Canvas canvas,int keyvalue_x,int keyvalue_y,int w,int h,float mousedown_x,float mousedown_y,
            float xleft,float yleft,Bitmap curbitmap,Bitmap prebitmap)
    {
        if(xleft > w*7/12)  //right of 7/12 of the width the corner is pinned to the top edge
        {
            onKeyPointsLeftValue(xleft,1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            onDrawLeftUpPath(canvas, curbitmap, prebitmap, xleft, 1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
        }
        else{
            onKeyPointsLeftValue(xleft,yleft,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            // Pins to y = 1 when the point is below the top third, above the canvas or within the
            // first eighth of the width; otherwise the first computation stands and the draw uses
            // (xleft, yleft).
            if((yleft > h/3)||(yleft < 0)||(xleft < w/8))
            {
                onKeyPointsLeftValue(xleft,1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
                onDrawLeftUpPath(canvas, curbitmap, prebitmap, xleft, 1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
            else{
                onDrawLeftUpPath(canvas, curbitmap, prebitmap, xleft, yleft, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
        }
    }    
    /**
     * Bottom-left turn: pinned to row h-1 when xleft exceeds w*7/12, or when the point is above
     * two thirds of the height, below the canvas or within the first eighth of the width.
     */
    public void onTurnPageLeftDown(Canvas canvas,int keyvalue_x,int keyvalue_y,int w,int h,float mousedown_x,float mousedown_y,
            float xleft,float yleft,Bitmap curbitmap,Bitmap prebitmap)
    {
        if(xleft > w*7/12)  //right of 7/12 of the width the corner is pinned to the bottom edge
        {
            onKeyPointsLeftValue(xleft,h-1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
             onDrawLeftDownPath(canvas, curbitmap, prebitmap, xleft, h-1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
        }
        else{
            onKeyPointsLeftValue(xleft,yleft,keyvalue_x,keyvalue_y,w,h,mousedown_y);
            // With h = 1200 the free band is y from 800 to 1200; yleft above h marks a point below
            // the canvas.
            if(yleft < h*2/3 || yleft > h||(xleft < w/8))
            {
                onKeyPointsLeftValue(xleft,h-1,keyvalue_x,keyvalue_y,w,h,mousedown_y);
                onDrawLeftDownPath(canvas, curbitmap, prebitmap, xleft, h-1, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
            else{
                onDrawLeftDownPath(canvas, curbitmap, prebitmap, xleft, yleft, keyvalue_y, keyvalue_x, keyvalue_y, w, h,mousedown_x);
            }
        }
    }
    /**
     * Fills the shared fields for a right-hand fold from the corner (key_x, key_y) and the point
     * it is dragged to (cur_x, cur_y). After the two crossings and the angle, mPointx picks a
     * branch: from w*2/3 to w both ends of the long edge are curves near the crossings; from 0
     * below w*2/3 its m end is pinned to the top or bottom border. If mPointx falls outside 0..w
     * neither branch runs and every derived field keeps its earlier value. mousedown_y decides
     * whether shadow targets go below or above.
     */
    public void onKeyPointsRighttValue(float cur_x,float cur_y,int key_x,int key_y,int w,int h,float mousedown_y){
        //the fold line is the perpendicular bisector of the corner and the current point;
        //mPoint and nPoint are its crossings with the horizontal and vertical lines through the corner
        if(key_x - cur_x != 0)
        mPointx = (-cur_x*cur_x+key_x*key_x-
                                 (cur_y-key_y)*(cur_y-key_y))/(2*(key_x - cur_x));
        // When key_x equals cur_x the assignment above is skipped and mPointx keeps its previous
        // value. Example: corner (800, 1200) dragged to (600, 1000) gives (640000 - 360000 -
        // 40000) / 400 = 600, so mPoint is (600, 1200).
        mPointy = key_y;
        nPointx = key_x;
        // Same construction on the vertical line x = key_x. For the example, (1440000 - 1000000 -
        // 40000) / 400 = 1000, so nPoint is (800, 1000); if key_y equals cur_y the previous
        // nPointy is kept.
        if(key_y - cur_y != 0)
        nPointy = (key_y*key_y-cur_y*cur_y-
                                 (cur_x - key_x)*(cur_x - key_x))/(2*(key_y - cur_y));
        // (key_x - mPointx)/(key_y - nPointy) is the slope of the corner-to-point line,
        // perpendicular to the fold; the example gives atan(200/200) = pi/4. When key_y equals
        // nPointy the previous angle is kept.
        if(key_y - nPointy != 0)
        angle = (float)(Math.atan((key_x-mPointx)/(key_y - nPointy)));

        // w*2/3 uses integer division, 533 for w = 800, so the example's mPointx of 600 takes this
        // branch. The first block of each right-hand draw method tests the same bounds, which
        // keeps what it reads in step with what is written here.
        if(mPointx >= w*2/3 && mPointx <= w){
            // Reflects a point P across the fold. With k the slope above, it intersects the line
            // through P of slope k with the fold through nPoint and returns twice that point minus
            // P. Here P is the midpoint of the corner and mPoint, so mmid is the midpoint of the
            // dragged point and mPoint; the example P = (700, 1200) on the fold x + y = 1800 gives
            // mmid = (600, 1100).
            mmidxx = ( (((key_x + mPointx)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((mPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
            mmidyy = ((key_x - mPointx)/(key_y - nPointy))*(mmidxx - (mPointx+key_x)/2)+(mPointy+key_y)/2;
            // Mirror image of the midpoint of the corner and nPoint, hence the midpoint of the
            // dragged point and nPoint; the example gives nmid = (700, 1000).
            nmidxx = (((nPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((nPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            nmidyy = ((key_x - mPointx)/(key_y - nPointy))*(nmidxx - (nPointx+key_x)/2)+(nPointy+key_y)/2;
            // Mirror images of the points three quarters of the way from the corner to each
            // crossing, so they lie three quarters of the way from the dragged point toward mPoint
            // and nPoint; the draw methods use them as Bezier control points for the flap's curved
            // ends.
            cmmidxx = (((3*mPointx + key_x)/4)*((key_x-mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*mPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cmmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cmmidxx - (3*mPointx+key_x)/4)+(3*mPointy+key_y)/4;
            cnmidxx = ( ((3*nPointx + key_x)/4)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*nPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cnmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cnmidxx - (3*nPointx+key_x)/4)+(3*nPointy + key_y)/4;
            // Points beyond each crossing, away from the corner, by half the corner-to-crossing
            // distance: the example gives mpxx = (1800 - 800)/2 = 500 and npyy = (3000 - 1200)/2 =
            // 900. Paths run straight along the page edge to these points and then curve toward
            // the flap.
            mpxx = (3*mPointx - key_x)/2;
            npyy = (3*nPointy - key_y)/2;
            // Control coordinates for those curves, a quarter of the distance beyond each
            // crossing: cmpxx = 550 and cnpyy = 950 in the example.
            cmpxx = (5*mPointx - key_x )/4;
            cnpyy = (5*nPointy - key_y)/4;
            // mq is the t = 1/2 point of the quadratic Bezier from (mpxx, mPointy) with control
            // mPoint to mmid, since such a point is P0/4 + P1/2 + P2/4; the example gives (575,
            // 1175). The flap's straight long edge starts here.
            mqxx = mmidxx/4+7*mPointx/8-key_x/8;
            mqyy = mmidyy/4+3*mPointy/4;
            // nq is the matching point on the curve from (nPointx, npyy) through nPoint to nmid;
            // the example gives (775, 975). The segment mq to nq lies on x + y = 1750, parallel to
            // the fold x + y = 1800.
            nqxx = nmidxx/4+3*nPointx/4;
            nqyy = nmidyy/4+7*nPointy/8-key_y/8;
            // Foot of the perpendicular from the midpoint of mmid and nmid onto the line mq-nq:
            // with s the slope of that line, it intersects the perpendicular through that
            // midpoint. Example: s = -1, midpoint (650, 1050), foot (675, 1075).
            mnxx = ((nqxx*((nqyy-mqyy)/(nqxx - mqxx))+((nqxx - mqxx)/(nqyy-mqyy))*(mmidxx+nmidxx)/2)+(mmidyy+nmidyy)/2 - nqyy)/((nqyy-mqyy)/(nqxx - mqxx)+(nqxx - mqxx)/(nqyy-mqyy));
            mnyy = (nqyy - mqyy)/(nqxx - mqxx)*mnxx-nqxx*((nqyy - mqyy)/(nqxx - mqxx))+nqyy;
            // With |s| = 1 the angle is 45 degrees, so sine and cosine are both about 0.707.
            angle_long = (float)Math.atan(Math.abs((nqyy - mqyy)/(nqxx - mqxx)));
            float sin_angle_long = (float)Math.sin(angle_long);
            float cos_angle_long = (float)Math.cos(angle_long);

            // A press in the lower half adds the offset to y as well as x before mirroring; the
            // block for the upper half subtracts it from y.
            if(mousedown_y > h/2){
                // Near the corner the offset is key_x/10 - cur_x/10 instead of w/50, so it falls
                // toward zero as the drag returns to key_x; key_x/10 is integer division, so key_x
                // = 800 and cur_x = 700 give 80 - 70 = 10. This range leaves the long-edge shadow
                // fields unchanged, and the draw methods switch to other gradients at the same
                // w*4/5 bound.
                if(cur_x >= ((w * 4)/5))
                {
                    // mxx, myy mirror the corner moved by the offset on both axes; mxxxx, myyyy
                    // mirror it moved on x only; nxxxx, nyyyy mirror it moved on y only. The
                    // reflection formula above puts each within one offset per axis of the dragged
                    // point.
                    mxx = ( ((key_x + (key_x)/10-(cur_x)/10)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (key_x+(key_x)/10-(cur_x)/10)) + key_y + key_x/10 - (cur_x)/10;
                    mxxxx = ( ((key_x + (key_x)/10-(cur_x)/10)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (key_x+(key_x)/10-(cur_x)/10)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + key_x/10 - (cur_x)/10 ;
                }
                if(cur_x < (w * 4)/5)
                {
                    // Farther from the corner the offset is a fixed w/50, 16 for w = 800. In the
                    // example the mirrors of (816, 1216), (816, 1200) and (800, 1216) are mx =
                    // (584, 984), mxxxx = (600, 984) and nxxxx = (584, 1000), all within 16 per
                    // axis of the dragged point (600, 1000).
                    mxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (w/50 + key_x)) + key_y + w/50;
                    mxxxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + w/50 ;
                    
                    // Long-edge shadow ends, w/50 along the normal (sin, cos) from the midpoint of
                    // mq and nq: the outer end toward the corner, the inner one onto the flap.
                    // Example: midpoint (675, 1075), 16 x 0.707 is about 11.3, so outer is about
                    // (686.3, 1086.3) and inner about (663.7, 1063.7).
                    longedgeOutShadow_x = (w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeOutShadow_y = (w/50)*cos_angle_long + (mqyy + nqyy)/2;
                    longedgeInnerShadow_x = -(w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeInnerShadow_y = -(w/50)*cos_angle_long + (mqyy + nqyy)/2;
                }
            }
            // Upper-half press: the same construction with the y offset subtracted, so the targets
            // are pushed above the corner before mirroring.
            if(mousedown_y <= h/2){
                if(cur_x >= ((w * 4)/5))
                {
                    mxx = ( (((key_x + (key_x)/10-(cur_x)/10))*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y-(key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (key_x + (key_x)/10-(cur_x)/10)) + key_y - (key_x/10 - (cur_x)/10);
                    mxxxx = ( (((key_x + (key_x)/10-(cur_x)/10))*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)));
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (key_x + (key_x)/10-(cur_x)/10)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) );
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - key_x/10 + (cur_x)/10 ;
                }
                if(cur_x < (w * 4)/5)
                {
                    mxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (w/50 + key_x)) + key_y - w/50;
                    mxxxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - w/50 ))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - w/50 ;
                    
                    // The y terms take the opposite sign to the lower-half block, matching a long
                    // edge that slopes the other way, while the x terms are unchanged.
                    longedgeOutShadow_x = (w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeOutShadow_y = -(w/50)*cos_angle_long + (mqyy + nqyy)/2;
                    longedgeInnerShadow_x = -(w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeInnerShadow_y = (w/50)*cos_angle_long + (mqyy + nqyy)/2;
                }
            }
        }
        // Fold crossing in the left two thirds. Together with the first branch's bounds this
        // covers every mPointx from 0 to w exactly once; here the m end of the long edge is pinned
        // to the top or bottom border instead of curving near mPoint.
        if(mPointx >= 0 && mPointx < w*2/3)
        {
            // The same mirror images as in the first branch.
            mmidxx = ( (((mPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((mPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
            mmidyy = ((key_x - mPointx)/(key_y - nPointy))*(mmidxx - (mPointx+key_x)/2)+(mPointy+key_y)/2;
            nmidxx = (((nPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((nPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            nmidyy = ((key_x - mPointx)/(key_y - nPointy))*(nmidxx - (nPointx+key_x)/2)+(nPointy+key_y)/2;
            cmmidxx = (((3*mPointx + key_x)/4)*((key_x-mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*mPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cmmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cmmidxx - (3*mPointx+key_x)/4)+(3*mPointy+key_y)/4;
            cnmidxx = ( ((3*nPointx + key_x)/4)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*nPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cnmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cnmidxx - (3*nPointx+key_x)/4)+(3*nPointy + key_y)/4;
            // mpxx is fixed at the horizontal middle w/2 and npyy at the corner's row, so
            // (nPointx, npyy) is the corner itself and the n-side path edge starts there.
            mpxx = (w/2);
            npyy = key_y;
            cmpxx = (5*mPointx - key_x )/4;
            cnpyy = (5*nPointy - key_y)/4;
            // mq moves right from w/2 as the drag moves right: w = 800, h = 1200 and cur_x = 300
            // give 400 + 360000/2400 = 550.
            mqxx = w/2 + h*(cur_x)/(3*w);
            // The half of the canvas holding cur_y puts mq on row 0 or row h, pinning the long
            // edge to that border.
            if(cur_y < h/2)
            mqyy = 0;
            else
            mqyy = h;
            // nq still follows the Bezier-midpoint rule of the first branch.
            nqxx = nmidxx/4+3*nPointx/4;
            nqyy = nmidyy/4+7*nPointy/8-key_y/8;
            mnxx = ((nqxx*((nqyy-mqyy)/(nqxx - mqxx))+((nqxx - mqxx)/(nqyy-mqyy))*(mmidxx+nmidxx)/2)+(mmidyy+nmidyy)/2 - nqyy)/((nqyy-mqyy)/(nqxx - mqxx)+(nqxx - mqxx)/(nqyy-mqyy));
            mnyy = (nqyy - mqyy)/(nqxx - mqxx)*mnxx-nqxx*((nqyy - mqyy)/(nqxx - mqxx))+nqyy;
            angle_long = (float)Math.atan(Math.abs((nqyy - mqyy)/(nqxx - mqxx)));
            float sin_angle_long = (float)Math.sin(angle_long);
            float cos_angle_long = (float)Math.cos(angle_long);
            // Shadow targets are refreshed only while cur_x is at most three quarters of the
            // width; past that they keep earlier values, and the draw methods paint the long-edge
            // gradients fully transparent there.
            if((mousedown_y > h/2) && (cur_x <= ((w * 3)/4))){
                mxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (w/50 + key_x)) + key_y + w/50;
                mxxxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (w/50 + key_x)) + key_y;
                nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + w/50 ;
                
                // The shadow width grows with the drag: ((cur_x - w/5)/5) + 1 with w = 800 gives 9
                // at cur_x = 200, 49 at 400 and 89 at 600.
                if(cur_x >= w/4)
                {
                    longedgeOutShadow_x = (((cur_x - w/5)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeOutShadow_y = (((cur_x - w/5)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                    longedgeInnerShadow_x = -(((cur_x - w/5)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_y = -(((cur_x - w/5)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                }
                else{
                    // Below w/4 a fixed w/20 is used, 40 for w = 800; the draw methods colour the
                    // long-edge gradient only from current_x = w/4, so these values feed a
                    // transparent gradient.
                    longedgeOutShadow_x = (w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeOutShadow_y = (w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_x = -(w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_y = -(w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                }
            }
            // Upper-half press: targets shifted up by w/50, with the same width rule and the y
            // signs reversed.
            if((mousedown_y <= h/2) && (cur_x <= ((w * 3)/4))){
                mxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y-w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (w/50 + key_x)) + key_y - w/50;
                mxxxx = ( ((w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (w/50 + key_x)) + key_y;
                nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - w/50))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - w/50;

                if(cur_x >= w/4)
                {
                    longedgeOutShadow_x = (((cur_x - w/5)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeOutShadow_y = -(((cur_x - w/5)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                    longedgeInnerShadow_x = -(((cur_x - w/5)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_y = (((cur_x - w/5)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                }
                else{
                    longedgeOutShadow_x = (w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeOutShadow_y = -(w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_x = -(w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                    longedgeInnerShadow_y = (w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                }
            }
        }
    }
    /**
     * Left-hand counterpart of onKeyPointsRighttValue: the same crossings, mirror images and
     * derived points, with the branch bound at w/3 instead of w*2/3, offsets that push the targets
     * toward smaller x, and cur_x bounds mirrored across the page (w/5 for the near-corner range,
     * w/4 and 3w/4 for the width rule). Both half tests are strict, so mousedown_y exactly h/2
     * refreshes no shadow target.
     */
    public void onKeyPointsLeftValue(float cur_x,float cur_y,int key_x,int key_y,int w,int h,float mousedown_y){
        //the fold line is the perpendicular bisector of the corner and the current point;
        //mPoint and nPoint are its crossings with the horizontal and vertical lines through the corner
        if(key_x - cur_x != 0)
        mPointx = (-cur_x*cur_x+key_x*key_x-
                                 (cur_y-key_y)*(cur_y-key_y))/(2*(key_x - cur_x));
        mPointy = key_y;
        nPointx = key_x;
        if(key_y - cur_y != 0)
        nPointy = (key_y*key_y-cur_y*cur_y-
                                 (cur_x - key_x)*(cur_x - key_x))/(2*(key_y - cur_y));
        // This ratio has no zero check; Java float division does not throw, so key_y equal to
        // nPointy makes the ratio infinite or NaN and angle becomes plus or minus pi/2 or NaN.
        angle = (float)(Math.atan((key_x-mPointx)/(key_y - nPointy)));
        // Fold crossing in the left third (integer w/3, 266 for w = 800): both ends of the long
        // edge curve near the crossings, as in the right-hand first branch, and the left draw
        // methods test the same bounds.
        if(mPointx <= w/3 && mPointx >= 0)
        {
            mmidxx = ( (((mPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((mPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
            mmidyy = ((key_x - mPointx)/(key_y - nPointy))*(mmidxx - (mPointx+key_x)/2)+(mPointy+key_y)/2;
            nmidxx = (((nPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((nPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            nmidyy = ((key_x - mPointx)/(key_y - nPointy))*(nmidxx - (nPointx+key_x)/2)+(nPointy+key_y)/2;
            cmmidxx = (((3*mPointx + key_x)/4)*((key_x-mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*mPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cmmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cmmidxx - (3*mPointx+key_x)/4)+(3*mPointy+key_y)/4;
            cnmidxx = ( ((3*nPointx + key_x)/4)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*nPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cnmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cnmidxx - (3*nPointx+key_x)/4)+(3*nPointy + key_y)/4;
            // Curve starts, control coordinates, the Bezier midpoints mq and nq and the foot mn
            // are built exactly as in the right-hand first branch.
            mpxx = (3*mPointx - key_x)/2;
            npyy = (3*nPointy - key_y)/2;
            cmpxx = (5*mPointx - key_x )/4;
            cnpyy = (5*nPointy - key_y)/4;
            mqxx = mmidxx/4+7*mPointx/8-key_x/8;
            mqyy = mmidyy/4+3*mPointy/4;
            nqxx = nmidxx/4+3*nPointx/4;
            nqyy = nmidyy/4+7*nPointy/8-key_y/8;
            mnxx = ((nqxx*((nqyy-mqyy)/(nqxx - mqxx))+((nqxx - mqxx)/(nqyy-mqyy))*(mmidxx+nmidxx)/2)+(mmidyy+nmidyy)/2 - nqyy)/((nqyy-mqyy)/(nqxx - mqxx)+(nqxx - mqxx)/(nqyy-mqyy));
            mnyy = (nqyy - mqyy)/(nqxx - mqxx)*mnxx-nqxx*((nqyy - mqyy)/(nqxx - mqxx))+nqyy;
            angle_long = (float)Math.atan(Math.abs((nqyy - mqyy)/(nqxx - mqxx)));
            float sin_angle_long = (float)Math.sin(angle_long);
            float cos_angle_long = (float)Math.cos(angle_long);
            // Upper-half press: the offset, of the sign of key_x/10 - cur_x/10 or -w/50, is added
            // to y as well as x.
            if(mousedown_y < h/2)
            {
                // Near the corner's side the offset is key_x/10 - cur_x/10 with integer key_x/10,
                // falling toward zero as the drag returns to key_x. This range leaves the
                // long-edge fields unchanged, matching the draw methods' switch at w/5.
                if(cur_x <= w/5)
                {
                    mxx = ( ((key_x + (key_x)/10-(cur_x)/10)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (key_x+(key_x)/10-(cur_x)/10)) + key_y + key_x/10 - (cur_x)/10;
                    mxxxx = ( ((key_x + (key_x)/10-(cur_x)/10)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (key_x+(key_x)/10-(cur_x)/10)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + key_x/10 - (cur_x)/10 ;
                }
                if(cur_x > w/5)
                {
                    // Elsewhere the offset is -w/50 (-16 for w = 800) on both axes before
                    // mirroring.
                    mxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (-w/50 + key_x)) + key_y + (-w/50);
                    mxxxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (-w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y + (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + (-w/50) ;
                    // Long-edge ends w/50 along the normal from the midpoint of mq and nq, with
                    // the outer end taking the negative signs, opposite to the right-hand side.
                    longedgeOutShadow_x = -(w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeOutShadow_y = -(w/50)*cos_angle_long + (mqyy + nqyy)/2;
                    longedgeInnerShadow_x = (w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeInnerShadow_y = (w/50)*cos_angle_long + (mqyy + nqyy)/2;
                }
            }
            // Lower-half press: the y offsets enter with the opposite sign.
            if(mousedown_y > h/2)
            {
                if(cur_x <= (w)/5)
                {
                    mxx = ( ((key_x + (key_x)/10-(cur_x)/10)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (key_x + (key_x)/10-(cur_x)/10)) + key_y - (key_x/10 - (cur_x)/10);
                    mxxxx = ( (((key_x + (key_x)/10-(cur_x)/10))*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)));
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (key_x + (key_x)/10-(cur_x)/10)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (key_x/10 - (cur_x)/10)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) );
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - key_x/10 + (cur_x)/10 ;
                }
                if(cur_x > w/5)
                {
                    mxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (-w/50 + key_x)) + key_y - (-w/50);
                    mxxxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (-w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - (-w/50) ;
                    //long edge shadow
                    longedgeOutShadow_x = -(w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeOutShadow_y = (w/50)*cos_angle_long + (mqyy + nqyy)/2;
                    longedgeInnerShadow_x = (w/50)*sin_angle_long + (mqxx + nqxx)/2;
                    longedgeInnerShadow_y = -(w/50)*cos_angle_long + (mqyy + nqyy)/2;
                }
            }
        }
        // Fold crossing past w/3: the m end of the long edge is pinned to the top or bottom
        // border, mirroring the right-hand second branch.
        if(mPointx <= w && mPointx > w/3)
        {
            mmidxx = ( (((mPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((mPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
            mmidyy = ((key_x - mPointx)/(key_y - nPointy))*(mmidxx - (mPointx+key_x)/2)+(mPointy+key_y)/2;
            nmidxx = (((nPointx + key_x)/2)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((nPointy + key_y)/2))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            nmidyy = ((key_x - mPointx)/(key_y - nPointy))*(nmidxx - (nPointx+key_x)/2)+(nPointy+key_y)/2;
            cmmidxx = (((3*mPointx + key_x)/4)*((key_x-mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*mPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cmmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cmmidxx - (3*mPointx+key_x)/4)+(3*mPointy+key_y)/4;
            cnmidxx = ( ((3*nPointx + key_x)/4)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*((3*nPointy + key_y)/4))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx)) ;
            cnmidyy = ((key_x - mPointx)/(key_y - nPointy))*(cnmidxx - (3*nPointx+key_x)/4)+(3*nPointy + key_y)/4;
            mpxx = (w/2);
            npyy = key_y;
            cmpxx = (5*mPointx - key_x )/4;
            cnpyy = (5*nPointy - key_y)/4;
            // mq starts at w/2 and moves left as the drag moves left: w = 800, h = 1200 and cur_x
            // = 500 give 400 - (300 x 1200)/2400 = 250.
            mqxx = w/2 - ((w-cur_x)*h)/(3*w);
            if(cur_y < h/2)
                mqyy = 0;
            else
                mqyy = h;
            nqxx = nmidxx/4+3*nPointx/4;
            nqyy = nmidyy/4+7*nPointy/8-key_y/8;
            mnxx = ((nqxx*((nqyy-mqyy)/(nqxx - mqxx))+((nqxx - mqxx)/(nqyy-mqyy))*(mmidxx+nmidxx)/2)+(mmidyy+nmidyy)/2 - nqyy)/((nqyy-mqyy)/(nqxx - mqxx)+(nqxx - mqxx)/(nqyy-mqyy));
            mnyy = (nqyy - mqyy)/(nqxx - mqxx)*mnxx-nqxx*((nqyy - mqyy)/(nqxx - mqxx))+nqyy;
            angle_long = (float)Math.atan(Math.abs((nqyy - mqyy)/(nqxx - mqxx)));
            float sin_angle_long = (float)Math.sin(angle_long);
            float cos_angle_long = (float)Math.cos(angle_long);
            // Targets are refreshed only for cur_x of at least w/4; nearer the left edge they keep
            // earlier values.
            if(mousedown_y < h/2){
                if(cur_x >= w/4)
                {
                    mxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y+(-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (-w/50 + key_x)) + key_y + (-w/50);
                    mxxxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (-w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y + (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y + (-w/50) ;
                    // Width rule mirrored: ((w*4/5 - cur_x)/5) + 1 with integer w*4/5 = 640 for w
                    // = 800, so cur_x = 400 gives 49 and cur_x = 600 gives 9.
                    if(cur_x <= w*3/4){
                        longedgeOutShadow_x = -(((w*4/5 - cur_x)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeOutShadow_y = -(((w*4/5 - cur_x)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                        longedgeInnerShadow_x = (((w*4/5 - cur_x)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_y = (((w*4/5 - cur_x)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                    }
                    else{
                        // Past 3w/4 a fixed w/20 is used; the draw methods colour the long-edge
                        // gradient only up to current_x = 3w/4, so this feeds a transparent
                        // gradient.
                        longedgeOutShadow_x = -(w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeOutShadow_y = -(w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_x = (w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_y = (w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                    }
                }
            }
            // Lower-half press: as above with the y offsets reversed.
            if(mousedown_y > h/2)
            {
                if(cur_x >= w/4)
                {
                    mxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myy = ((key_x - mPointx)/(key_y - nPointy))*(mxx - (-w/50 + key_x)) + key_y - (-w/50);
                    mxxxx = ( ((-w/50 + key_x)*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*key_y)/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    myyyy = ((key_x - mPointx)/(key_y - nPointy))*(mxxxx - (-w/50 + key_x)) + key_y;
                    nxxxx = ( (key_x*((key_x - mPointx)/(key_y - nPointy)-(key_y - nPointy)/(key_x - mPointx))+2*key_x*(key_y - nPointy)/(key_x - mPointx)+2*nPointy-2*(key_y - (-w/50)))/((key_x - mPointx)/(key_y - nPointy)+(key_y - nPointy)/(key_x - mPointx))) ;
                    nyyyy = ((key_x - mPointx)/(key_y - nPointy))*(nxxxx - key_x) + key_y - (-w/50) ;
                    if(cur_x <= w*3/4){
                        longedgeOutShadow_x = -(((w*4/5 - cur_x)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeOutShadow_y = (((w*4/5 - cur_x)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                        longedgeInnerShadow_x = (((w*4/5 - cur_x)/5) + 1)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_y = -(((w*4/5 - cur_x)/5) + 1)*cos_angle_long + (mqyy + nqyy)/2 ;
                    }
                    else{
                        longedgeOutShadow_x = -(w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeOutShadow_y = (w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_x = (w/20)*sin_angle_long + (mqxx + nqxx)/2 ;
                        longedgeInnerShadow_y = -(w/20)*cos_angle_long + (mqxx + nqxx)/2 ;
                    }
                }
            }

        }
    }
    /**
     * Draws a top-right fold from the fields set by onKeyPointsRighttValue for the same point.
     * turn_bitmap covers the canvas first; cur_bitmap is drawn rotated inside the flap and then
     * unrotated between the flap's long edge and the corner, and translucent black gradients are
     * layered on. Paint and Path are local and reset between steps. The corner-region clips are
     * applied outside any save, so they remain on the canvas after the method returns.
     */
    public void onDrawRightUpPath(Canvas canvas,Bitmap turn_bitmap,Bitmap cur_bitmap,float current_x,float current_y,float rotate_y,float top_x,float top_y,int w,int h,float mousedown_x)
    {
           Paint paint = new Paint();
           paint.setAntiAlias(true);
           Path path = new Path();
           // Background first; every later step paints over it.
           canvas.drawBitmap(turn_bitmap, 0, 0, paint);
           
           // Same integer bounds as the key-point method; if mPointx lies outside 0..w neither
           // block runs and only the background is shown.
           if(mPointx >= w*2/3 && mPointx <= w)
           {
               //back side of the turned page
               path.moveTo(current_x, current_y);
               // Flap outline: from the dragged corner to mmid, a curve through cmmid to mq,
               // straight along the long edge to nq, and a curve through cnmid back to nmid.
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
               path.lineTo(nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.close();
               
               canvas.save();
               // setColor with a six-digit value leaves alpha at 0, so setAlpha(255) is what makes
               // this near-white fill opaque.
               paint.setColor(0xf8f8f8);
               paint.setAlpha(255);
               canvas.drawPath(path, paint);
               paint.reset();
               
               // Clip to the flap, move the origin to the dragged corner and turn by 2 x angle in
               // degrees, so the bitmap's (0, 0) corner lands on the dragged point; an angle of
               // pi/4 gives 90 degrees.
               canvas.setDrawFilter(paintflagsdrawfilter);
               canvas.clipPath(path);
               canvas.translate(current_x,current_y);
               canvas.rotate(2*angle*180/(float)Math.PI,0,0);
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               // Drops the flap clip and transform before the shadows are drawn.
               canvas.restore();
               
               //shadows along the fold
               paint.reset();
               path.reset();
               // Fold shadow on the n side: from mx to (nPointx, npyy), a curve whose control
               // (nPointx, mPointy) is the corner itself, along the flap edge through nmid, and
               // back via the dragged point.
               path.moveTo(mxx, myy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, mPointy,nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.lineTo(mxx, myy);//same with start point
               path.close();

               // Fades from alpha 0x1e (30 of 255) at the dragged corner to clear at mxxxx, about
               // w/50 away; with CLAMP everything past mxxxx stays clear.
               Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                    Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path ,paint);
               paint.reset();
               path.reset();
               // Fold shadow on the m side: along the flap edge through mmid to mq, the curve to
               // (mpxx, mPointy), then to mx.
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy, mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mxx,myy);
               path.lineTo(current_x, current_y);
               path.close();
               // The same fade, aimed at nxxxx, the target offset in y only.
               shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                    Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path, paint);
               paint.reset();
               
               path.reset();
               // Strip of the flap inside its long edge, bounded by the mmid-nmid line and the two
               // curved ends.
               path.moveTo(nmidxx, nmidyy);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
               path.lineTo(nqxx, nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.close();
               // Same w*4/5 bound as the key-point method: near the corner the gradient runs from
               // mn to the midpoint of mmid and nmid, so the long-edge fields, not refreshed in
               // that range, are not read.
               if(current_x >= (w*4)/5)
               {
                   shader = new LinearGradient( mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               if(current_x < (w*4)/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               paint.reset();
            //draw the longedge shadow.
               
               path.reset();
               // Region from the corner out to the flap's long edge, along the page edges to the
               // curve starts; cur_bitmap is drawn here unrotated. In the example it lies where x
               // + y is at least 1750, the flap where x + y is at most 1750.
               path.moveTo(top_x, top_y);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(top_x ,top_y);
               path.close();
               // clipPath comes before save, so the restore below keeps this clip; it and the next
               // one stay in force for the rest of the method and on the canvas afterwards.
               canvas.clipPath(path);
               canvas.save();
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               path.reset();
               // Strip between the fold line mPoint-nPoint and the long edge mq-nq, inside the
               // clip above; the outer long-edge shadow is painted here.
               path.moveTo(nPointx, nPointy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy, nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mPointx, mPointy);
               path.lineTo(nPointx, nPointy);
               path.close();
               canvas.clipPath(path);
               canvas.save();
               // Near the corner the outer gradient ends at the midpoint of mPoint and nPoint, on
               // the fold; otherwise at longedgeOutShadow, w/50 from the long edge's midpoint.
               if(current_x >= (w*4)/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               if(current_x < (w*4)/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               canvas.restore();
               paint.reset();
           }
           // Second branch: fold crossing in the left two thirds, where mq sits on the top or
           // bottom border.
           if(mPointx >= 0 && mPointx < w*2/3)
           {
               //back side of the turned page
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
               path.lineTo(nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy,nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.close();
               
               canvas.save();
               // Pure white, opaque only through setAlpha(255) as above.
               paint.setColor(0xffffff);
               paint.setAlpha(255);
               canvas.drawPath(path, paint);
               paint.reset();
               
               canvas.setDrawFilter(paintflagsdrawfilter);
               canvas.clipPath(path);
               canvas.translate(current_x,current_y);
               canvas.rotate(2*angle*180/(float)Math.PI,0,0);
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               //shadowPath
               paint.reset();
               path.reset();
               // Simpler fold shadow: a triangle from mx through nmid to the dragged point.
               path.moveTo(mxx, myy);
               path.lineTo(nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.lineTo(mxx ,myy);//same with start point
               path.close();

               Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                    Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path ,paint);
               paint.reset();
               path.reset();
               // m-side shadow: along the flap edge through mmid to mq, then straight to mx.
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx,mqyy);
               path.lineTo(mxx,myy);
               path.lineTo(current_x, current_y);
               path.close();
               
               shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                    Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path, paint);
               
               paint.reset();
               
               path.reset();
               path.moveTo(nmidxx, nmidyy);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
               path.lineTo(nqxx, nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.close();
               // Long-edge gradients get colour only while current_x is between w/4 and 3w/4;
               // otherwise both stops are clear and the path is drawn invisibly.
               if((current_x >= (w)/4)&&(current_x <= w*3/4))
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               else {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb( 0, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               paint.reset();
            //longshadow.
               path.reset();
               // The corner region here closes with a straight line from mq to the corner; since
               // npyy equals key_y in this branch, its first segment has zero length.
               path.moveTo(top_x, top_y);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx, nqyy);
               path.lineTo(mqxx,mqyy);
               path.lineTo(top_x ,top_y);
               path.close();
               // Again clipped outside a save, so this clip persists.
               canvas.clipPath(path);
               canvas.save();
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               path.reset();
               path.moveTo(nPointx, nPointy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mPointx, mPointy);
               path.lineTo(nPointx, nPointy);
               path.close();
               canvas.clipPath(path);
               canvas.save();
               if((current_x >= (w)/4)&&(current_x <= w*3/4))
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               else {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               canvas.restore();
               paint.reset();
           }
    }
    /**
     * Bottom-right counterpart of onDrawRightUpPath with the same sequence of paths and gradients;
     * only the flap transform differs.
     */
    public void onDrawRightDownPath(Canvas canvas,Bitmap turn_bitmap,Bitmap cur_bitmap,float current_x,float current_y,float rotate_y,float top_x,float top_y,int w,int h,float mousedown_x)
    {
          Paint paint = new Paint();
          paint.setAntiAlias(true);
          Path path = new Path();
          canvas.drawBitmap(turn_bitmap, 0, 0, paint);
          if(mPointx >= w*2/3 && mPointx <= w)
          {
              //back side of the turned page
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
              path.lineTo(nqxx,nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.close();
              
              canvas.save();
              paint.setColor(0xf8f8f8);
              paint.setAlpha(255);
              canvas.drawPath(path, paint);
              paint.reset();
              
              canvas.setDrawFilter(paintflagsdrawfilter);
              canvas.clipPath(path);
              // Moves the bitmap so its bottom-left corner (0, h) lands on the dragged point, then
              // turns by 2 x angle degrees around that corner.
              canvas.translate(current_x,current_y - h);
              canvas.rotate(2*angle*180/(float)Math.PI,0,h);
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              //shadows along the fold
              paint.reset();
              path.reset();
              path.moveTo(mxx, myy);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, mPointy,nqxx,nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.lineTo(mxx, myy);//same with start point
              path.close();

              // Alpha 30 here equals the 0x1e used elsewhere.
              Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(30,0,0, 0 ),
                   Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path ,paint);
              paint.reset();
              path.reset();
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy, mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(mxx,myy);
              path.lineTo(current_x, current_y);
              path.close();
              
              shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                   Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path, paint);
              
              paint.reset();
              
              path.reset();
              path.moveTo(nmidxx, nmidyy);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
              path.lineTo(nqxx, nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.close();
              if(current_x >= (w*4)/5)
              {
                  shader = new LinearGradient( mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              if(current_x < (w*4)/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                          Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              paint.reset();
            //longshadow.
              path.reset();
              path.moveTo(top_x, top_y);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy,nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(top_x ,top_y);
              path.close();
              // Clip applied before save, so it stays on the canvas after the restore.
              canvas.clipPath(path);
              canvas.save();
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              path.reset();
              path.moveTo(nPointx, nPointy);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy,nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(mPointx, mPointy);
              path.lineTo(nPointx, nPointy);
              path.close();
              canvas.clipPath(path);
              canvas.save();
              if(current_x >= (w*4)/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              if(current_x < (w*4)/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              canvas.restore();
              paint.reset();
          }
          // Second branch for the bottom corner; mq lies on the border chosen by cur_y in the
          // key-point method.
          if(mPointx >= 0 && mPointx < w*2/3)
          {
            //back side of the turned page
            path.moveTo(current_x, current_y);
            path.lineTo(mmidxx, mmidyy);
            // In this region the back-side outline runs to mq and nq, as in the other draw
            // methods.
            path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
            path.lineTo(nqxx,nqyy);
            path.quadTo(cnmidxx, cnmidyy,nmidxx, nmidyy);
            path.lineTo(current_x, current_y);
            path.close();
            
            canvas.save();
            paint.setColor(0xffffff);
            paint.setAlpha(255);
            canvas.drawPath(path, paint);
            paint.reset();
            
            canvas.setDrawFilter(paintflagsdrawfilter);
            canvas.clipPath(path);
            // Same bottom-left pivot as the first branch.
            canvas.translate(current_x,current_y - h);
            canvas.rotate(2*angle*180/(float)Math.PI,0,h);
            canvas.drawBitmap(cur_bitmap, 0, 0, paint);
            canvas.restore();
            //shadowPath
            paint.reset();
            path.reset();
            path.moveTo(mxx, myy);
            path.lineTo(nmidxx, nmidyy);
            path.lineTo(current_x, current_y);
            path.lineTo(mxx ,myy);//same with start point
            path.close();

            Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(30,0,0, 0 ),
                 Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

            paint.setShader(shader);
            paint.setAntiAlias( true );
            canvas.drawPath( path ,paint);
            paint.reset();
            path.reset();
            path.moveTo(current_x, current_y);
            path.lineTo(mmidxx, mmidyy);
            path.quadTo(cmmidxx, cmmidyy,mqxx,mqyy);
            path.lineTo(mxx,myy);
            path.lineTo(current_x, current_y);
            path.close();

            shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                 Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
            paint.setShader(shader);
            paint.setAntiAlias( true );
            canvas.drawPath( path, paint);

            paint.reset();

            path.reset();
            path.moveTo(nmidxx, nmidyy);
            path.lineTo(mmidxx, mmidyy);
            path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
            path.lineTo(nqxx, nqyy);
            path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
            path.close();
            // Coloured only between w/4 and 3w/4, matching where the key-point method writes the
            // long-edge ends with a width based on the drag.
            if((current_x >= (w)/4)&&(current_x <= w*3/4))
            {
               shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                       Color.argb( 0x1e, 0, 0, 0 ),
                       Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
            }
            else {
                shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                        Color.argb( 0, 0, 0, 0 ),
                        Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
            }
            paint.setShader(shader);
            canvas.drawPath(path, paint);
            paint.reset();
         //longshadow.
            path.reset();
            path.moveTo(top_x, top_y);
            path.lineTo(nPointx, npyy);
            path.quadTo(nPointx, cnpyy,nqxx, nqyy);
            path.lineTo(mqxx,mqyy);
            path.lineTo(top_x ,top_y);
            path.close();
            canvas.clipPath(path);
            canvas.save();
            canvas.drawBitmap(cur_bitmap, 0, 0, paint);
            canvas.restore();
            path.reset();
            path.moveTo(nPointx, nPointy);
            path.lineTo(nPointx, npyy);
            path.quadTo(nPointx, cnpyy,nqxx,nqyy);
            path.lineTo(mqxx,mqyy);
            path.quadTo(cmpxx, mPointy, mpxx, mPointy);
            path.lineTo(mPointx, mPointy);
            path.lineTo(nPointx, nPointy);
            path.close();
            canvas.clipPath(path);
            canvas.save();
            if((current_x >= (w)/4)&&(current_x <= w*3/4))
            {
                shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                        Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
            }
            else {
                shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0, 0, 0, 0 ),
                        Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
            }
            paint.setShader(shader);
            canvas.drawPath(path, paint);
            canvas.restore();
            paint.reset();
          }
    }
     
    
    /**
     * Top-left counterpart: the branch bound is w/3 and the near-corner gradients switch at w/5
     * instead of w*4/5; the flap bitmap turns about its top-right corner.
     */
    public void onDrawLeftUpPath(Canvas canvas,Bitmap turn_bitmap,Bitmap cur_bitmap,float current_x,float current_y,float rotate_y,float top_x,float top_y, int w, int h,float mousedown_x)
    {
           Paint paint = new Paint();
           paint.setAntiAlias(true);
           Path path = new Path();
           canvas.drawBitmap(turn_bitmap, 0, 0, paint);
           
           if((mPointx <= w/3)&&(mPointx >= 0))
           {
               //back side of the turned page
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
               path.lineTo(nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.close();
               
               canvas.save();
               paint.setColor(0xf8f8f8);
               paint.setAlpha(255);
               canvas.drawPath(path, paint);
               paint.reset();
               
               canvas.setDrawFilter(paintflagsdrawfilter);
               canvas.clipPath(path);
               // Puts the bitmap's top-right corner (w, 0) on the dragged point before turning by
               // 2 x angle degrees around it.
               canvas.translate(current_x - w,current_y);
               canvas.rotate(2*angle*180/(float)Math.PI,w,0);
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               //shadows along the fold
               paint.reset();
               path.reset();
               path.moveTo(mxx, myy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, mPointy,nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.lineTo(mxx, myy);//same with start point
               path.close();
               Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                    Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path ,paint);
               paint.reset();
               path.reset();
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy, mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mxx,myy);
               path.lineTo(current_x, current_y);
               path.close();
               
               shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                    Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path, paint);
               
               paint.reset();
               
               path.reset();
               path.moveTo(nmidxx, nmidyy);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
               path.lineTo(nqxx, nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.close();
               // current_x at most w/5 is the key-point method's range where the long-edge fields
               // are not refreshed, so the gradient uses mn and the mmid-nmid midpoint instead.
               if(current_x <= w/5)
               {
                   shader = new LinearGradient( mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               if(current_x > w/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               paint.reset();
            //longshadow.
               path.reset();
               path.moveTo(top_x, top_y);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy, nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(top_x ,top_y);
               path.close();
               // Clip applied outside a save; it persists for later steps and after return.
               canvas.clipPath(path);
               canvas.save();
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               path.reset();
               path.moveTo(nPointx, nPointy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mPointx, mPointy);
               path.lineTo(nPointx, nPointy);
               path.close();
               canvas.clipPath(path);
               canvas.save();
               if(current_x <= w/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               if(current_x > w/5)
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               canvas.restore();
               paint.reset();
           }
           // Fold crossing past w/3, with mq pinned to a border and the long-edge shadows coloured
           // only between w/4 and 3w/4.
           if((mPointx <= w)&&(mPointx > w/3))
           {
               //back side of the turned page
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
               path.lineTo(nqxx,nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.close();
               
               canvas.save();
               paint.setColor(0xffffff);
               paint.setAlpha(255);
               canvas.drawPath(path, paint);
               paint.reset();
               
               canvas.setDrawFilter(paintflagsdrawfilter);
               canvas.clipPath(path);
               // Same top-right pivot as the first branch.
               canvas.translate(current_x - w,current_y);
               canvas.rotate(2*angle*180/(float)Math.PI,w,0);
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               //shadowPath
               paint.reset();
               path.reset();
               path.moveTo(mxx, myy);
               path.lineTo(nmidxx, nmidyy);
               path.lineTo(current_x, current_y);
               path.lineTo(mxx, myy);
               //same with start point
               path.close();

               Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                    Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path ,paint);
               paint.reset();
               path.reset();
               path.moveTo(current_x, current_y);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx,mqyy);
               path.lineTo(mxx,myy);
               path.lineTo(current_x, current_y);
               path.close();
               
               shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                    Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
               paint.setShader(shader);
               paint.setAntiAlias( true );
               canvas.drawPath( path, paint);
               
               paint.reset();
               
               path.reset();
               path.moveTo(nmidxx, nmidyy);
               path.lineTo(mmidxx, mmidyy);
               path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
               path.lineTo(nqxx, nqyy);
               path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
               path.close();
               if((current_x >= (w)/4)&&(current_x <= w*3/4))
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               else {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                           Color.argb(0, 0, 0, 0 ),
                           Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               paint.reset();
            //longshadow.
               path.reset();
               path.moveTo(top_x, top_y);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.lineTo(top_x ,top_y);
               path.close();
               canvas.clipPath(path);
               canvas.save();
               canvas.drawBitmap(cur_bitmap, 0, 0, paint);
               canvas.restore();
               path.reset();
               path.moveTo(nPointx, nPointy);
               path.lineTo(nPointx, npyy);
               path.quadTo(nPointx, cnpyy,nqxx,nqyy);
               path.lineTo(mqxx,mqyy);
               path.quadTo(cmpxx, mPointy, mpxx, mPointy);
               path.lineTo(mPointx, mPointy);
               path.lineTo(nPointx, nPointy);
               path.close();
               canvas.clipPath(path);
               canvas.save();
               if((current_x >= (w)/4)&&(current_x <= w*3/4))
               {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               else {
                   shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0, 0, 0, 0 ),
                           Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
               }
               paint.setShader(shader);
               canvas.drawPath(path, paint);
               canvas.restore();
               paint.reset();
           }
    }
    /**
     * Bottom-left counterpart, turning the flap bitmap about its bottom-right corner (w, h).
     */
    public void onDrawLeftDownPath(Canvas canvas,Bitmap turn_bitmap,Bitmap cur_bitmap,float current_x,float current_y,float rotate_y,float top_x,float top_y,int w,int h,float mousedown_x)
    {
          Paint paint = new Paint();
          paint.setAntiAlias(true);
          Path path = new Path();
          canvas.drawBitmap(turn_bitmap, 0, 0, paint);
          if((mPointx <= w/3)&&(mPointx >= 0))
          {
              //back side of the turned page
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
              path.lineTo(nqxx,nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.close();
              
              canvas.save();
              // In this branch the draw filter is installed before the near-white fill as well as
              // before the bitmap.
              canvas.setDrawFilter(paintflagsdrawfilter);
              paint.setColor(0xf8f8f8);
              paint.setAlpha(255);
              canvas.drawPath(path, paint);
              paint.reset();
              
              canvas.setDrawFilter(paintflagsdrawfilter);
              canvas.clipPath(path);
              // Puts the bitmap's (w, h) corner on the dragged point and turns about it by 2 x
              // angle degrees.
              canvas.translate(current_x - w,current_y -h);
              canvas.rotate(2*angle*180/(float)Math.PI,w,h);
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              //shadows along the fold
              paint.reset();
              path.reset();
              path.moveTo(mxx, myy);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, mPointy,nqxx,nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.lineTo(mxx, myy);//same with start point
              path.close();
              
              Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                   Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path ,paint);
              paint.reset();
              path.reset();
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(mxx,myy);
              path.lineTo(current_x, current_y);
              path.close();
              
              shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                   Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path, paint);
              
              paint.reset();
              
              path.reset();
              path.moveTo(nmidxx, nmidyy);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
              path.lineTo(nqxx, nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.close();
              // Same w/5 switch as the key-point method's near-corner range.
              if(current_x <= w/5)
              {
                  shader = new LinearGradient( mnxx, mnyy, (mmidxx + nmidxx)/2, (mmidyy + nmidyy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              if(current_x > w/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                          Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              paint.reset();
            //longshadow.
              path.reset();
              path.moveTo(top_x, top_y);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy, nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(top_x ,top_y);
              path.close();
              canvas.clipPath(path);
              canvas.save();
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              path.reset();
              path.moveTo(nPointx, nPointy);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy,nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(mPointx, mPointy);
              path.lineTo(nPointx, nPointy);
              path.close();
              canvas.clipPath(path);
              canvas.save();
              if(current_x <= w/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, (mPointx + nPointx)/2, (mPointy + nPointy)/2, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              if(current_x > w/5)
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              canvas.restore();
              paint.reset();
          }
          // Fold crossing past w/3 for the bottom-left corner; mq sits on the border chosen by
          // cur_y.
          if((mPointx <= w)&&(mPointx > w/3))
          {
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy, mqxx, mqyy);
              path.lineTo(nqxx,nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.close();
              
              canvas.save();
              paint.setColor(0xffffff);
              paint.setAlpha(255);
              canvas.drawPath(path, paint);
              paint.reset();
              
              canvas.setDrawFilter(paintflagsdrawfilter);
              canvas.clipPath(path);
              // Same bottom-right pivot as the first branch.
              canvas.translate(current_x - w,current_y -h);
              canvas.rotate(2*angle*180/(float)Math.PI,w,h);
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              paint.reset();
              //shadowPath

              path.reset();                
              path.moveTo(mxx, myy);
              path.lineTo(nmidxx, nmidyy);
              path.lineTo(current_x, current_y);
              path.lineTo(mxx, myy);//same with start point
              path.close();

              Shader shader= new LinearGradient(current_x,current_y,mxxxx,myyyy,Color.argb(0x1e,0,0, 0 ),
                   Color.argb( 0, 0,0 ,0), TileMode.CLAMP );

              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path ,paint);
              paint.reset();
              path.reset();
              path.moveTo(current_x, current_y);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx,mqyy);
              path.lineTo(mxx,myy);
              path.lineTo(current_x, current_y);
              path.close();

              shader = new LinearGradient(current_x,current_y,nxxxx,nyyyy,Color.argb( 0x1e, 0,0, 0 ),
                   Color.argb( 0, 0, 0, 0 ), TileMode.CLAMP );
              paint.setShader(shader);
              paint.setAntiAlias( true );
              canvas.drawPath( path, paint);

              paint.reset();

              path.reset();
              path.moveTo(nmidxx, nmidyy);
              path.lineTo(mmidxx, mmidyy);
              path.quadTo(cmmidxx, cmmidyy,mqxx, mqyy);
              path.lineTo(nqxx, nqyy);
              path.quadTo(cnmidxx, cnmidyy, nmidxx, nmidyy);
              path.close();
              if((current_x >= (w)/4)&&(current_x <= w*3/4))
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                          Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              else {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeInnerShadow_x, longedgeInnerShadow_y, 
                          Color.argb( 0, 0, 0, 0 ),
                          Color.argb( 0, 0, 0 ,0), TileMode.CLAMP );
              }
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              paint.reset();
           //longshadow.
              path.reset();
              path.moveTo(top_x, top_y);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy,nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.lineTo(top_x ,top_y);
              path.close();
              // Clip applied outside a save; it remains on the canvas after the method returns.
              canvas.clipPath(path);
              canvas.save();
              canvas.drawBitmap(cur_bitmap, 0, 0, paint);
              canvas.restore();
              path.reset();
              path.moveTo(nPointx, nPointy);
              path.lineTo(nPointx, npyy);
              path.quadTo(nPointx, cnpyy,nqxx,nqyy);
              path.lineTo(mqxx,mqyy);
              path.quadTo(cmpxx, mPointy, mpxx, mPointy);
              path.lineTo(mPointx, mPointy);
              path.lineTo(nPointx, nPointy);
              path.close();
              canvas.clipPath(path);
              canvas.save();
              if((current_x >= (w)/4)&&(current_x <= w*3/4))
              {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0x1e, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              else {
                  shader = new LinearGradient( (mqxx + nqxx)/2, (mqyy + nqyy)/2, longedgeOutShadow_x, longedgeOutShadow_y, Color.argb( 0, 0, 0, 0 ),
                          Color.argb( 0, 0, 0, 0), TileMode.CLAMP );
              }
              paint.setShader(shader);
              canvas.drawPath(path, paint);
              canvas.restore();
              paint.reset();
          }
    }
     
}
