package com.bradador.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bradador.listener.DownLoadListener;
import com.bradador.utils.Debug;
import com.bradador.utils.FileUtils;

import java.io.File;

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

	
	/** 下载 url 到 file_url：进行中报百分比，结束时报 (100, true)，失败报 (-1, false) */
	public static void downing(String url,String KC_TITLE,String file_url,final DownLoadListener downLoadListener){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, file_url,  new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				downLoadListener.downLoad(100, true, KC_TITLE);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				downLoadListener.downLoad(-1, false, KC_TITLE);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Debug.d(TAG, "total:"+total+"----current:"+current+"-----isUploading:"+isUploading);
				downLoadListener.downLoad((current*100)/total, isUploading, KC_TITLE);
			}
		});
	}

}
