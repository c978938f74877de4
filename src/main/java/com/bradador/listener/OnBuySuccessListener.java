/*
 * Callback interface with a single no-argument success method for implementers to supply.
 */
package com.bradador.listener;

public interface OnBuySuccessListener {
	public abstract void success();
}
