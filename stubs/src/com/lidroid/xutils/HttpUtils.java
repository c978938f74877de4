// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Requests run on worker threads through java.net.HttpURLConnection (so the JVM proxy settings
 * apply); no response cache. Callbacks come on the main thread after the call has returned.
 */
public class HttpUtils {
	/**
	 * An unbounded pool starts every request at once, whereas xUtils 2 queues requests on a small
	 * fixed pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private long currentHttpCacheExpiry = 60000;

	/** Stored only: responses are not cached. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentHttpCacheExpiry = currRequestExpiry;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/** The body arrives as a String in ResponseInfo.result; status >= 300 gives onFailure. */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, null, false, callBack));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
		return download(url, target, false, false, callback);
	}

	/**
	 * Writes the body to target (parent dirs made) and delivers that File. autoResume continues a
	 * partial file with a Range request (progress is cumulative); the file is never renamed.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		return start(new HttpHandler<File>("GET", url, null, target, autoResume, callback));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
