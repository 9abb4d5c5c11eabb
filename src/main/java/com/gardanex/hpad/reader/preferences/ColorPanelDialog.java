/*
 * Dialog that shows a colour picker view at the top of its layout. OK sends the picked colour to
 * the handler from the constructor and then closes. Cancel closes without sending. The
 * one-argument constructor leaves the handler null and the start colour 0.
 */
package com.gardanex.hpad.reader.preferences;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gardanex.hbookstore.R;

public class ColorPanelDialog extends Dialog{

	Button btnOK = null;
	Button btnCancel = null;
	
	GameView colorView = null;
	
	int oldColor = 0x00000000;
	int currentColor = 0x00000000;
	
	Handler handler = null;
	
	public ColorPanelDialog(Context context) {
		super(context);
	}


	public ColorPanelDialog(Context context, int color, Handler handle) {

		super(context);
	
		// Forces full alpha, so 0x123456 becomes 0xFF123456 before the picker gets it.
		oldColor =0xFF000000 | color;
		
		handler = handle;
	}


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);	
		setContentView(R.layout.color_panel);
		RelativeLayout r = (RelativeLayout) findViewById(R.id.color_layout);  
		// The picker has a fixed 320x280 pixel size and is pinned to the top of the layout.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(320, 280);
		rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		colorView = new GameView(getContext(), oldColor);
		r.addView(colorView, rl);
		
		setTitle(R.string.colorpanel_title);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_colorpanel);
		
		btnOK = (Button)findViewById(R.id.color_button_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				// With a null handler, OK does nothing and the dialog stays open.
				if(handler != null)
				{
					Message msg = new Message();
					
					// The colour travels in arg1; the handler must read it from there.
					msg.arg1 =  colorView.getSelectColor();
					handler.sendMessage(msg);
					cancel();
				}
			}
		});
		
		btnCancel = (Button)findViewById(R.id.color_button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				cancel();
			}
		});
	}
}
