/*
 * Process-wide singleton that keeps every activity passed to addActivity, and on exit finishes all
 * of them and forgets them.
 */
package com.gardanex.hbookstore;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/*
 * 记录打开的Activity，退出时一并关闭
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	private SysApplication() {
	}

	/**
	 * Synchronized, so two threads cannot each create an instance.
	 */
	public synchronized static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Holds a strong reference until exit.
		mList.add(activity);
	}

	public void exit() {
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		// Clearing drops the references so finished activities are not kept.
		mList.clear();
	}
}
