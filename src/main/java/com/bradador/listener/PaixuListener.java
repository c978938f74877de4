/*
 * Callback interface declaring six no-argument methods, each a separate choice that implementers
 * handle on its own.
 */
package com.bradador.listener;

public interface PaixuListener {

	public abstract void zuixin();

	public abstract void dizeng();

	public abstract void dijian();

	public abstract void remen();

	public abstract void pinfen();

	public abstract void zonghe();
}
