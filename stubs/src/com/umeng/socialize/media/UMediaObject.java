package com.umeng.socialize.media;

/**
 * Plain stand-in for the Umeng share service's media type.
 */
public interface UMediaObject {
}
