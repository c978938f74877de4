/*
 * Reuses the Umeng WXCallbackActivity unchanged, adding no fields or methods.
 */
package com.bradador.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
