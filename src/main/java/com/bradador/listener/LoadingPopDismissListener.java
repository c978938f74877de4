/*
 * Callback interface with a single no-argument dismiss method for implementers to supply.
 */
package com.bradador.listener;

public interface LoadingPopDismissListener {
	public abstract void dismiss();
}
