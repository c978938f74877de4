/*
 * Callback interface with a single no-argument cancel method for implementers to supply.
 */
package com.bradador.listener;

public interface MyOnCancelListener {
	public abstract void cancel();
}
