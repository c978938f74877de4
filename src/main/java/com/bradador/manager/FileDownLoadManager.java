/*
 * Checks and fills two local caches and starts file downloads, all through static methods over
 * xUtils HttpUtils. hasDownLoad and hasDownLoadDushu test for a file named by the id in the voice
 * or dushu directory. sendDushu uses that test to either replay the saved chapter text to the
 * caller's callback or send a GET. saveDushu writes the text that a later sendDushu will replay.
 * downing passes download progress, completion and failure on to a DownLoadListener.
 */
package com.bradador.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bradador.listener.DownLoadListener;
import com.bradador.utils.Debug;
import com.bradador.utils.FileUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载管理类，专门管理下载
 * 
 */
public class FileDownLoadManager {
	protected static final String TAG = "DownLoadManager";


	/**
	 * 返回指定id的文件是否已下载
	 * 
	 * @param files_id
	 * @return
	 */
	public static boolean hasDownLoad(String files_id) {
		File file = FileUtils.getVoiceDir();
		File file2 = new File(file, files_id);
		return file2.exists();
	}
	
	/**
	 * 返回指定id的文件是否已下载
	 * 
	 * @param files_id
	 * @return
	 */
	public static boolean hasDownLoadDushu(String files_id) {
		File file = FileUtils.getDushuDir();
		File file2 = new File(file, files_id);
		return file2.exists();
	}

	/**
	 * 读书的一章：已缓存的，读出文件里 getBookContent 的回答交给 callBack，如同服务器的回答；未缓存的向服务器要
	 */
	public static HttpHandler<String> sendDushu(String files_id, String url, RequestCallBack<String> callBack) {
		// A cache miss returns the live xUtils handle. A hit runs the callback synchronously on
		// the calling thread and returns null, so callers cannot count on getting a handle.
		if (!hasDownLoadDushu(files_id)) {
			return new HttpUtils().send(HttpRequest.HttpMethod.GET, url, callBack);
		}
		File file = new File(FileUtils.getDushuDir(), files_id);
		// The whole file is read into one buffer sized from its length, so the callback gets
		// exactly the text saveDushu wrote.
		byte[] bytes = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(bytes);
			in.close();
			callBack.onSuccess(new ResponseInfo<String>(new String(bytes, "UTF-8")));
		} catch (IOException e) {
			callBack.onFailure(new HttpException(e), e.getMessage());
		}
		return null;
	}

	/**
	 * 缓存读书的一章：把 getBookContent 的回答存进读书目录
	 */
	public static void saveDushu(String files_id, String result) {
		try {
			FileOutputStream out = new FileOutputStream(new File(FileUtils.getDushuDir(), files_id));
			// UTF-8 here must match the decoding in sendDushu, or cached chapters would read back
			// garbled.
			out.write(result.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/** 下载 url 到 filePath：进行中报百分比，结束时报 (100, true)，失败报 (-1, false) */
	public static void downing(String url,String title,String filePath,final DownLoadListener downLoadListener){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, filePath,  new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				downLoadListener.downLoad(100, true, title);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				downLoadListener.downLoad(-1, false, title);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Debug.d(TAG, "total:"+total+"----current:"+current+"-----isUploading:"+isUploading);
				// The percentage is integer arithmetic: total 2000 and current 500 give
				// 500*100/2000 = 25.
				downLoadListener.downLoad((current*100)/total, isUploading, title);
			}
		});
	}

}
