/*
 * Puts plain text on the system clipboard, replacing the current primary clip; "text" is the
 * clip's label, not its content.
 */
package com.bradador.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {

	/**
	 * 复制到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
