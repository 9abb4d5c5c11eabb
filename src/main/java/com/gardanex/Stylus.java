/*
 * Records a stroke as an ordered list of points and keeps an inclusive bounding rectangle of them
 * current as each point is added; clear resets both.
 */
package com.gardanex;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class Stylus {
	
	protected final List<Point> mTrackPoints = new ArrayList<Point>(200);
	
	protected final Rect mTrackBoundRect = new Rect();
    
    public void clear()
    {
    	mTrackPoints.clear();
    	
    	// The bounds restart at the next point and only grow from there.
    	mTrackBoundRect.set(0, 0, 0, 0);
    }
    
    public void extend(Point pt)
    {
    	// Null points and a point equal to the last one are dropped, so the bounds change only
    	// when the list grows.
    	if (pt != null)
    	{
    		int nSize = mTrackPoints.size();
    		
    		if (nSize > 0)
    		{
    			Point lastPt = mTrackPoints.get(nSize-1);
    			if (pt.equals(lastPt))
    			    return;
    		}
    		
    		// The first point replaces the zeroed bounds, which would otherwise keep the origin
    		// inside; (5,7) then (2,9) gives left 2, top 7, right 5, bottom 9.
    		if (nSize == 0)
    		{
    			mTrackBoundRect.set(pt.x, pt.y, pt.x, pt.y);
    		}
    		
    		mTrackPoints.add(pt);
	    	if (pt.x < mTrackBoundRect.left)
	    	{
	    		mTrackBoundRect.left = pt.x;
	    	}
	    	if (pt.x > mTrackBoundRect.right)
	    	{
	    		mTrackBoundRect.right = pt.x;
	    	}
	    	
	    	if (pt.y < mTrackBoundRect.top)
	    	{
	    		mTrackBoundRect.top = pt.y;
	    	}
	    	if (pt.y > mTrackBoundRect.bottom)
	    	{
	    		mTrackBoundRect.bottom = pt.y;
	    	}
    	}
    }
    
    /**
     * Returns the live Rect, not a copy, so later points keep changing it.
     */
    public Rect getBoundRect()
    {
    	return mTrackBoundRect;
    }
    
    
    public final List<Point> getStylus()
    {
    	return mTrackPoints;
    }
    
    public boolean isEmpty()
    {
    	return mTrackPoints.isEmpty();
    }

}
