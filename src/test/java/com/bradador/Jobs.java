package com.bradador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import com.bradador.app.MyApplication;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import courseserver.CourseServer;
import com.bradador.video.download.DownloadManager;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** What the start and the job tests share: the course server stand-in behind the proxy setting, and the main looper run until the loads end. */
public final class Jobs {
	/** The seeded account of the course server stand-in. */
	public static final String USER = "13800000000";
	public static final String PASSWORD = "abc123";

	/**
	 * The current course server. back points the proxy port at it.
	 */
	private static CourseServer server;
	/**
	 * Non-null only while a fixed answer from answer() is being served.
	 */
	private static HttpServer fake;

	private Jobs() {
	}

	/**
	 * Starts the course server stand-in afresh (its seeded state) and points every http:// request of the app at it;
	 * the media player plays any URL as a one-minute clip; the device is on WiFi.
	 */
	public static synchronized CourseServer start() {
		if (fake != null) {
			// Stops a fixed-answer server left by an earlier test so that its threads and port do
			// not linger.
			back();
		}
		try {
			freshProcess();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (server != null) {
			// Stops the previous server and frees its port before a new one is seeded.
			server.stop();
		}
		server = CourseServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
		network(ConnectivityManager.TYPE_WIFI);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every media source gets a 60000 ms duration and a preparation delay of 0.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		return server;
	}

	/** Robolectric keeps one JVM for all tests: the app's singletons (Context, database, user) start anew as in a new process. */
	private static void freshProcess() throws Exception {
		// Each entry is "class#static field". The field is set to null so that the app builds it
		// again.
		String[] held = { "com.lidroid.xutils.DbUtils#instance", "com.bradador.utils.UserInfoUtil#mCacheUser",
				"com.bradador.utils.BitmapHelp#bitmapUtils", "com.bradador.manager.DialogManager#dialog",
				"com.bradador.net.HttpAPI#httpUtil", "com.bradador.dao.LandDivideDB#instance",
				"com.bradador.manager.MyNotificationManager#mNM", "com.bradador.video.download.DownloadNotification#instance",
				"com.bradador.voice.VoiceNotification#instance", "com.bradador.voice.DownloadService#DOWNLOAD_MANAGER",
				"com.bradador.MainActivity#mainActivity" };
		for (String h : held) {
			Field f = Class.forName(h.split("#")[0]).getDeclaredField(h.split("#")[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field manager = DownloadManager.class.getDeclaredField("ourInstance");
		Constructor<DownloadManager> c = DownloadManager.class.getDeclaredConstructor();
		manager.setAccessible(true);
		c.setAccessible(true);
		// DownloadManager gets a fresh instance, made with its private no-arg constructor, rather
		// than null.
		manager.set(null, c.newInstance());
	}

	/** The device's active network, connected: TYPE_WIFI (as Jobs.start leaves it) or TYPE_MOBILE (Robolectric's own default). */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected, of the given type, subtype 0, available.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Logs the seeded user in as the login screen does: the server's Login answer kept by UserInfoUtil. */
	public static UserBean login() throws Exception {
		// The password is sent as its lowercase MD5 and ip is left empty, as the expected login
		// request has it.
		UserBean user = new Gson().fromJson(get("Action=Login&user=" + USER + "&pwd="
				+ CommonUtil.md5(PASSWORD).toLowerCase() + "&ip="), UserBean.class);
		UserInfoUtil.saveUser(user);
		SharedPreferencesUtils.saveString(MyApplication.getInstance(), "pass", CommonUtil.md5(PASSWORD).toLowerCase());
		return user;
	}

	/** A call to the course server stand-in, as the app makes it; the body, a failure's too. */
	public static String get(String query) throws Exception {
		// The request goes through the proxy, so the host in this URL only appears in the request
		// line.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.courses.example/getval_utf8?" + query).openConnection();
		// Codes of 400 and above are read from the error stream, so failure bodies are returned
		// too.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The delimiter \A makes the whole stream one token. An empty stream yields "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	/** Until back() or the next start, every http:// request of the app gets this body (HTTP 200), ms after it came. */
	public static void answer(final String body, final int ms) throws IOException {
		// Stops any earlier fixed-answer server so that only one serves.
		back();
		// Port 0 lets the system choose a free port.
		fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					// An interrupt during the delay ends the exchange without an answer.
					return;
				}
				byte[] b = body.getBytes("UTF-8");
				// A length of -1 tells HttpExchange that no body follows; 0 would mean a chunked
				// body.
				ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		// A cached pool lets delayed answers run side by side rather than queue.
		fake.setExecutor(Executors.newCachedThreadPool());
		fake.start();
		// Only the port changes; the proxy host stays 127.0.0.1.
		System.setProperty("http.proxyPort", Integer.toString(fake.getAddress().getPort()));
	}

	/** The app's requests reach the course server stand-in again. */
	public static void back() {
		if (fake != null) {
			fake.stop(0);
			fake = null;
		}
		// Needs start to have run first; otherwise server is null.
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
	}

	/** A field of an object, private ones too: the stand-in's state (CourseServer's s: its seed) where a case needs what the seed has not. */
	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static void setField(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** A finger dragged down (rising ys: a pull) or up (falling ys) over the view, then lifted. */
	public static void drag(View v, int... ys) {
		// Events are 20 ms apart from the down time t, and the lift comes at t + 100. For pull's
		// 10, 150, 300, 450: DOWN at 10, MOVE to 150, 300 and 450, UP at 450, all at x = 100.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// The events go straight to onTouchEvent, not through dispatch.
			v.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
		v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
		settle();
	}

	/** The screen created with the intent its caller passes, its loads ended. */
	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		settle();
		return a;
	}

	/** Runs the main looper until the app's HTTP and image loads have ended and nothing more is posted to it. */
	public static void settle() {
		// Loops in 10 ms steps. Pending looper messages are run, and running loads keep it
		// waiting; it returns after more than 100 ms with neither. After 15 s it gives up without
		// failing.
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 15000;
		while (System.currentTimeMillis() < end) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quietSince = System.currentTimeMillis();
			} else if (loading()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 100) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether the xUtils replacement still has requests or images on its threads. */
	private static boolean loading() {
		try {
			for (Class<?> c : new Class<?>[] { HttpUtils.class, BitmapUtils.class }) {
				Field f = c.getDeclaredField("EXECUTOR");
				f.setAccessible(true);
				ThreadPoolExecutor e = (ThreadPoolExecutor) f.get(null);
				// More tasks submitted than completed means a request or an image is still queued
				// or running.
				if (e.getTaskCount() > e.getCompletedTaskCount()) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a person sees under this view, in drawing order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Invisible and gone subtrees are skipped, and so are empty texts.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
