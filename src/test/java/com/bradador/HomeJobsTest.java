/*
 * Drives MainActivity and the course screens under Robolectric against a CourseServer started
 * afresh before every test, and checks what they show: visible texts, started intents and toasts.
 * Screens are built through main() or Jobs.open, and driven through click, itemClick and pull,
 * which all end with Jobs.settle so that server answers and posted work reach the views before any
 * assertion. Failure cases stop the server, or route requests to a fixed answer with Jobs.answer,
 * then recover with Jobs.start. Some cases edit the server's seed by reflection before the first
 * screen is built, because screens load on creation.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.SelectCourseType;
import com.bradador.bean.ZtBean;
import com.bradador.utils.CommonUtil;
import courseserver.CourseServer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the four tabs, the home page, topics, the recommended list, the catalogue and recently viewed. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * The server from Jobs.start. Tests stop it to make loads fail, and read or change its seed
	 * through Jobs.field.
	 */
	private CourseServer server;

	@Before
	public void setUp() {
		// Jobs.start also clears the app's static singletons, so every test begins logged out and
		// sees only the seeded data.
		server = Jobs.start();
	}

	// ---- the start and the four tabs; the login gate on 我的课程 / 我的 ----
	@Test
	public void tabsAskForLoginAndComeBack() throws Exception {
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		assertShows(main, "职业资格", "会计证");

		click(main, R.id.rb_my_courses);
		// While logged out, the 我的课程 tab does not switch: it starts the login screen instead.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginUserActivity.class.getName(), login.getComponent().getClassName());
		// cancelled: the 选课 tab comes back
		LoginUserActivity cancel = Robolectric.buildActivity(LoginUserActivity.class, login).setup().get();
		cancel.findViewById(R.id.back_ll).performClick();
		// Robolectric does not pass results between activities on its own, so the login screen's
		// result code is handed to main by hand. After a cancel the 选课 tab must be checked again.
		shadowOf(main).receiveResult(login, shadowOf(cancel).getResultCode(), null);
		Jobs.settle();
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_select_courses)).isChecked());

		click(main, R.id.rb_my_center);
		login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginUserActivity.class.getName(), login.getComponent().getClassName());
		LoginUserActivity ok = Robolectric.buildActivity(LoginUserActivity.class, login).setup().get();
		((EditText) ok.findViewById(R.id.username)).setText(Jobs.USER);
		((EditText) ok.findViewById(R.id.password)).setText(Jobs.PASSWORD);
		ok.findViewById(R.id.login_btn).performClick();
		// The login answer comes back off the main thread, so settle runs before the result code
		// is read.
		Jobs.settle();
		assertEquals(LoginUserActivity.LOGIN_SUCCESS, shadowOf(ok).getResultCode());
		shadowOf(main).receiveResult(login, LoginUserActivity.LOGIN_SUCCESS, null);
		Jobs.settle();

		click(main, R.id.rb_my_courses);
		// Once logged in, the tab switches in place and starts no activity, so the next started
		// intent is null.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		assertShows(main, "学员", "最近学习");
		click(main, R.id.rb_my_center);
		assertShows(main, "学员", "300");
		click(main, R.id.rb_main);
		assertShows(main, "百分课", "会计基础精讲");
	}

	// ---- banner, 百分课 grid, recommended courses; an item opens the video screen ----
	@Test
	public void homePageShowsSlidesGridAndRecommended() {
		MainActivity main = main();
		// The banner container's first child is the slide pager. Two seeded slides give two pages
		// and two dots.
		ViewGroup roll = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		assertEquals(2, ((android.support.v4.view.ViewPager) roll).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.dots_ll)).getChildCount());
		View home = main.findViewById(R.id.gv_baifenke);
		assertShows(home, "会计基础精讲", "Excel 函数实战", "摄影构图入门");
		assertShows(main.findViewById(R.id.ll_tuijianke), "Excel 函数实战", "VLOOKUP、SUMIF、数据透视表，一次学会常用函数。", "3课时");

		// Position 2 of the grid is its third course. Its id reaches the video screen as the
		// string extra "103".
		itemClick((AdapterView<?>) home, 2);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("103", video.getStringExtra("kc_id"));
		((ViewGroup) main.findViewById(R.id.ll_tuijianke)).getChildAt(0).findViewById(R.id.tj_item_ll).performClick();
		video = shadowOf(main).getNextStartedActivity();
		assertEquals("102", video.getStringExtra("kc_id"));
		assertEquals("Excel 函数实战", video.getStringExtra("title"));
	}

	// ---- a topic banner opens the topic, a web banner the web screen (with the user's acode) ----
	@Test
	public void bannerTapOpensTopicOrWebPage() throws Exception {
		// The web slide's link carries the user's acode and uid, so a user is saved before main is
		// built.
		Jobs.login();
		MainActivity main = main();
		ViewGroup roll = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		roll.getChildAt(0).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeKZQSActivity.class.getName(), topic.getComponent().getClassName());
		HomeKZQSActivity zt = Jobs.open(HomeKZQSActivity.class, topic);
		assertShows(zt, "考证专题", "会计基础精讲", "Excel 函数实战");

		roll.getChildAt(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		// The expected acode is rebuilt here: the lowercase MD5 of the user name followed by a
		// fixed suffix.
		String url = "http://www.courses.example/wm/act.html?acode="
				+ CommonUtil.md5(Jobs.USER + "Zc8800").toLowerCase() + "&uid=" + Jobs.USER;
		assertEquals(url, web.getStringExtra("url"));
		WebActivity page = Jobs.open(WebActivity.class, web);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		page.findViewById(R.id.back_ll).performClick();
		// back_ll on the web screen finishes it.
		assertTrue(page.isFinishing());
	}

	// ---- topic categories (GetZT, refresh, load more) and a topic's course list ----
	@Test
	public void topicTileListsTopicsAndTheirCourses() {
		MainActivity main = main();
		main.findViewById(R.id.tv_home_kzdr).performClick();
		Intent kzdr = shadowOf(main).getNextStartedActivity();
		// The 考证达人 tile starts the topic list with type 1.
		assertEquals(1, kzdr.getIntExtra("type", 0));
		HomeKzdrActivity topics = Jobs.open(HomeKzdrActivity.class, kzdr);
		assertShows(topics, "考证达人");
		AdapterView<?> list = (AdapterView<?>) topics.findViewById(R.id.xListView);
		// The XListView adapter wraps the rows with a header and a footer, so count minus 2 is the
		// number of topics. The seed has one topic of type 1.
		assertEquals(1, list.getAdapter().getCount() - 2); // header and footer
		assertFalse(Jobs.texts(list).contains("查看更多")); // one page: no load-more footer
		// The pull drags from y 10 to y 450. The refresh must leave the row count as it was.
		pull(list);
		assertEquals(1, list.getAdapter().getCount() - 2);
		// the refresh ended: the header shows its time and is back to its pull hint
		assertTrue(((TextView) list.findViewById(R.id.xlistview_header_time)).getText().toString().matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertShows(list, "下拉刷新");
		// firstChild skips rows that lack iv_home_kzqs_item, such as the list header.
		firstChild(list, R.id.iv_home_kzqs_item).performClick();
		Intent show = shadowOf(topics).getNextStartedActivity();
		assertEquals("1", ((ZtBean.ZtItem) show.getSerializableExtra("item_click_zt")).ztid);
		HomeKZQSActivity zt = Jobs.open(HomeKZQSActivity.class, show);
		assertShows(zt, "考证专题", "会计基础精讲", "100积分", "3课时");
		// Positions count the topic's header row, so position 2 is the second course, Excel 函数实战
		// with id 102.
		itemClick((AdapterView<?>) zt.findViewById(R.id.lv_listview), 2);
		Intent video = shadowOf(zt).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("102", video.getStringExtra("kc_id"));
		// the course goes with it, for the recently viewed list
		assertEquals("Excel 函数实战", ((CourseListBean.CourseItem) video.getSerializableExtra("video_item")).title);
	}

	// ---- the recommended list ----
	@Test
	public void recommendedListPagesAndOpensCourse() {
		MainActivity main = main();
		main.findViewById(R.id.tuijian_course_rl).performClick();
		TuijianListActivity tj = Jobs.open(TuijianListActivity.class, shadowOf(main).getNextStartedActivity());
		AdapterView<?> list = (AdapterView<?>) tj.findViewById(R.id.lv_course_detail);
		assertShows(list, "Excel 函数实战", "会计基础精讲", "摄影构图入门", "200积分");
		// Three courses plus header and footer. Position 1 in the next step is the first course
		// after the header, id 102.
		assertEquals(3, list.getAdapter().getCount() - 2);
		itemClick(list, 1);
		Intent video = shadowOf(tj).getNextStartedActivity();
		assertEquals("102", video.getStringExtra("kc_id"));
	}

	// ---- the catalogue tree level by level, the three buttons, the centre popup ----
	@Test
	public void catalogueTreeLevelByLevel() {
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		assertShows(main.findViewById(R.id.lv_courese_center), "职业资格", "语言考试");
		assertShows(main.findViewById(R.id.gv_select_course), "会计证", "教师资格");
		// Row 1 of the left list is 语言考试. The right grid then shows that row's children.
		itemClick((AdapterView<?>) main.findViewById(R.id.lv_courese_center), 1);
		assertShows(main.findViewById(R.id.gv_select_course), "英语四六级");
		main.findViewById(R.id.btn_select_work).performClick();
		Jobs.settle();
		assertShows(main.findViewById(R.id.lv_courese_center), "办公软件", "职场技能");
		assertShows(main.findViewById(R.id.gv_select_course), "Excel", "PPT");
		// btn_select_work swaps both lists to the 工作 branch and marks itself selected.
		assertTrue(main.findViewById(R.id.btn_select_work).isSelected());

		main.findViewById(R.id.btn_select_more).performClick();
		// The popup is read back as the latest one the application's shadow has seen.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_readbook).performClick();
		Jobs.settle();
		assertShows(main.findViewById(R.id.tv_select_course), "读书中心");
		// Picking a centre from the popup retitles the screen and puts the lists back on the 考试
		// branch. Grid item 0 is therefore 会计证 again.
		assertTrue(main.findViewById(R.id.btn_select_exam).isSelected());
		itemClick((AdapterView<?>) main.findViewById(R.id.gv_select_course), 0);
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ListDushuActivity.class.getName(), list.getComponent().getClassName());
		// The reading centre's list screen is ListDushuActivity, started with type 2.
		assertEquals(2, list.getIntExtra("type", -1));
		assertEquals("会计证", ((SelectCourseType.CourseCatogry) list.getSerializableExtra("current_item")).name);
	}

	// ---- a category's course list of each kind; an item opens the kind's detail screen ----
	@Test
	public void categoryListOfEachKindOpensDetail() {
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		// An entry of 0 means the default centre, whose list is the video list; the other entries
		// are popup buttons.
		int[] centres = { 0, R.id.btn_audio, R.id.btn_readbook, R.id.btn_article };
		String[] titles = { "会计基础精讲", "初级会计实务串讲", "会计学原理", "会计考试备考经验谈" };
		Class<?>[] details = { VideoPlayActivity.class, VoiceItemActivity.class, DushuItemActivity.class,
				ArticleItemActivity.class };
		for (int k = 0; k < 4; k++) {
			if (centres[k] != 0) {
				main.findViewById(R.id.btn_select_more).performClick();
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(centres[k]).performClick();
				Jobs.settle();
			}
			itemClick((AdapterView<?>) main.findViewById(R.id.gv_select_course), 0);
			Intent in = shadowOf(main).getNextStartedActivity();
			// The list screen's class differs per centre, so it is resolved by name from the
			// intent.
			Activity list = open(in.getComponent().getClassName(), in);
			// The video list uses lv_course_detail; the audio, reading and article lists share
			// lv_voice_detail.
			AdapterView<?> lv = (AdapterView<?>) list.findViewById(k == 0 ? R.id.lv_course_detail : R.id.lv_voice_detail);
			assertShows(lv, titles[k]);
			// Position 1 is the first course below the list header.
			itemClick(lv, 1);
			Intent detail = shadowOf(list).getNextStartedActivity();
			assertEquals(details[k].getName(), detail.getComponent().getClassName());
			assertEquals(titles[k], ((CourseListBean.CourseItem) detail.getSerializableExtra("video_item")).title);
		}
	}

	// ---- sort orders and the category popup; an empty category shows the no-data view ----
	@Test
	public void sortAndCategoryPopupsReload() {
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		itemClick((AdapterView<?>) main.findViewById(R.id.gv_select_course), 0);
		Intent in = shadowOf(main).getNextStartedActivity();
		ListVideoActivity list = Jobs.open(ListVideoActivity.class, in);
		list.findViewById(R.id.zonghepaiming_rl).performClick();
		// jiage_dijian_tv is one sort option of the popup. Choosing it reloads the list, which
		// must still show the course.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.jiage_dijian_tv).performClick();
		Jobs.settle();
		assertShows(list.findViewById(R.id.lv_course_detail), "会计基础精讲");

		click(list, R.id.zhichang_rl);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> grid = (AdapterView<?>) pop.getContentView().findViewById(R.id.pop_grid);
		assertShows(grid, "会计证", "教师资格");
		// Grid item 1 is 教师资格, which has no courses in the seed. The list hides and the no-data
		// view shows.
		itemClick(grid, 1);
		Jobs.settle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_ll).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.lv_course_detail).getVisibility());
	}

	// ---- rule: a server failure shows the screens' own error views; a tap on the view reloads ----
	@Test
	public void serverFailureShowsErrorViewsAndRetry() {
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		itemClick((AdapterView<?>) main.findViewById(R.id.gv_select_course), 0);
		// The video list's intent is taken while the server is up; the screen itself is opened
		// only after the stop.
		Intent videoList = shadowOf(main).getNextStartedActivity();
		// The recommended list loads its first page before the stop. The failed pull must then
		// toast and keep those rows.
		TuijianListActivity tj = Jobs.open(TuijianListActivity.class, new Intent(main, TuijianListActivity.class));
		server.stop();
		AdapterView<?> tjList = (AdapterView<?>) tj.findViewById(R.id.lv_course_detail);
		pull(tjList);
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		assertShows(tjList, "Excel 函数实战", "会计基础精讲", "摄影构图入门");
		Intent kzdr = new Intent(main, HomeKzdrActivity.class).putExtra("type", 1);
		// A topic list opened with the server down shows its error view.
		assertEquals(View.VISIBLE, Jobs.open(HomeKzdrActivity.class, kzdr).findViewById(R.id.error_data_ll).getVisibility());
		ListVideoActivity list = Jobs.open(ListVideoActivity.class, videoList);
		View error = list.findViewById(R.id.error_data_ll);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertShows(error, "网络不给力，点击重新加载");

		// Jobs.start starts a new server; the test's server field still points at the stopped one.
		// The tap on the error view reloads from the new server.
		Jobs.start();
		error.performClick();
		Jobs.settle();
		assertEquals(View.INVISIBLE, error.getVisibility());
		assertShows(list.findViewById(R.id.lv_course_detail), "会计基础精讲");
	}

	// ---- rule: a topic that fails to load shows its error view, not its empty header row; a tap reloads ----
	@Test
	public void topicFailureShowsErrorViewAndRetry() {
		server.stop();
		// The topic id and type are passed as plain extras, without a ZtItem.
		Intent topic = new Intent(RuntimeEnvironment.getApplication(), HomeKZQSActivity.class).putExtra("type", 1).putExtra("ztid", "1");
		HomeKZQSActivity zt = Jobs.open(HomeKZQSActivity.class, topic);
		View error = zt.findViewById(R.id.error_data_ll);
		assertShows(error, "网络不给力，点击重新加载");

		Jobs.start();
		error.performClick();
		Jobs.settle();
		assertShows(zt, "考证专题", "会计基础精讲");
	}

	// ---- rule: started with the server down, the app shows its error dialog; a later tab tap loads again ----
	@Test
	public void startWithServerDownShowsErrorThenTabsReload() {
		server.stop();
		MainActivity main = main();
		// ShadowDialog hands back the last dialog the app created: its failure dialog for the
		// first loads.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertShows(d.getWindow().getDecorView(), "服务器连接失败,请重试！");
		d.dismiss();
		Jobs.start();
		click(main, R.id.rb_select_courses);
		assertShows(main.findViewById(R.id.gv_select_course), "会计证", "教师资格");
		click(main, R.id.rb_main);
		assertShows(main.findViewById(R.id.gv_baifenke), "会计基础精讲");
	}

	// ---- rule: a web slide's link that has a query keeps it; acode and uid follow with & ----
	@Test
	public void webBannerLinkKeepsItsQuery() throws Exception {
		// Slide 1 is the web slide. Its link is changed before main is built, because slides are
		// loaded on creation.
		Object slide = ((List<?>) Jobs.field(Jobs.field(server, "s"), "slides")).get(1);
		Jobs.setField(slide, "picURL", "http://www.courses.example/wm/act.html?id=7");
		Jobs.login();
		MainActivity main = main();
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.top_news_viewpager)).getChildAt(0)).getChildAt(1).performClick();
		// The link already has a query, so acode is joined with & rather than ?.
		assertEquals("http://www.courses.example/wm/act.html?id=7&acode=" + CommonUtil.md5(Jobs.USER + "Zc8800").toLowerCase()
				+ "&uid=" + Jobs.USER, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	// ---- rule: a catalogue without 考试, or with a category that has no children, lists what it has ----
	@Test
	public void catalogueWithoutExamCategory() throws Exception {
		drop("考试", "健康养生", "兴趣爱好"); // 工作 and 生活 (no children) are left
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_courese_center);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_select_course);
		click(main, R.id.btn_select_work);
		assertShows(list, "办公软件", "职场技能");
		assertShows(grid, "Excel", "PPT");
		click(main, R.id.btn_select_life);
		// 生活 has no children in the seed, so both lists are empty rather than left on 工作's
		// content.
		assertEquals(0, list.getCount());
		assertEquals(0, grid.getCount());
		// another centre, also without 考试
		click(main, R.id.btn_select_more);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_audio).performClick();
		Jobs.settle();
		assertShows(main.findViewById(R.id.tv_select_course), "音频中心");
	}

	@Test
	public void catalogueWithOnlyAnEmptyExamCategory() throws Exception {
		drop("工作", "生活", "职业资格", "语言考试"); // 考试 alone, without children: 工作 and 生活 have nothing to load
		MainActivity main = main();
		click(main, R.id.rb_select_courses);
		click(main, R.id.btn_select_work);
		click(main, R.id.btn_select_life);
		assertEquals(0, ((AdapterView<?>) main.findViewById(R.id.lv_courese_center)).getCount());
		// With no category to load, the grid never gets an adapter at all.
		assertEquals(null, ((AdapterView<?>) main.findViewById(R.id.gv_select_course)).getAdapter());
	}

	// ---- rule: an empty answer to a refresh or a next page fails as the first load's does ----
	@Test
	public void emptyAnswerFailsRefreshAndNextPage() throws Exception {
		Object seed = Jobs.field(server, "s");
		// A page size of 1 gives every list a second page to ask for.
		Jobs.setField(seed, "pageSize", 1);
		Jobs.setField(((List<?>) Jobs.field(seed, "topics")).get(1), "type", 1); // 考证达人: two topics, two pages
		Application app = RuntimeEnvironment.getApplication();
		// An empty CourseCatogry is enough for the list screens to start and load.
		Intent all = new Intent(app, ListArticleActivity.class).putExtra("current_item", new SelectCourseType.CourseCatogry());
		AdapterView<?>[] lists = { (AdapterView<?>) Jobs.open(ListArticleActivity.class, all).findViewById(R.id.lv_voice_detail),
				(AdapterView<?>) Jobs.open(TuijianListActivity.class, new Intent(app, TuijianListActivity.class)).findViewById(R.id.lv_course_detail),
				(AdapterView<?>) Jobs.open(HomeKzdrActivity.class, new Intent(app, HomeKzdrActivity.class).putExtra("type", 1)).findViewById(R.id.xListView),
				(AdapterView<?>) Jobs.open(ListVideoActivity.class, new Intent(app, ListVideoActivity.class).putExtra("current_item", new SelectCourseType.CourseCatogry())).findViewById(R.id.lv_course_detail) };
		// null marks the lists whose rows are not checked after the failures.
		String[] first = { "会计考试备考经验谈", "Excel 函数实战", null, null };
		// The lists above loaded their first pages from the server. From here on every request
		// gets an empty 200 answer at once.
		Jobs.answer("", 0);
		for (int k = 0; k < lists.length; k++) {
			pull(lists[k]);
			assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
			// more does not settle, so the settle after it lets the failed next page report its
			// toast.
			more(lists[k]);
			Jobs.settle();
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			if (first[k] != null) {
				assertShows(lists[k], first[k]);
			}
		}
		// Routes requests back to the course server and stops the fixed-answer server.
		Jobs.back();
	}

	// ---- rule: 查看更多 before the first page has come waits for it ----
	@Test
	public void recommendedMoreBeforeFirstPage() throws Exception {
		// The empty answer comes 1000 ms late, so the first page is still pending when 查看更多 is
		// tapped.
		Jobs.answer("", 1000);
		// Built without Jobs.open so that no settle waits for the first page.
		TuijianListActivity tj = Robolectric.buildActivity(TuijianListActivity.class).setup().get();
		more((AdapterView<?>) tj.findViewById(R.id.lv_course_detail));
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		Jobs.back();
		// Lets the pending request end before the next test starts.
		Jobs.settle();
	}

	// ---- recently viewed courses, written by the detail screens ----
	@Test
	public void recentlyViewedListsOpenedCourses() throws Exception {
		Jobs.login();
		MainActivity main = main();
		itemClick((AdapterView<?>) main.findViewById(R.id.gv_baifenke), 0);
		// Opening the detail screens is what records them as recently viewed.
		Jobs.open(VideoPlayActivity.class, shadowOf(main).getNextStartedActivity());
		Intent article = new Intent(main, ArticleItemActivity.class);
		// The article's kc_id is put as an int, and must come back as the int 402.
		article.putExtra("kc_id", 402);
		article.putExtra("video_item", new CourseListBean.CourseItem(402, "写好一封工作邮件", "", "主题清楚、结论先行。", "0"));
		Jobs.open(ArticleItemActivity.class, article);

		click(main, R.id.rb_my_courses);
		assertShows(main.findViewById(R.id.view_pager), "会计基础精讲");
		// The article tab shows another pager page. listShowing finds the list that holds the
		// title among the pager's children.
		main.findViewById(R.id.collect_wenzhang_tv).performClick();
		Jobs.settle();
		AdapterView<?> articles = listShowing((ViewGroup) main.findViewById(R.id.view_pager), "写好一封工作邮件");
		itemClick(articles, 0);
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleItemActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(402, again.getIntExtra("kc_id", 0));
	}

	// ---- helpers ----
	private static MainActivity main() {
		// setup runs create, start and resume; settle then waits for the first loads.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.settle();
		return main;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(String name, Intent in) {
		try {
			// A missing class means the intent named no activity of the app, so the test fails.
			return Jobs.open((Class<Activity>) Class.forName(name), in);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Jobs.settle();
	}

	private static void itemClick(AdapterView<?> v, int pos) {
		// performItemClick needs the row's child view, whose index is the adapter position minus
		// the first visible position.
		v.performItemClick(v.getChildAt(pos - v.getFirstVisiblePosition()), pos, v.getItemIdAtPosition(pos));
		Jobs.settle();
	}

	/** A pull-down on the list, as a finger drags it. */
	private static void pull(AdapterView<?> v) {
		// A 440-pixel pull from y 10 to y 450, enough to trigger the header's refresh.
		Jobs.drag(v, 10, 150, 300, 450);
	}

	/** The list's footer (查看更多) tapped. */
	private static void more(AdapterView<?> v) {
		// The last adapter position is the footer. It is built anew from the adapter and tapped.
		// There is no settle here, so callers settle.
		v.getAdapter().getView(v.getAdapter().getCount() - 1, null, v).performClick();
	}

	/** Takes these categories out of the stand-in's catalogue. */
	private void drop(String... names) throws Exception {
		// types is the seed's top-level category list. Removing through the iterator edits it in
		// place, before any screen asks for it.
		List<?> types = (List<?>) Jobs.field(Jobs.field(server, "s"), "types");
		for (Iterator<?> i = types.iterator(); i.hasNext();) {
			if (Arrays.asList(names).contains(Jobs.field(i.next(), "name"))) {
				i.remove();
			}
		}
	}

	/** The list, among the pager's pages, that shows this title. */
	private static AdapterView<?> listShowing(ViewGroup pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager page holds a lv_pinglun list; the first one whose visible texts include
			// the title wins.
			View lv = pager.getChildAt(i).findViewById(R.id.lv_pinglun);
			if (Jobs.texts(lv).contains(title)) {
				return (AdapterView<?>) lv;
			}
		}
		throw new AssertionError(title + " not shown");
	}

	private static View firstChild(AdapterView<?> v, int id) {
		for (int i = 0; i < v.getChildCount(); i++) {
			View c = v.getChildAt(i).findViewById(id);
			// Rows without the id, such as the header, give null and are skipped.
			if (c != null) {
				return c;
			}
		}
		throw new AssertionError("no view " + id);
	}

	private static void assertShows(Activity a, String... texts) {
		assertShows(a.getWindow().getDecorView(), texts);
	}

	private static void assertShows(View v, String... texts) {
		// Only texts under visible views count, so a hidden error view's message is not found.
		List<String> shown = Jobs.texts(v);
		for (String t : texts) {
			assertTrue(t + " not in " + shown, shown.contains(t));
		}
	}
}
