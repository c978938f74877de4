// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.bitmap;

/** Passed to BitmapLoadCallBack.onLoadCompleted; the app reads nothing from it. */
public class BitmapDisplayConfig {
}
