// Plain stand-in for the Umeng update SDK (com.umeng.update): only what the app calls; it never offers an update.
package com.umeng.update;

/**
 * Plain stand-in for the Umeng update service's update details; never filled, as the
 * stand-in never offers an update.
 */
public class UpdateResponse {
}
