/*
 * Runs the offline cache, search and share screens against the CourseServer that Jobs.start
 * returns, with a user logged in before every test. Downloads start from the video screen's 批量下载
 * popup through downloadPop, and openCache builds a new MainActivity and walks to 离线缓存 to read
 * them back. search builds SearchActivity for one kind and types a word. Views are found by their
 * shown text with row and clicked through their AdapterView with clickRow. offline switches the
 * http.proxyPort system property and must be called with true before false.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.bradador.bean.CourseListBean;
import com.bradador.wxapi.WXEntryActivity;
import courseserver.CourseServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Offline cache, search and share, against the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CacheSearchShareJobsTest {

	/**
	 * The course and trial lesson names as the server holds them; row and clickRow find views by
	 * these exact texts.
	 */
	private static final String COURSE = "会计基础精讲", LESSON = "第1讲 会计要素";
	/**
	 * The trial lesson's file; its cached copy is named by this string's hashCode inside the app's
	 * external files directory.
	 */
	private static final String LESSON_URL = "http://media.courses.example/files/lesson_1011.wav";

	/**
	 * Holds the http.proxyPort value saved by offline(true) until offline(false) puts it back.
	 */
	private String proxyPort;
	/**
	 * Kept so searchWordsAsTyped can reach the server's courses map through Jobs.field.
	 */
	private CourseServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.start();
		Jobs.login();
	}

	// ---- offline cache ----

	/** A lesson cached from the video screen is listed under 视频 with its count, size and the disk usage. */
	@Test
	public void offlineCacheListsCachedCourseAndDiskUsage() {
		// the device's storage: 1 GB of which 512 MB free
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 262144, 131072, 131072);
		// 262144 blocks of 4096 bytes make 1 GB, and 131072 free blocks make 512 MB, shown as
		// 512.00M used and 512.00M left. The one cached 8044-byte lesson shows as 下载1/1 and 8KB.
		cacheTrialLesson();
		List<String> texts = Jobs.texts(openCache());
		assertTrue(texts.toString(), texts.contains(COURSE));
		assertTrue(texts.contains("下载1/1"));
		assertTrue(texts.contains("8KB"));
		assertTrue(texts.contains("已使用容量512.00M/剩余容量512.00M"));
	}

	/** A course's items; a download is paused and resumed from there, and the finished video plays from the file. */
	@Test
	public void cachedItemsPauseResumeAndPlayOffline() {
		// Every source handed to a player is recorded, so the last entry shows what the video
		// screen finally played.
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		View download = downloadPop();
		// The first download runs with no network and ends in error, which the course's item list
		// shows as 下载出错.
		offline(true);
		download.performClick();
		Jobs.settle();
		offline(false);
		View cache = openCache();
		clickRow(cache, COURSE);
		View items = popup().getContentView();
		assertTrue(Jobs.texts(items).toString(), Jobs.texts(items).contains("下载出错"));

		// started and paused before any byte arrives (no network meanwhile, so no partial file either)
		View icon = row(items, LESSON).findViewById(R.id.download_status);
		offline(true);
		// Two taps on the status icon while offline start the download and then pause it, which
		// the list shows as 已暂停.
		icon.performClick();
		icon.performClick();
		Jobs.settle();
		offline(false);
		assertTrue(Jobs.texts(items).toString(), Jobs.texts(items).contains("已暂停"));

		// A third tap, now online, resumes the download to 已完成, and the file holds all 8044 bytes.
		row(items, LESSON).findViewById(R.id.download_status).performClick();
		Jobs.settle();
		assertTrue(Jobs.texts(items).toString(), Jobs.texts(items).contains("已完成"));
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "" + LESSON_URL.hashCode());
		assertEquals(8044, file.length());

		// The item starts VideoPlayActivity with the remote URL as file_url, yet the player is
		// given the cached file's path.
		row(items, LESSON).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LESSON_URL, play.getStringExtra("file_url"));
		Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
		Jobs.settle();
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), played.get(played.size() - 1));
	}

	/** Long press, confirm: the course leaves the list and its rows are gone from table_download. */
	@Test
	public void deletingCachedCourseRemovesItsRows() {
		cacheTrialLesson();
		View cache = openCache();
		View course = row(cache, COURSE);
		ListView list = (ListView) course.getParent();
		// The long-press listener is called directly with the row's own position; the confirm
		// dialog's ok button then deletes the course.
		list.getOnItemLongClickListener().onItemLongClick(list, course, list.getPositionForView(course), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Jobs.texts(dialog.getWindow().getDecorView()).contains("确定要删除吗？"));
		dialog.findViewById(R.id.ok).performClick();
		Jobs.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Jobs.texts(cache).contains(COURSE));
		// a new start of the screen reads table_download again
		assertFalse(Jobs.texts(openCache()).contains(COURSE));
	}

	/** While a video downloads an ongoing notification counts it and opens MainActivity; it goes when done. */
	@Test
	public void downloadNotificationOpensMain() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is read right after the click and before settle, while the download
		// still runs; after settle it is gone.
		downloadPop().performClick();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("有1个视频正在下载", shadowOf(n).getContentText().toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Jobs.settle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// ---- search ----

	/** Each kind searches its own courses and a result opens that kind's screen. */
	@Test
	public void searchOfEachKindOpensItsCourse() {
		// Index t is the search_type: 0 opens VideoPlayActivity, 1 VoiceItemActivity, 2
		// DushuItemActivity and 3 ArticleItemActivity. Each kind has a word and a title that the
		// word must find.
		String[] words = { "会计", "沟通", "饮食", "邮件" };
		String[] titles = { COURSE, "职场沟通十讲", "家常饮食与健康", "写好一封工作邮件" };
		Class<?>[] screens = { VideoPlayActivity.class, VoiceItemActivity.class, DushuItemActivity.class,
				ArticleItemActivity.class };
		for (int t = 0; t < 4; t++) {
			SearchActivity s = search(t, words[t]);
			View root = s.getWindow().getDecorView();
			assertTrue(Jobs.texts(root).toString(), Jobs.texts(root).contains(titles[t]));
			clickRow(root, titles[t]);
			assertEquals(screens[t].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Rules: results come a page at a time; an empty search is refused; no result offers a course request. */
	@Test
	public void searchPagesRefusesEmptyAndOffersRequest() {
		// 老师 matches more than one page of courses: Excel 函数实战 is on the first page, and 摄影构图入门
		// appears only after the footer is tapped.
		SearchActivity s = search(0, "老师");
		View root = s.getWindow().getDecorView();
		assertTrue(Jobs.texts(root).contains("Excel 函数实战"));
		assertFalse(Jobs.texts(root).contains("摄影构图入门"));
		ListView list = (ListView) row(root, COURSE).getParent();
		list.getChildAt(list.getChildCount() - 1).performClick(); // the list's "more" footer
		Jobs.settle();
		assertTrue(Jobs.texts(root).contains("摄影构图入门"));

		((EditText) s.findViewById(R.id.search_edt)).setText("  ");
		s.findViewById(R.id.search_tv).performClick();
		assertEquals("请输入你要搜索的内容", ShadowToast.getTextOfLatestToast());
		assertTrue(Jobs.texts(root).contains("摄影构图入门"));

		// Python finds nothing, so no_data_ll shows, and zhengdin_tv opens
		// AddSubscriptionActivity.
		s = search(0, "Python");
		assertTrue(s.findViewById(R.id.no_data_ll).isShown());
		s.findViewById(R.id.zhengdin_tv).performClick();
		assertEquals(AddSubscriptionActivity.class.getName(),
				shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** A hot keyword searches, the search is kept in the history shown on clearing the box, and the history is cleared. */
	@Test
	public void hotKeywordsAndHistory() {
		// With no word given, the screen shows the server's three hot keywords and hides the
		// history grid.
		SearchActivity s = search(0, null);
		View root = s.getWindow().getDecorView();
		List<String> hot = Jobs.texts(s.findViewById(R.id.flow));
		assertEquals("[会计, Excel, 摄影]", hot.toString());
		assertFalse(s.findViewById(R.id.grid_view1).isShown());

		row(s.findViewById(R.id.flow), "Excel").performClick();
		Jobs.settle();
		assertTrue(Jobs.texts(root).contains("Excel 函数实战"));

		// Clearing the box shows the history, which holds the search made through the hot keyword
		// Excel. delete_zuijin empties it, and a new search screen keeps the history hidden.
		s.findViewById(R.id.clear_edit).performClick();
		Jobs.settle();
		assertEquals("[Excel]", Jobs.texts(s.findViewById(R.id.grid_view1)).toString());
		s.findViewById(R.id.delete_zuijin).performClick();
		assertFalse(s.findViewById(R.id.grid_view1).isShown());
		assertFalse(search(0, null).findViewById(R.id.grid_view1).isShown());
	}

	/** Rules: a word goes as typed, + too, refreshed as well; one inside a kept word is kept; no hot keywords, none shown. */
	@Test
	public void searchWordsAsTyped() throws Exception {
		// Course 102 is renamed on the server, so a search containing + and a space must match it
		// as typed. Jobs.drag on the results refreshes them, and the title must still be there.
		Jobs.setField(((Map<?, ?>) Jobs.field(server, "courses")).get(102), "title", "C++ 入门");
		View results = search(0, "C++ 入门").findViewById(R.id.lv_pinglun);
		assertTrue(Jobs.texts(results).toString(), Jobs.texts(results).contains("C++ 入门"));
		Jobs.drag(results, 10, 150, 300, 450);
		assertTrue(Jobs.texts(results).toString(), Jobs.texts(results).contains("C++ 入门"));

		search(0, "会计");
		// The history lists newest first: 会 is kept beside 会计, which contains it, and C++ 入门
		// follows.
		SearchActivity s = search(0, "会");
		s.findViewById(R.id.clear_edit).performClick();
		Jobs.settle();
		assertEquals("[会, 会计, C++ 入门]", Jobs.texts(s.findViewById(R.id.grid_view1)).toString());

		// An answer of [] gives no hot keywords, and none are shown.
		Jobs.answer("[]", 0);
		assertEquals("[]", Jobs.texts(search(0, null).findViewById(R.id.flow)).toString());
		Jobs.back();
	}

	/** Rule: an empty answer to a refresh or a next page of results fails; the results stay. */
	@Test
	public void emptyAnswerFailsResultsRefreshAndMore() throws Exception {
		ListView results = (ListView) search(0, "老师").findViewById(R.id.lv_pinglun);
		// An empty answer makes the drag refresh toast 刷新失败 and the footer toast 加载失败, while Excel
		// 函数实战 stays in the list.
		Jobs.answer("", 0);
		Jobs.drag(results, 10, 150, 300, 450);
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		results.getChildAt(results.getChildCount() - 1).performClick(); // the list's "more" footer
		Jobs.settle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(Jobs.texts(results).contains("Excel 函数实战"));
		Jobs.back();
	}

	// ---- share ----

	/** The share popup lists the platforms; the chosen one is handed the content built from the course. */
	@Test
	public void shareCourseToChosenPlatform() throws Exception {
		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, videoIntent()).setup().get();
		Jobs.settle();
		v.findViewById(R.id.actionbar_share).performClick();
		PopupWindow share = popup();
		assertEquals("[分享到, 微信, 朋友圈, QQ空间, 新浪微博, QQ, 取消]", Jobs.texts(share.getContentView()).toString());
		// Choosing 微信 shares the course, toasts 分享成功 and closes the popup.
		row(share.getContentView(), "微信").performClick();
		Jobs.settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isShowing());
		// WeChat answers through wxapi.WXEntryActivity, which must be declared and exported
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0).exported);
	}

	// ---- helpers ----

	/** The video screen of course 101 as the home page opens it. */
	private static Intent videoIntent() {
		String img = "http://media.courses.example/files/cover_101.png";
		Bundle bundle = new Bundle();
		// Course 101 goes in as an int in the CourseItem and as the string kc_id, with type 0.
		bundle.putSerializable("video_item", new CourseListBean.CourseItem(101, COURSE, img, "", "100"));
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("type", 0)
				.putExtra("kc_id", "101").putExtra("image", img).putExtra("title", COURSE).putExtras(bundle);
	}

	/**
	 * 批量下载 on the video screen with the trial lesson chosen (open to a user who has not bought the course); its
	 * 下载 button starts the download.
	 */
	private static View downloadPop() {
		VideoPlayActivity v = Robolectric.buildActivity(VideoPlayActivity.class, videoIntent()).setup().get();
		Jobs.settle();
		v.findViewById(R.id.pl_xiazai_ll).performClick();
		View pop = popup().getContentView();
		// The trial lesson is picked in the popup, and the 下载 view is returned without being
		// clicked, so each caller decides when the download starts.
		clickRow(pop, LESSON);
		return pop.findViewById(R.id.xiazai_size_tv);
	}

	private static void cacheTrialLesson() {
		// Clicking starts the download, and settle lets it finish before the cache is read.
		downloadPop().performClick();
		Jobs.settle();
	}

	/** 我的课程 → 离线缓存 on a new main screen. */
	private static View openCache() {
		// Each radio check is followed by settle, so the 我的课程 page exists before its 离线缓存 tab is
		// checked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.settle();
		((RadioGroup) main.findViewById(R.id.main_radio)).check(R.id.rb_my_courses);
		Jobs.settle();
		((RadioGroup) main.findViewById(R.id.my_course_radio)).check(R.id.rb_Offline_caching);
		Jobs.settle();
		return main.getWindow().getDecorView();
	}

	/** The search screen of a kind, and a search when a word is given. */
	private static SearchActivity search(int type, String word) {
		// search_type picks the kind of course searched.
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_type", type))
				.setup().get();
		// Robolectric's activity does not ask its window for the focused view (the search box)
		shadowOf(s).setCurrentFocus(s.getWindow().getCurrentFocus());
		Jobs.settle();
		// With a null word, only the opened screen is returned, showing hot keywords and history.
		if (word != null) {
			((EditText) s.findViewById(R.id.search_edt)).setText(word);
			s.findViewById(R.id.search_tv).performClick();
			Jobs.settle();
		}
		return s;
	}

	/** The row of a list that shows this text (the text itself outside lists), or null. */
	private static View row(View v, String text) {
		// Only a shown TextView whose whole text equals text matches. From a match, the walk
		// climbs to the ancestor whose parent is an AdapterView or RecyclerView, and the first
		// match in depth-first child order wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			for (View r = v; r.getParent() instanceof View; r = (View) r.getParent())
				if (r.getParent() instanceof AdapterView || r.getParent() instanceof RecyclerView)
					return r;
			return v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), text);
				if (r != null)
					return r;
			}
		return null;
	}

	private static void clickRow(View root, String text) {
		View r = row(root, text);
		// The found row must sit directly in an AdapterView; position and id come from that list,
		// so the click reaches its item listener as a tap would.
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
	}

	private static PopupWindow popup() {
		// Draining the main looper first lets a popup posted by the last click be shown before the
		// latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** No network: the proxy setting points at a closed port. */
	private void offline(boolean off) {
		if (off) {
			// Going offline saves the current port and sets port 1, where no proxy listens; going
			// back online restores the saved value.
			proxyPort = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", "1");
		} else {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}
}
