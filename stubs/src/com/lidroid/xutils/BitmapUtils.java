// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;

/**
 * Loads an image (http URL or file path) on a worker thread, scaled down to the screen size, and
 * sets it on the ImageView, or hands it to the callback, on the main thread. A memory cache shared
 * by all instances; no disk cache. Results for a view that was given another uri meanwhile are dropped.
 */
public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** uri last asked for each view (main thread only) */
	private static final Map<View, String> PENDING = new WeakHashMap<View, String>();
	private final Context context;
	private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
	private Drawable loadingDrawable, loadFailedDrawable;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Shown while loading; without it the view keeps what it shows. */
	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	/** Shown when loading fails; without it the view keeps what it shows. */
	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedDrawable = context.getResources().getDrawable(resId);
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		PENDING.put(container, uri);
		Bitmap cached = TextUtils.isEmpty(uri) ? null : CACHE.get(uri);
		if (TextUtils.isEmpty(uri) || cached != null) {
			done(container, uri, cached, callBack, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (loadingDrawable != null && container instanceof ImageView)
			((ImageView) container).setImageDrawable(loadingDrawable);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap != null)
					CACHE.put(uri, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(PENDING.get(container)))
							done(container, uri, bitmap, callBack, BitmapLoadFrom.URI);
					}
				});
			}
		});
	}

	private <T extends View> void done(T container, String uri, Bitmap bitmap, BitmapLoadCallBack<T> callBack,
			BitmapLoadFrom from) {
		PENDING.remove(container);
		// Without a callback, only an ImageView gets the result; xUtils 2 sets the bitmap as the
		// background of other views.
		if (callBack != null) {
			if (bitmap != null)
				callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
			else
				callBack.onLoadFailed(container, uri, loadFailedDrawable);
		} else if (container instanceof ImageView) {
			if (bitmap != null)
				((ImageView) container).setImageBitmap(bitmap);
			else if (loadFailedDrawable != null)
				((ImageView) container).setImageDrawable(loadFailedDrawable);
		}
	}

	/** Reads and decodes the image; null on any error. */
	private Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(HttpHandler.encodeUrl(uri)).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() >= 300)
					return null;
				in = conn.getInputStream();
			} else
				in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					bo.write(buf, 0, n);
			} finally {
				in.close();
			}
			byte[] data = bo.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int max = Math.max(dm.widthPixels, dm.heightPixels);
			opts.inSampleSize = 1;
			while (max > 0 && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > max)
				opts.inSampleSize *= 2;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Throwable e) { // also OutOfMemoryError
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public void clearCache() {
		// Empties only the shared memory cache; in xUtils 2 clearCache also clears the disk cache.
		clearMemoryCache();
	}

	public void clearMemoryCache() {
		CACHE.evictAll();
	}

	/** There is no disk cache. */
	public void clearDiskCache() {
	}
}
