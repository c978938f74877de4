/*
 * Callback interface whose single success method receives a float money amount.
 */
package com.bradador.listener;

public interface CzkListener {

	public abstract void success(float money);

}
