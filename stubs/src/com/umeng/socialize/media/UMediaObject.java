// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.media;

/**
 * Plain stand-in for the Umeng share service's media type.
 */
public interface UMediaObject {
}
