/*
 * Runs the book-reading screens end to end under Robolectric, then checks what results: the texts
 * shown, toasts, the next activity started, local database rows and the server's own records. Each
 * test taps views and calls Jobs.settle so the queued work finishes before it asserts. The helpers
 * build on one another. detail() sends the intent a book list would send. reader() logs in, buys
 * book 301 through the dialog and opens the reader that starts. reader(content, nextid) builds a
 * chapter of book 302 directly. setUp calls Jobs.start before every test and keeps the server, so
 * a test can stop it partway and check what still works offline.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import com.bradador.app.MyApplication;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.TableDownload;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import courseserver.CourseServer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a book: the detail page, the reader and its popups, against the course server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: the reader slices pages by it
public class ReadingJobsTest {
	/**
	 * Kept so cacheChaptersFromDetail and failedChapterDownloadsCanBeChosenAgain can stop it
	 * midway.
	 */
	private CourseServer server;

	@Before
	public void setUp() throws Exception {
		server = Jobs.start();
	}

	/** Book 301 (会计学原理, 60 积分) opened as ListDushuActivity opens it. */
	private static DushuItemActivity detail() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DushuItemActivity.class);
		// kc_id goes in as an int here, while the cache and notes screens below receive it as a
		// string; each screen's extra type has to be kept as it is.
		i.putExtra("kc_id", 301);
		Bundle b = new Bundle();
		// The last argument is the price as a string, which the page shows as 60积分 and the buy
		// dialog repeats as 课程价格.
		CourseListBean.CourseItem item = new CourseListBean.CourseItem(301, "会计学原理", "cover_301.png", "会计证考试的经典读本。", "60");
		item.hot = 130; // as the server's list gives it
		b.putSerializable("video_item", item);
		i.putExtras(b);
		// Returns the created activity so callers can reach its window and, through its shadow,
		// the activities it starts.
		return Jobs.open(DushuItemActivity.class, i);
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		// Settling after every click lets the work the click queued finish before the caller
		// asserts: server calls, dialogs shown, activities started.
		Jobs.settle();
	}

	/** 立即阅读 as the logged-in user; the book is bought through the BuyDialog it opens; the reader that starts. */
	private static DushuYueduActivity reader() throws Exception {
		// Login has to come first, because a logged-out 立即阅读 starts LoginUserActivity instead of
		// the buy dialog.
		Jobs.login();
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.liji_yuedu_btn);
		// The latest dialog is the buy dialog this click just opened; submit_buy buys the book and
		// starts the reader.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.submit_buy);
		// The reader's intent is taken from the detail page's record of started activities and
		// opened for real, so callers get a live reader on chapter 3011, page 0.
		return Jobs.open(DushuYueduActivity.class, shadowOf(a).getNextStartedActivity());
	}

	/** The reader on a chapter of book 302 (高效办公手册, not bought) as getBookContent would give it. */
	private static DushuYueduActivity reader(String content, String nextid) {
		// Only the fields used for display and chapter lookups come from JSON. content and nextid
		// are set after parsing, so each test chooses the chapter's text and what follows it.
		DushuItemActivity.BookContent c = new Gson().fromJson("{\"kc_id\":\"302\",\"kc_title\":\"高效办公手册\",\"zhang_id\":\"3021\","
				+ "\"title_2\":\"整理桌面\",\"proid\":\"\"}", DushuItemActivity.BookContent.class);
		c.content = content;
		c.nextid = nextid;
		Bundle b = new Bundle();
		b.putSerializable("book_content", c);
		// url carries the chapter id, the same way the detail page puts it into the reader intent.
		b.putString("url", "3021");
		return Jobs.open(DushuYueduActivity.class, new Intent(RuntimeEnvironment.getApplication(), DushuYueduActivity.class).putExtras(b));
	}

	/** A tap on the left or right side of the page (a tap on the menu first hides it). */
	private static void turn(DushuYueduActivity r, boolean next) {
		View menu = r.findViewById(R.id.fl_header);
		// The touch below goes straight to the page view, so the menu is dismissed only when it is
		// up, and a second call with the menu hidden skips this.
		if (menu.getVisibility() == View.VISIBLE) {
			menu.performClick();
		}
		View page = r.findViewById(R.id.dushu_ll);
		// Ten pixels in from the right edge means next and ten from the left means previous; for
		// example, on a page 480 wide, next taps at x=470. y=200 is just a point well inside the
		// page.
		float x = next ? page.getWidth() - 10 : 10;
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		// Down and up share one down time and one position 50 ms apart, so the pair reads as a
		// short tap rather than a drag.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
		Jobs.settle();
	}

	private static String page(DushuYueduActivity r) {
		// The current page is a list of lines, so toString gives them bracketed and
		// comma-separated, e.g. [桌面分三区。, 文件定期归档。]. The tests' startsWith and endsWith checks rely
		// on that form.
		return r.getBookpage().getCurPage().toString();
	}

	/** The colour of the page's margin as the page view draws it. */
	private static int pixel(DushuYueduActivity r) {
		View w = r.getPageWidget();
		// Drawing needs a measured view, so this only works once the reader has been laid out; the
		// NATIVE graphics mode is what makes the pixels real.
		Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(b));
		// Point (2,2) lies in the top-left corner, so background changes show there without any
		// text getting in the way.
		return b.getPixel(2, 2);
	}

	private static View popup() {
		// The settings and font controls live in a PopupWindow rather than a dialog, so they are
		// found as the application's latest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String texts(View v) {
		// The view tree's texts come back in order and print comma-separated. That is why
		// assertions look for runs such as 猜你喜欢, 高效办公手册, 家常饮食与健康.
		return Jobs.texts(v).toString();
	}

	/** A call to the course server as the logged-in user: a read-back, or a note added as the notes screen adds it. */
	private static String server(String action) throws Exception {
		// Acode is derived from the current user, so this only works after Jobs.login. Each action
		// string already carries its own parameters, URL-encoded where needed.
		return Jobs.get("Action=" + action + "&Acode=" + CommonUtil.getUserAcode(UserInfoUtil.getUser()) + "&uid=" + Jobs.USER);
	}

	@Test
	public void detailShowsBookSimilarBooksCommentsAndKeepsRecentRow() throws Exception {
		DushuItemActivity a = detail();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("会计学原理, 60积分, 上传：王老师, 点击：130"));
		assertTrue(shown, shown.contains("会计证考试的经典读本。"));
		assertTrue(shown, shown.contains("猜你喜欢, 高效办公手册, 家常饮食与健康"));
		assertTrue(shown, shown.contains("评论(0)"));
		// Merely opening the detail page writes this row, keyed by the book id as a string. It
		// holds kc_type 2, the same type the notes screen is opened with below, and dianji is the
		// hot count 130 set in detail().
		DbVideo row = DbUtils.create(a).findById(DbVideo.class, "301");
		assertEquals("会计学原理", row.title);
		assertEquals(2, row.kc_type);
		assertEquals("130", row.dianji);
	}

	@Test
	public void fullTableOfContents() {
		DushuItemActivity a = detail();
		// pinglun_more on this page leads to the full catalogue screen, DushuMluActivity.
		click(a.getWindow().getDecorView(), R.id.pinglun_more);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DushuMluActivity.class.getName(), next.getComponent().getClassName());
		String shown = texts(Jobs.open(DushuMluActivity.class, next).getWindow().getDecorView());
		// Under the book title, each of the three chapters is followed by its one section title.
		assertTrue(shown, shown.contains("会计学原理, 第一章 总论, 会计的含义, 第二章 会计要素, 六大要素, 第三章 复式记账, 借贷记账法"));
	}

	@Test
	public void readNotBoughtOpensBuyDialogShowsNothingThenReadsAfterBuying() throws Exception {
		Jobs.login();
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.liji_yuedu_btn);
		Dialog buy = ShadowDialog.getLatestDialog();
		assertTrue(buy.isShowing());
		// The dialog sets the price of 60 against the user's 100 学币 and 300 积分.
		assertTrue(texts(buy.getWindow().getDecorView()).contains("课程价格：, 60, 我的学币：, 100, 我的积分：, 300"));
		// Nothing starts until the purchase goes through.
		assertNull(shadowOf(a).getNextStartedActivity());

		click(buy.getWindow().getDecorView(), R.id.submit_buy);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("3011", next.getStringExtra("url"));
		DushuYueduActivity r = Jobs.open(DushuYueduActivity.class, next);
		assertTrue(texts(r.getWindow().getDecorView()).contains("会计学原理"));
		assertTrue(page(r), page(r).startsWith("[会计是以货币为主要计量单位"));
		// Read back through the server: 300 积分 minus the price of 60 leaves 240, showing the price
		// was paid in points.
		assertTrue(server("BuyCourse&cid=301&buy=").contains("\"jifen\":\"240\""));
	}

	@Test
	public void loggedOutReadGoesToLoginAndResumesOnItsResult() {
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.liji_yuedu_btn);
		// A logged-out read starts login for a result, so the detail page can carry on when login
		// returns.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginUserActivity.class.getName(), login.intent.getComponent().getClassName());

		LoginUserActivity l = Jobs.open(LoginUserActivity.class, login.intent);
		((EditText) l.findViewById(R.id.username)).setText(Jobs.USER);
		((EditText) l.findViewById(R.id.password)).setText(Jobs.PASSWORD);
		click(l.getWindow().getDecorView(), R.id.login_btn);
		// Robolectric does not deliver results on its own, so the login activity's result code is
		// handed back to the detail page by hand; the page then opens the buy dialog.
		shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		Jobs.settle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认购买"));
	}

	@Test
	public void pagesThroughAndMovesBetweenChaptersRemembered() throws Exception {
		DushuYueduActivity r = reader();
		assertEquals(0, r.getPage_i());
		// Chapter 3011's text fills two pages at the default size, so the page indexes are 0 and
		// 1.
		assertEquals(2, r.getPageTatol());
		turn(r, true);
		assertEquals(1, r.getPage_i());
		assertTrue(page(r), page(r).contains("遵守职业道德"));
		// A turn past the last page loads the next chapter, 3012, and stores its id under
		// 301_zhangjie_id, which is how a later read resumes there.
		turn(r, true);
		assertTrue(page(r), page(r).startsWith("[会计要素包括资产"));
		assertEquals("3012", SharedPreferencesUtils.getString(MyApplication.getInstance(), "301_zhangjie_id"));

		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.liji_yuedu_btn);
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("3012", again.getStringExtra("url"));
		// Resuming restores the chapter but starts again at page 0, not at the page left.
		assertEquals("0", again.getStringExtra("pageNum"));
		r = Jobs.open(DushuYueduActivity.class, again);
		assertTrue(page(r), page(r).startsWith("[会计要素包括资产"));
		// A turn back from page 0 loads the previous chapter and lands on its last page, index 1.
		turn(r, false);
		assertEquals(1, r.getPage_i());
		assertTrue(page(r), page(r).contains("遵守职业道德"));
		turn(r, false);
		assertEquals(0, r.getPage_i());
		// Before the first page of the first chapter there is nothing to load, so only a toast
		// appears.
		turn(r, false);
		assertEquals("当前是第一页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readerSettings() throws Exception {
		DushuYueduActivity r = reader();
		// The overlay is shown on a first reading; once clicked away it stays hidden, as the
		// reopened reader below confirms.
		View overlay = r.findViewById(R.id.first_run_back_ll);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		click(r.getWindow().getDecorView(), R.id.dushu_zihao_ll);
		View set = popup();
		SeekBar light = (SeekBar) set.findViewById(R.id.set_progress);
		// Brightness starts at 50. Moving the bar to 80 sets the window brightness to 80/100 = 0.8
		// and stores 80 under light.
		assertEquals(50, light.getProgress());
		light.setProgress(80);
		assertEquals(0.8f, r.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(80, SharedPreferencesUtils.getInt(r, "light"));
		// The length of the first line in characters: a larger font fits fewer characters on a
		// line.
		int width = r.getBookpage().getCurPage().get(0).length();
		click(set, R.id.tv_size_add);
		assertTrue(page(r), r.getBookpage().getCurPage().get(0).length() < width);
		int day = pixel(r);
		// ll_fresh changes the page background, which shows up as a different corner pixel.
		click(set, R.id.ll_fresh);
		assertNotEquals(day, pixel(r));

		// The night toggle's label reads 白天 while night is on and 夜间 when it is off; switching
		// back gives exactly the day pixel again.
		click(r.getWindow().getDecorView(), R.id.dushu_yejian_ll);
		assertTrue(texts(r.getWindow().getDecorView()).contains("白天"));
		int night = pixel(r);
		click(r.getWindow().getDecorView(), R.id.dushu_yejian_ll);
		assertTrue(texts(r.getWindow().getDecorView()).contains("夜间"));
		assertEquals(day, pixel(r));
		assertNotEquals(day, night);

		// The same intent opens a new reader, showing that the overlay state and the brightness
		// outlive the first instance.
		DushuYueduActivity again = Jobs.open(DushuYueduActivity.class, r.getIntent());
		assertEquals(View.GONE, again.findViewById(R.id.first_run_back_ll).getVisibility());
		assertEquals(0.8f, again.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void lastParagraphWithoutNewlineShows() {
		// The text ends without a newline, yet its last paragraph still comes out as its own line.
		assertEquals("[桌面分三区。, 文件定期归档。]", page(reader("桌面分三区。\n文件定期归档。", "")));
	}

	/** A chapter of a book not bought (errorCode -4 from getBookContent) is refused, not read: paging on, a jump, a note. */
	@Test
	public void chaptersNotBoughtAreRefused() throws Exception {
		Jobs.login();
		DushuYueduActivity r = reader("桌面分三区。\n", "3022");
		// nextid 3022 makes a turn past the single page ask the server for that chapter. The
		// refusal shows the generic network toast and leaves the page unchanged.
		turn(r, true);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[桌面分三区。]", page(r));
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		((ListView) r.getItemPop().getContentView().findViewById(R.id.list)).getChildAt(2).findViewById(R.id.zhangjie_rl).performClick();
		Jobs.settle();
		assertEquals("跳转失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r).getNextStartedActivity());

		// The note is added on the server directly, so the notes screen lists an entry whose
		// chapter cannot be opened.
		server("addNotes&kc_id=302&aid=3021&page_i=0&note=%E5%88%86%E5%8C%BA");
		MyNotesActivity n = Jobs.open(MyNotesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyNotesActivity.class).putExtra("kc_id", "302").putExtra("kc_type", 2));
		click(((ListView) n.findViewById(R.id.list)).getChildAt(0), R.id.enter_course_ll);
		assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(n).getNextStartedActivity());
	}

	/** 字号 A- (the font set ends, its loading dialog goes). */
	private static void smaller(DushuYueduActivity r) {
		click(r.getWindow().getDecorView(), R.id.dushu_zihao_ll);
		click(popup(), R.id.tv_size_subtruct);
		// Because click settles, the font change has finished slicing the pages; otherwise the
		// latest dialog would still be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A smaller font on the first page keeps it; on the last page or the one before (fewer pages now) the last page shows. */
	@Test
	public void smallerFontKeepsThePageOrTheLastPage() {
		StringBuilder text = new StringBuilder();
		// Sixty numbered lines, 10 to 69, span several pages, and the number 69 marks the very
		// last line.
		for (int k = 10; k < 70; k++) {
			text.append(k).append("账簿要按规定的格式和要求登记清楚不得涂改\n");
		}
		DushuYueduActivity r = reader(text.toString(), "");
		int pages = r.getPageTatol();
		smaller(r);
		assertEquals(0, r.getPage_i());
		// The smaller font must cut at least two pages, e.g. 7 becoming 5, so that a reader left
		// on the second-to-last page would be past the end.
		assertTrue(r.getPageTatol() + " of " + pages, r.getPageTatol() < pages - 1);
		for (int before = 1; before <= 2; before++) {
			r = reader(text.toString(), "");
			while (r.getPage_i() < pages - before) {
				turn(r, true);
			}
			smaller(r);
			assertEquals(r.getPageTatol() - 1, r.getPage_i());
			assertTrue(page(r), page(r).endsWith("69账簿要按规定的格式和要求登记清楚不得涂改]"));
		}
	}

	@Test
	public void bookmarkAndDuplicateRefused() throws Exception {
		DushuYueduActivity r = reader();
		// right_icon bookmarks the current chapter and page; a second tap on the same place is
		// refused.
		click(r.getWindow().getDecorView(), R.id.right_icon);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		click(r.getWindow().getDecorView(), R.id.right_icon);
		assertEquals("您已经加入过书签了", ShadowToast.getTextOfLatestToast());
		String marks = server("getBookmarkList&kc_id=301");
		assertTrue(marks, marks.contains("\"aid\":\"3011\""));
		// indexOf equal to lastIndexOf means exactly one aid in the list, so the duplicate was not
		// stored.
		assertEquals(marks, marks.indexOf("\"aid\""), marks.lastIndexOf("\"aid\""));
	}

	@Test
	public void bookmarkAndCatalogueFollowTheChapterPagedInto() throws Exception {
		DushuYueduActivity r = reader();
		click(r.getWindow().getDecorView(), R.id.right_icon);
		turn(r, true);
		// Two turns from page 0 of 3011 cross into 3012 at page 0, so this bookmark carries aid
		// 3012.
		turn(r, true);
		assertEquals(0, r.getPage_i());
		click(r.getWindow().getDecorView(), R.id.right_icon);
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server("getBookmarkList&kc_id=301").contains("\"aid\":\"3012\""));
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		ListView list = (ListView) r.getItemPop().getContentView().findViewById(R.id.list);
		// Row 1 is now the chapter being read and is refused; row 0 then starts the reader on
		// 3011.
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
		assertEquals("当前已经在该章，无法跳转", ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.zhangjie_rl).performClick();
		Jobs.settle();
		assertEquals("3011", shadowOf(r).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void bookmarkListAndJump() throws Exception {
		DushuYueduActivity r = reader();
		turn(r, true);
		// The bookmark is taken on page index 1 of 3011, and the reader then moves on to 3012
		// before the list opens.
		click(r.getWindow().getDecorView(), R.id.right_icon);
		turn(r, true);
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		View pop = r.getItemPop().getContentView();
		click(pop, R.id.shuqian_btn);
		// The row shows the section title and a one-based page number, so index 1 reads 转到第2页.
		assertTrue(texts(pop), texts(pop).contains("会计的含义") && texts(pop).contains("转到第2页"));
		click(pop, R.id.dushu_shuqian_item_ll);
		Intent jump = shadowOf(r).getNextStartedActivity();
		assertEquals("3011", jump.getStringExtra("url"));
		DushuYueduActivity at = Jobs.open(DushuYueduActivity.class, jump);
		// Opened from the bookmark, the reader goes straight to page index 1 of 3011.
		assertEquals(1, at.getPage_i());
		assertTrue(page(at), page(at).contains("遵守职业道德"));
	}

	@Test
	public void catalogueInReaderAndJump() throws Exception {
		DushuYueduActivity r = reader();
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		View pop = r.getItemPop().getContentView();
		// 共3章 counts book 301's chapters. Row 0 is the chapter already open; row 2 starts chapter
		// 3013.
		assertTrue(texts(pop), texts(pop).contains("共3章"));
		ListView list = (ListView) pop.findViewById(R.id.list);
		list.getChildAt(0).findViewById(R.id.zhangjie_rl).performClick();
		assertEquals("当前已经在该章，无法跳转", ShadowToast.getTextOfLatestToast());
		list.getChildAt(2).findViewById(R.id.zhangjie_rl).performClick();
		Jobs.settle();
		Intent jump = shadowOf(r).getNextStartedActivity();
		assertEquals("3013", jump.getStringExtra("url"));
		DushuYueduActivity at = Jobs.open(DushuYueduActivity.class, jump);
		assertTrue(page(at), page(at).startsWith("[借贷记账法以"));
	}

	private static List<TableDownload> cached(Activity a) throws Exception {
		// These are the download rows stored on the device for book 301; kc_id is compared as a
		// string.
		return DbUtils.create(a).findAll(Selector.from(TableDownload.class).where("kc_id", "=", "301"));
	}

	@Test
	public void cacheChaptersFromDetail() throws Exception {
		Jobs.login();
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.xia_zai_huancun);
		// Caching an unbought book goes through the same buy dialog, and after buying the cache
		// screen starts with kc_id 301 as a string.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.submit_buy);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("301", next.getStringExtra("kc_id"));
		click(a.getWindow().getDecorView(), R.id.xia_zai_huancun); // again: the catalogue is there, the text is not
		assertEquals(DushuHuancunActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		DushuHuancunActivity h = Jobs.open(DushuHuancunActivity.class, next);
		// Select all picks the three chapters, and the size text starts the downloads. Each stored
		// row's url holds the chapter text itself, with type 2.
		click(h.getWindow().getDecorView(), R.id.xiazai_quan_xuan);
		assertTrue(texts(h.getWindow().getDecorView()).contains("下载(3)"));
		click(h.getWindow().getDecorView(), R.id.xiazai_size_tv);
		assertEquals("正在下载..", ShadowToast.getTextOfLatestToast());
		List<TableDownload> rows = cached(h);
		assertEquals(3, rows.size());
		assertTrue(rows.get(0).getUrl().startsWith("会计是以货币"));
		assertEquals(2, rows.get(0).getType());

		// The note on 3012 is added and the notes screen opened while the server is still up, so
		// the list is loaded before the stop.
		server("addNotes&kc_id=301&aid=3012&page_i=0&note=%E8%A6%81%E7%B4%A0");
		MyNotesActivity n = Jobs.open(MyNotesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyNotesActivity.class).putExtra("kc_id", "301").putExtra("kc_type", 2));
		server.stop(); // cached chapters read without it
		// With the server down, reading comes from the cached chapters: first 3011, then paging
		// into 3012.
		click(a.getWindow().getDecorView(), R.id.liji_yuedu_btn);
		DushuYueduActivity r = Jobs.open(DushuYueduActivity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(page(r), page(r).startsWith("[会计是以货币"));
		turn(r, true);
		turn(r, true);
		assertTrue(page(r), page(r).startsWith("[会计要素包括资产"));
		// The note's row opens the reader on 3012 from the cache as well.
		click(((ListView) n.findViewById(R.id.list)).getChildAt(0), R.id.enter_course_ll); // the note's chapter
		r = Jobs.open(DushuYueduActivity.class, shadowOf(n).getNextStartedActivity());
		assertTrue(page(r), page(r).startsWith("[会计要素包括资产"));
	}

	/** Chapter 2 chosen and 下载 tapped on a catalogue: the download fails and the chapter can be chosen again. */
	private static void downloadFails(View catalogue) {
		ListView list = (ListView) catalogue.findViewById(R.id.list);
		// After the failed download the chapter is no longer chosen, so the next tap chooses it
		// again (下载(1)). The last tap clears it, so a repeated call starts with nothing chosen.
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
		click(catalogue, R.id.xiazai_size_tv);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
		assertTrue(texts(catalogue), texts(catalogue).contains("下载(1)"));
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
	}

	/** The reader's 下载 toggle before its catalogue has come does nothing; failed downloads (not bought, no network) stay choosable. */
	@Test
	public void failedChapterDownloadsCanBeChosenAgain() throws Exception {
		DushuYueduActivity r = reader();
		r.findViewById(R.id.dushu_mulu_ll).performClick();
		View pop = r.getItemPop().getContentView();
		pop.findViewById(R.id.xiazai_tv).performClick(); // before the catalogue has come
		Jobs.settle();
		// Once settled, the catalogue has arrived, and this tap turns on chapter selection.
		click(pop, R.id.xiazai_tv);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DushuHuancunActivity.class).putExtra("kc_id", "302");
		View cache = Jobs.open(DushuHuancunActivity.class, i).getWindow().getDecorView();
		// Each catalogue goes through the failure twice: online for a book not bought, then
		// offline after the server stops.
		downloadFails(cache); // 302 not bought
		server.stop();
		downloadFails(cache);
		downloadFails(pop);
	}

	@Test
	public void cachingNeedsLoginAndMarksChaptersQueued() throws Exception {
		DushuItemActivity guest = detail();
		click(guest.getWindow().getDecorView(), R.id.xia_zai_huancun);
		// A guest is sent to login both from the detail page and from a chapter tap on the cache
		// screen.
		assertEquals(LoginUserActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DushuHuancunActivity.class).putExtra("kc_id", "301");
		DushuHuancunActivity out = Jobs.open(DushuHuancunActivity.class, i);
		ListView list = (ListView) out.findViewById(R.id.list);
		list.getChildAt(0).findViewById(R.id.zhangjie_rl).performClick();
		assertEquals(LoginUserActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		DushuYueduActivity r = reader();
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		View pop = r.getItemPop().getContentView();
		click(pop, R.id.xiazai_tv);
		list = (ListView) pop.findViewById(R.id.list);
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
		assertTrue(texts(pop).contains("下载(1)"));
		click(pop, R.id.xiazai_size_tv);
		// One chosen chapter gives one stored row, titled with the chapter's section name.
		assertEquals(1, cached(r).size());
		assertEquals("六大要素", cached(r).get(0).getTitle());

		DushuHuancunActivity h = Jobs.open(DushuHuancunActivity.class, i);
		list = (ListView) h.findViewById(R.id.list);
		// A new cache screen reads the stored row back. Row 1 is refused as already queued, and
		// select all then picks only the other two of three, 下载(2).
		list.getChildAt(1).findViewById(R.id.zhangjie_rl).performClick();
		assertEquals("已在下载队列", ShadowToast.getTextOfLatestToast());
		click(h.getWindow().getDecorView(), R.id.xiazai_quan_xuan);
		assertTrue(texts(h.getWindow().getDecorView()).contains("下载(2)"));
	}

	@Test
	public void notesWhileReading() throws Exception {
		DushuYueduActivity r = reader();
		click(r.getWindow().getDecorView(), R.id.dushu_shezhi_ll);
		click(popup(), R.id.biji_rl);
		// The notes editor is opened for real from the intent the reader started out of the
		// settings popup.
		AddNotesActivity n = Jobs.open(AddNotesActivity.class, shadowOf(r).getNextStartedActivity());
		((EditText) n.findViewById(R.id.content_ed)).setText("资产=负债+所有者权益");
		click(n.getWindow().getDecorView(), R.id.sub_tv);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// After a page turn the list still shows the note, under the section title of the page it
		// was written on.
		turn(r, true);
		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		View pop = r.getItemPop().getContentView();
		click(pop, R.id.biji_btn);
		assertTrue(texts(pop), texts(pop).contains("会计的含义"));
		assertTrue(texts(pop), texts(pop).contains("资产=负债+所有者权益"));

		click(pop, R.id.update_biji_btn);
		Intent change = shadowOf(r).getNextStartedActivity();
		AddNotesActivity edit = Jobs.open(AddNotesActivity.class, change);
		assertTrue(texts(edit.getWindow().getDecorView()).contains("更改笔记"));
		((EditText) edit.findViewById(R.id.content_ed)).setText("会计恒等式");
		click(edit.getWindow().getDecorView(), R.id.sub_tv);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		// The edit result is handed back by hand so the reader reloads its notes list.
		shadowOf(r).receiveResult(change, shadowOf(edit).getResultCode(), null);
		Jobs.settle();
		assertTrue(texts(pop), texts(pop).contains("会计恒等式"));

		click(pop, R.id.biji_time);
		// Tapping the note's time jumps to the page it was written on, index 0.
		assertEquals("0", shadowOf(r).getNextStartedActivity().getStringExtra("pageNum"));

		click(r.getWindow().getDecorView(), R.id.dushu_mulu_ll);
		pop = r.getItemPop().getContentView();
		click(pop, R.id.biji_btn);
		click(pop, R.id.delete_biji_btn);
		// Deleting asks for confirmation. After ok the server's list is empty, and the empty-state
		// view shows.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ok);
		assertTrue(server("getNoteLists&kc_id=301").contains("\"noteslist\":[]"));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.no_shuqian_ll).getVisibility());
	}

	@Test
	public void askQuestionFromReader() throws Exception {
		DushuYueduActivity r = reader();
		click(r.getWindow().getDecorView(), R.id.dushu_shezhi_ll);
		click(popup(), R.id.dayi_rl);
		// Asking a question starts AddDYActivity for a result, with the book id passed as a
		// string.
		Intent ask = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(AddDYActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("301", ask.getStringExtra("kc_id"));
	}

	@Test
	public void bookComments() throws Exception {
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.pl_tab);
		((EditText) a.findViewById(R.id.pinglun_et)).setText("讲得清楚");
		click(a.getWindow().getDecorView(), R.id.pinglun_btn);
		// A logged-out comment is refused with a toast; a fresh detail page after login accepts
		// one.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		Jobs.login();
		a = detail();
		click(a.getWindow().getDecorView(), R.id.pl_tab);
		((EditText) a.findViewById(R.id.pinglun_et)).setText("借&贷 讲得清楚");
		click(a.getWindow().getDecorView(), R.id.pinglun_btn);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("评论(1)"));
		assertTrue(shown, shown.contains("学员, 今天, 借&贷 讲得清楚"));

		DushuYueduActivity r = reader();
		// The reader's comment icon reopens the detail page with action pl_action, and the page
		// opened from it shows the comment.
		click(r.getWindow().getDecorView(), R.id.right_pinglun_iv);
		Intent pl = shadowOf(r).getNextStartedActivity();
		assertEquals("pl_action", pl.getAction());
		shown = texts(Jobs.open(DushuItemActivity.class, pl).getWindow().getDecorView());
		assertTrue(shown, shown.contains("讲得清楚"));
	}

	@Test
	public void addToFavourites() throws Exception {
		Jobs.login();
		DushuItemActivity a = detail();
		click(a.getWindow().getDecorView(), R.id.jiaru_shoucang);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourites list for type 2 now holds 301, written as a number rather than a string.
		assertTrue(server("GetFavorite&types=2&page=1").contains("\"kc_id\":301"));
	}
}
