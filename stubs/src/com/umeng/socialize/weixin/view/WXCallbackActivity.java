// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the Umeng share service's WeChat callback screen: there is no WeChat
 * result to handle, so it closes at once.
 */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
