/*
 * Callback interface whose single loadSuccess method receives one string, named iconurl.
 */
package com.bradador.listener;

public interface UploadIconListener {

	public abstract void loadSuccess(String iconurl);

}
