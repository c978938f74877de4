// Plain stand-in for the Vitamio video library (io.vov.vitamio): only what the app calls.
package io.vov.vitamio;

import android.content.Context;

/**
 * Plain stand-in for Vitamio's library set-up (a video renderer). There is no decoder to
 * unpack: initialize only marks the library ready for this process.
 */
public class Vitamio {
	private static volatile boolean initialized;

	/**
	 * The flag lasts only for the process, so this is false again after a restart, while Vitamio
	 * checks for the libraries it already unpacked.
	 */
	public static boolean isInitialized(Context context) {
		return initialized;
	}

	public static boolean initialize(Context context) {
		initialized = true;
		return true;
	}
}
