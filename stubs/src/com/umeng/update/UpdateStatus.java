// Plain stand-in for the Umeng update SDK (com.umeng.update): only what the app calls; it never offers an update.
package com.umeng.update;

/**
 * Plain stand-in for the Umeng update service's result codes.
 */
public class UpdateStatus {
	public static final int No = 1;
}
