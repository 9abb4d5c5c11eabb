/*
 * Static helpers that grow, merge, pad, clamp against and reorder android.graphics.Rect values;
 * extend, inflate and normalize change the given Rect in place and do nothing to a null one.
 */
package com.gardanex;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.List;

public final class RectUtil 
{
	RectUtil(){}

	public static  void extend(Rect rc,Point pt)
	{
		if(pt != null)
			extend(rc, pt.x, pt.y);
	}
	
	/**
	 * Rect.union(x, y) moves only the edges the point lies beyond, so (0,0,10,10) with (15,-3)
	 * becomes (0,-3,15,10).
	 */
	public static  void extend(Rect rc,int x,int y)
	{
		if(rc != null)
		{
			rc.union(x, y);
		}
	}
	
	/**
	 * A null or empty list gives null; the first rect is copied, so no input rect is changed by
	 * the merge.
	 */
	public static Rect union(List<Rect> rects)
	{
		Rect rcUnion = null;
		
		if(rects == null || rects.isEmpty())
			return rcUnion;
		
		Iterator<Rect> itRectIterator = rects.iterator();
		
		while(itRectIterator.hasNext())
		{
			Rect rcTmpRect = itRectIterator.next();
			if(rcUnion == null)
			{
				rcUnion = new Rect(rcTmpRect);
			}
			else
			{
				rcUnion.union(rcTmpRect);
			}
		}
		return rcUnion;
	}
	
	/**
	 * Negative amounts shrink the rect; (10,10,20,20) inflated by 2 and 3 becomes (8,7,22,23).
	 */
	public static boolean  inflate(Rect rc,int dx,int dy)
	{
        boolean isSuccess = false;
		
		if(rc != null)
		{
			rc.left -= dx;
		    rc.right += dx;
		    rc.top -= dy;
		    rc.bottom += dy;
		    isSuccess = true;
		}
		
		return isSuccess;
	}
	
	/**
	 * Clamps inclusively to the edges, so with (0,0,100,50) the point (120,-5) becomes (100,0).
	 */
	public static Point getPointInRect(Rect rcLayoutRect,int x,int y)
	{
		if(x > rcLayoutRect.right)
		{
			x = rcLayoutRect.right;
		}
		else if(x < rcLayoutRect.left)
		{
			x = rcLayoutRect.left;
		}
		
		if(y > rcLayoutRect.bottom)
		{
			y =  rcLayoutRect.bottom;
		}
		else if(y < rcLayoutRect.top)
		{
			y = rcLayoutRect.top;
		}
		
		return new Point(x, y);
	}
	
	public static  boolean normalize(Rect rc)
	{
		boolean isSuccess = false;
		
		if(rc != null)
		{
			int tmp;
			if(rc.left > rc.right)
			{
				tmp = rc.right;
				rc.right = rc.left;
				rc.left = tmp;
			}
			if(rc.top > rc.bottom)
			{
				tmp = rc.bottom;
				rc.bottom = rc.top;
				rc.top = tmp;
			}
			
			isSuccess = true;
		}
		
		return isSuccess;
	}
	

}
