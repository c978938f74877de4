/*
 * Caches downloaded bitmaps by URL string behind soft references, so the garbage collector may
 * reclaim them when memory runs low. loadBitmap returns a cached bitmap at once when it has one.
 * Otherwise it returns null, downloads on a new thread and posts the result to a Handler, which
 * stores it in the map and passes it to the callback.
 */
package com.bradador.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {
	/**
	 * Keyed by the exact URL string. An entry whose referent has been cleared counts as a miss and
	 * is overwritten by the next download.
	 */
	private Map<String, SoftReference<Bitmap>> imageMap = new HashMap<String, SoftReference<Bitmap>>();
	
	public Bitmap loadBitmap(final String imageUrl, final ImageCallBack imageCallBack){
		SoftReference<Bitmap> softReference;
		Bitmap bitmap = null;
		if((softReference = imageMap.get(imageUrl)) != null && softReference.get() != null){
			bitmap = softReference.get();
		}else{
			// The Handler is created on the calling thread, so handleMessage, the map write and
			// the callback run on that thread's Looper rather than on the download thread.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Bitmap bitmap = (Bitmap) msg.obj;
					imageMap.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					if(imageCallBack != null)
						imageCallBack.getBitmap(bitmap);
				}
			};
			
			new Thread(){
				@Override
				public void run() {
					Message message = handler.obtainMessage();
					// A failed download yields null, and that null is still wrapped and cached.
					// Its get() returns null, so the next call for this URL downloads again.
					message.obj = downloadBitmap(imageUrl);
					handler.sendMessage(message);
				}
			}.start();
		}
		return bitmap;
	}	
	
	/**
	 * Returns null on any exception, such as a malformed URL, a network error or a decode failure.
	 */
	private Bitmap downloadBitmap(String imageUrl){
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new URL(imageUrl).openStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public interface ImageCallBack{
		public void getBitmap(Bitmap bitmap);
	}

}
