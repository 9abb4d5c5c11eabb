/*
 * Keeps one Toast and the Context it was made with; a call with the same Context object cancels
 * and retexts that Toast, while a different Context makes a new short one. The caller must show
 * it.
 */
package com.gardanex;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastFactory 
{
	 private static final String ToastTag = "ToastFactory";
	 private static Context context = null;
	 
	 private static Toast toast = null;
	 
	 public static Toast getToast(Context context ,String hint)
	 {
		 if(ToastFactory.context == context)
		 {
			 toast.cancel();
			 toast.setText(hint);
			 Log.d(ToastTag,"use created Toast instance");
			 
		 }
		 else
		 {
			 Log.d(ToastTag,"create a new  Toast instance");
			 ToastFactory.context = context;
			 toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
			 
			 
		 }
		 
		 return ToastFactory.toast;
  	 }

}
