package com.bradador.listener;

public interface DownLoadListener{
	/**
	 * Reports the percent downloaded (-1 on failure), whether the operation succeeded, and the file name it concerns.
	 */
	public void downLoad(long percent,boolean isSuccess,String fileName);
}
