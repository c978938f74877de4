package com.bradador.listener;

public interface DownLoadListener{
	/**
	 * Reports byteMum, whether the operation succeeded, and the file name it concerns.
	 */
	public void downLoad(long byteMum,boolean isSuccess,String fileName);
}
