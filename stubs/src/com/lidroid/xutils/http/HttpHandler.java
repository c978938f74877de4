// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * One request, run on a worker thread with HttpURLConnection. Callbacks are posted to the main
 * thread, each after its state is set; nothing is delivered once cancel() has run.
 */
public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	private volatile State state = State.WAITING;
	private final String method;
	private final String url;
	private final RequestParams params;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callback;

	/** target null: the body is delivered as a String; otherwise it is written to that file. */
	public HttpHandler(String method, String url, RequestParams params, String target, boolean autoResume,
			RequestCallBack<T> callback) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.autoResume = autoResume;
		this.callback = callback;
	}

	public State getState() {
		return state;
	}

	/** Sets CANCELLED and calls onCancelled at once; a finished request is left alone. */
	public void cancel() {
		if (state == State.CANCELLED || state == State.FAILURE || state == State.SUCCESS)
			return;
		state = State.CANCELLED;
		callback.onCancelled();
	}

	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	// Pause is not supported (as in xUtils 2): pausing is cancel plus a resumed download.
	public boolean supportPause() {
		return false;
	}

	public boolean supportResume() {
		return false;
	}

	public boolean supportCancel() {
		return true;
	}

	public boolean isPaused() {
		return false;
	}

	public void pause() {
	}

	public void resume() {
	}

	@Override
	public void run() {
		if (state == State.CANCELLED)
			return;
		post(State.STARTED, 0, 0, null, null);
		HttpURLConnection conn = null;
		try {
			String u = url;
			if (params != null && params.query.length() > 0)
				u += (u.indexOf('?') < 0 ? "?" : "&") + params.query;
			conn = (HttpURLConnection) new URL(encodeUrl(u)).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			File file = target == null ? null : new File(target);
			long start = file != null && autoResume && file.exists() ? file.length() : 0;
			if (start > 0)
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			byte[] body = null;
			if (params != null) {
				if (params.bodyEntity != null) {
					ByteArrayOutputStream bo = new ByteArrayOutputStream();
					params.bodyEntity.writeTo(bo);
					body = bo.toByteArray();
					if (params.bodyEntity.getContentType() != null)
						conn.setRequestProperty("Content-Type", params.bodyEntity.getContentType().getValue());
				} else if (params.form.length() > 0) {
					body = params.form.toString().getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				for (Map.Entry<String, String> h : params.headers.entrySet())
					conn.setRequestProperty(h.getKey(), h.getValue());
			}
			// Upload progress is never reported: onLoading always gets isUploading false, while
			// xUtils 2 reports the progress of sending a body.
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300)
				throw new HttpException(code + " " + conn.getResponseMessage());
			boolean append = start > 0 && code == 206;
			if (!append)
				start = 0;
			long total = conn.getContentLength();
			if (total >= 0)
				total += start;
			OutputStream out;
			if (file != null) {
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				out = new FileOutputStream(file, append);
			} else
				out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			long current = start, last = 0;
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (state == State.CANCELLED)
						return;
					out.write(buf, 0, n);
					current += n;
					// at most about three progress calls a second
					if (System.currentTimeMillis() - last > 300) {
						last = System.currentTimeMillis();
						post(State.LOADING, total, current, null, null);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			post(State.LOADING, total, current, null, null);
			Object result = file;
			if (file == null) {
				String ct = conn.getContentType();
				int i = ct == null ? -1 : ct.toLowerCase().indexOf("charset=");
				String cs = i < 0 ? "UTF-8" : ct.substring(i + 8).replace("\"", "").split(";")[0].trim();
				result = ((ByteArrayOutputStream) out).toString(cs);
			}
			post(State.SUCCESS, 0, 0, result, null);
		} catch (HttpException e) {
			post(State.FAILURE, 0, 0, null, e);
		} catch (Exception e) {
			// The failure is delivered at once with no retry, whereas xUtils 2 retries a failed
			// request a few times by default.
			post(State.FAILURE, 0, 0, null, new HttpException(e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private void post(final State s, final long total, final long current, final Object result,
			final HttpException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if (state == State.CANCELLED)
					return;
				state = s;
				if (s == State.STARTED)
					callback.onStart();
				else if (s == State.LOADING)
					callback.onLoading(total, current, false);
				else if (s == State.SUCCESS)
					callback.onSuccess(new ResponseInfo<T>((T) result));
				else
					callback.onFailure(error, error.getMessage());
			}
		});
	}

	/** Percent-encodes (as UTF-8) the characters HttpURLConnection cannot send raw: spaces, controls, non-ASCII. */
	public static String encodeUrl(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8"))
				sb.append(String.format("%%%02X", b & 0xff));
			i = end - 1;
		}
		return sb.toString();
	}
}
