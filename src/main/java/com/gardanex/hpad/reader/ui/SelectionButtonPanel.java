/*
 * A popup of selection actions that stands in for its base's ControlPanel: show, hide and
 * getVisibility act on the popup instead of myControlPanel. init builds the window and its buttons
 * once. Until init has run, show does nothing and the panel counts as hidden, and setHighLight
 * relies on the highlight button that init makes. Each button carries an ActionId and reports its
 * clicks to this panel.
 */
package com.gardanex.hpad.reader.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardanex.hbookstore.R;

/**
 * The actions on selected text, in a popup as wide as the book view at its bottom. The subclass's
 * onClick runs the clicked button's action.
 */
public abstract class SelectionButtonPanel extends ControlButtonPanel implements View.OnClickListener {
	private final View myBookView;
	private PopupWindow myWindow;
	private TextActionButton myHighlightButton;

	public SelectionButtonPanel(View bookView) {
		myBookView = bookView;
	}

	public void init() {
		final Context context = myBookView.getContext();
		final View layout = LayoutInflater.from(context).inflate(R.layout.selection_panel, null);
		final ViewGroup buttons = (ViewGroup) layout.findViewById(R.id.selection_controlpanel);
		// Kept in a field so that setHighLight can enable or disable it later.
		myHighlightButton = new TextActionButton(context, "highLight", R.string.selectionOperator_highlight);
		buttons.addView(myHighlightButton);
		buttons.addView(new ImageActionButton(context, "underLine", R.drawable.selection_underline));
		buttons.addView(new TextActionButton(context, "copystring", R.string.selectionOperator_copystring));
		buttons.addView(new TextActionButton(context, "translate", R.string.selectionOperator_translate));
		buttons.addView(new TextActionButton(context, "searchOnline", R.string.selectionOperator_searchOnline));
		// Walks every child of the container, so views the layout already holds get the same
		// listener and equal weight as the five added here.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			buttons.getChildAt(i).setOnClickListener(this);
			// The buttons share the panel's width equally.
			buttons.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// WRAP_CONTENT is only the starting size; show sets the width to the book view's width
		// each time the popup opens.
		myWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		myWindow.setAnimationStyle(R.style.SelectionPopupAnimation);
	}

	public void setHighLight(boolean enabled) {
		myHighlightButton.setEnabled(enabled);
	}

	public boolean isShowing() {
		return myWindow != null && myWindow.isShowing();
	}

	@Override
	public boolean getVisibility() {
		return isShowing();
	}

	@Override
	public void show(boolean animate) {
		// The width is read at each showing, so the popup follows the book view's current width; a
		// popup that is already showing keeps its width.
		if (myWindow != null && !isShowing()) {
			myWindow.setWidth(myBookView.getWidth());
			myWindow.showAtLocation(myBookView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	public void hide(boolean animate) {
		// animate is not used here; the window's animation style, set in init, governs the
		// dismissal.
		if (isShowing()) {
			myWindow.dismiss();
		}
	}

	public void hide() {
		hide(true);
	}

	public static class TextActionButton extends Button {
		public final String ActionId;

		TextActionButton(Context context, String actionId, int textId) {
			super(context);
			ActionId = actionId;
			setText(textId);
		}
	}

	public static class ImageActionButton extends ImageButton {
		public final String ActionId;

		ImageActionButton(Context context, String actionId, int imageId) {
			super(context);
			ActionId = actionId;
			setImageResource(imageId);
		}
	}

	public static class TextViewActionButton extends TextView {
		public final String ActionId;

		TextViewActionButton(Context context, String actionId, int textId) {
			super(context);
			ActionId = actionId;
			setText(textId);
		}
	}
}
