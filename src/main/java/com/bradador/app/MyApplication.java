/*
 * Keeps a static reference to the single Application, set in onCreate, plus whichever Activity was
 * last registered as in front. getInstance returns null until onCreate has run.
 */
package com.bradador.app;

import android.app.Activity;
import android.app.Application;

/**
 * 应用入口，保存全局实例和当前前台的Activity。
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/**
	 * 当前前台的Activity，由BaseActivity在创建和每次onResume时设置
	 */
	private Activity availiableActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public Activity getAvailiableActivity() {
		return availiableActivity;
	}

	public void setAvailiableActivity(Activity activity) {
		// Only stores the reference; nothing in this class clears it.
		this.availiableActivity = activity;
	}
}
