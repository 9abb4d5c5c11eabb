package com.gardanex.hpad.reader.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A reader panel; its view part, the ControlPanel, is attached to the reader's root view and
 * may be dropped (removeControlPanels) and attached again while the panel object lives on.
 * Registered panels keep their shown state across pause and resume.
 */
public abstract class ControlButtonPanel {
	private static final ArrayList<ControlButtonPanel> ourPanels = new ArrayList<ControlButtonPanel>();

	public ControlPanel myControlPanel;
	private boolean myVisible;

	public static void saveVisibilities() {
		for (ControlButtonPanel panel : ourPanels) {
			panel.myVisible = panel.getVisibility();
		}
	}

	public static void restoreVisibilities() {
		for (ControlButtonPanel panel : ourPanels) {
			if (panel.myControlPanel != null) {
				if (panel.myVisible) {
					panel.myControlPanel.show(false);
				} else {
					panel.myControlPanel.hide(false);
				}
			}
		}
	}

	public static void removeControlPanels() {
		for (ControlButtonPanel panel : ourPanels) {
			if (panel.myControlPanel != null) {
				final ViewGroup root = (ViewGroup) panel.myControlPanel.getParent();
				if (root != null) {
					root.removeView(panel.myControlPanel);
				}
				panel.myControlPanel = null;
			}
		}
	}

	public final void register() {
		ourPanels.add(this);
	}

	public final boolean hasControlPanel() {
		return myControlPanel != null;
	}

	public final void setControlPanel(ControlPanel panel, RelativeLayout root,
			RelativeLayout.LayoutParams layoutParams) {
		myControlPanel = panel;
		root.addView(panel, layoutParams);
	}

	/**
	 * Anchors the panel centred at the bottom of root, or at its top.
	 */
	public final void setControlPanel(ControlPanel panel, RelativeLayout root, boolean bottom) {
		final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setControlPanel(panel, root, p);
	}

	public boolean getVisibility() {
		return myControlPanel != null && myControlPanel.getVisibility() == ViewGroup.VISIBLE;
	}

	/**
	 * Shows a hidden panel when onShow agrees, then brings its states up to date.
	 */
	public void show(boolean animate) {
		if (myControlPanel != null && !getVisibility() && onShow()) {
			myControlPanel.show(animate);
			updateStates();
		}
	}

	/**
	 * Hides a shown panel when onHide agrees; a hidden one is left as it is.
	 */
	public void hide(boolean animate) {
		if (getVisibility() && onHide()) {
			myControlPanel.hide(animate);
		}
	}

	public boolean onShow() {
		return true;
	}

	public boolean onHide() {
		return true;
	}

	public void updateStates() {
	}
}
