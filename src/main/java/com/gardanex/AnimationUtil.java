/*
 * Static helpers that start a translate or fade animation on a view and, right after starting it,
 * set the view's visibility to the given state, so the view already has that state while the
 * animation plays; one translate variant also signals a Handler when its animation ends.
 */
package com.gardanex;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	public static final int ALPHA_ANIMI_TIME_ENTER = 2000;
	public static final int ALPHA_ANIMI_TIME_EXIT = 500;
	public static final int TRANSFORM_ANIMI_TIME = 1000;	
	/**
	 * Deltas are pixel offsets from the view's own position, as TranslateAnimation's float
	 * constructor defines them, and duration is in milliseconds.
	 */
	public static void TransformateEffect(View v, int view_state,float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,long duration)
	{
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);  
		mTranslateAnimation.setDuration(duration);
		v.startAnimation(mTranslateAnimation);
		v.setVisibility(view_state);
	}	
	public static void TransformateEffect(final View v, int view_state,float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,long duration,final Handler handler)
	{
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);  
		mTranslateAnimation.setDuration(duration);
		v.startAnimation(mTranslateAnimation);
		v.setVisibility(view_state);
		mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {			
			}			
			@Override
			public void onAnimationRepeat(Animation animation) {			
			}			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Sends an empty message with what equal to 1, so the receiving handler must read
				// 1 as "translation finished".
				handler.sendEmptyMessage(1);
			}
		});
	}	
	/**
	 * Alpha runs from 0 (fully transparent) to 1 (opaque); for example, 1 to 0 with view_state
	 * GONE fades the view out.
	 */
	public static void AlphaAnimationEffect(View v, int view_state,float fromAlpha,float toAlpha,long duration)
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha); 
		alphaAnimation.setDuration(duration);
		v.startAnimation(alphaAnimation);
		v.setVisibility(view_state);
	}
}
