/*
 * Tracks open activities through lifecycle callbacks: creation adds to a list, destruction removes
 * from it, and resume records the shown activity, which destruction or a forced close clears
 * again. It is a lazily created singleton, and every method that touches the list or the shown
 * activity is synchronized, so callbacks and callers on other threads see one consistent state.
 */
package com.valmezo.shouyiwang.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面的堆栈。Application 用 registerActivityLifecycleCallbacks 注册后，
 * 每个界面创建时入栈、销毁时出栈，显示（onResume）时记为当前显示的界面。
 * 账号在其它设备登录时（http/BaseAsyncHttpResponseHandler）用它关闭其余界面。
 */
public class ScreenManager implements Application.ActivityLifecycleCallbacks {

	private static ScreenManager instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();
	private Activity shownActivity;

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/** 当前显示的界面；没有打开的界面时为 null */
	public synchronized Activity getShownActivity() {
		if (shownActivity != null) {
			return shownActivity;
		}
		// If no activity has been resumed since the last shown one went away, the most recently
		// created one still open is returned.
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	/** 关闭除 current 以外所有打开的界面 */
	public synchronized void popAllActivityExceptCurrent(Activity current) {
		// Iterates over a copy because entries are removed inside the loop; the later
		// onActivityDestroyed for each finished activity then finds nothing left to remove.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != current) {
				activityStack.remove(activity);
				// Cleared so that getShownActivity falls back to the list instead of returning a
				// screen that is finishing.
				if (activity == shownActivity) {
					shownActivity = null;
				}
				activity.finish();
			}
		}
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activityStack.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public synchronized void onActivityResumed(Activity activity) {
		shownActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activityStack.remove(activity);
		if (activity == shownActivity) {
			shownActivity = null;
		}
	}
}
