// Plain stand-in for the Umeng update SDK (com.umeng.update): only what the app calls; it never offers an update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for the Umeng update service: every check answers, on the main thread after
 * the call returns, that there is no update. Nothing is downloaded.
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * These settings have empty bodies in this stub, while in Umeng's agent they change when
	 * updates are checked and how they are shown.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	/** Global; the last one set gets the answer (callers set it after update/forceUpdate). */
	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	private static void answerNoUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(UpdateStatus.No, null);
				}
			}
		});
	}
}
