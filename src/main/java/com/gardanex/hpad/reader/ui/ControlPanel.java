package com.gardanex.hpad.reader.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gardanex.hbookstore.R;

import java.util.ArrayList;

/**
 * A row of action buttons and/or one extension view, shown by its ControlButtonPanel. Panels
 * with buttons override onClick and updateStates to run and enable their actions.
 */
public class ControlPanel extends LinearLayout implements View.OnClickListener {
	protected final ArrayList<ActionButton> myButtons = new ArrayList<ActionButton>();

	public ControlPanel(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setVisibility(View.GONE);
	}

	public void setExtension(View view) {
		addView(view);
	}

	public void addButton(String actionId, boolean isCloseButton, int imageId) {
		final ActionButton button = new ActionButton(getContext(), actionId, isCloseButton);
		button.setImageResource(imageId);
		button.setOnClickListener(this);
		addView(button);
		myButtons.add(button);
	}

	/**
	 * By default a click only closes the panel when it came from its close button.
	 */
	public void onClick(View view) {
		if (((ActionButton) view).IsCloseButton) {
			hide(true);
		}
	}

	public void updateStates() {
	}

	public void show(boolean animate) {
		setVisibility(View.VISIBLE);
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_enter));
		}
	}

	public void hide(boolean animate) {
		if (animate) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_exit));
		}
		setVisibility(View.GONE);
	}

	public static class ActionButton extends ImageButton {
		public final String ActionId;
		public final boolean IsCloseButton;

		ActionButton(Context context, String actionId, boolean isCloseButton) {
			super(context);
			ActionId = actionId;
			IsCloseButton = isCloseButton;
		}
	}
}
