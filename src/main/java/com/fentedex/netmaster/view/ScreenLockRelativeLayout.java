/*
 * Base class for lock-screen pages. Every lifecycle and helper method here is an empty hook that
 * subclasses override as needed, and ScreenLockPageListener is the callback a page uses to reach
 * its host.
 */
package com.fentedex.netmaster.view;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

public abstract class ScreenLockRelativeLayout extends RelativeLayout {
	public ScreenLockRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Implemented by the page host; pages send back navigation and badge counts through it and
	 * read the current page index.
	 */
	public interface ScreenLockPageListener {
		void unLock();
		void gotoNotification();
		void notificationComeback();
		void updateNotificationNum(int num);
		int getCurrentIndex();
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onShow() {
	}

	public void onDismiss() {
	}

	public void updateAd() {
	}

	public void dismissSettingLayout() {
	}

	public void setNotifyNum(int i) {
	}

    public void registerReceiver(Activity activity) {
    }

    public void unregisterReceiver(Activity activity) {
    }
}
