// Plain stand-in for the Umeng share SDK (com.umeng.socialize): only what the app calls; nothing is sent.
package com.umeng.socialize.bean;

/**
 * Plain stand-in for the Umeng share service's entity; opaque, handed to the post listener.
 */
public class SocializeEntity {
}
