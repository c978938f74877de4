/*
 * Exercises the article, question, course request, note and favourite screens through Robolectric,
 * checking what each lists and what it saves and refuses. Each test starts the course server
 * through Jobs in setUp; only tests that need a user call Jobs.login, so the logged-out tests see
 * the login screen instead. Tests chain screens by opening the intent a click started with
 * Jobs.open and, where a screen returns a result, by passing its result code and intent back to
 * the caller with receiveResult. Jobs.answer sets a reply for upcoming requests, and each such
 * test calls Jobs.back() once it has checked the failure. After each click the helpers settle
 * before reading views or toasts.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.dialog.ArticleTypeDialog;
import com.bradador.dialog.ConfirmDialog;
import com.bradador.dialog.DayiDialog;
import com.bradador.utils.CommonUtil;
import com.lidroid.xutils.DbUtils;
import courseserver.CourseServer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Articles, questions, course requests, notes and favourites, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ArticleNotesJobsTest {
	/**
	 * Kept so the comment-paging test can shrink the server's page size through reflection on its
	 * s field.
	 */
	private CourseServer server;

	@Before
	public void setUp() {
		// Only the server is started; login is left to each test so the logged-out paths of
		// favourites and notes can be tested too.
		server = Jobs.start();
	}

	/** Read an article: its HTML, the first comment, related articles and the recent-history row. */
	@Test
	public void readArticle() throws Exception {
		ArticleItemActivity a = article(401, "过来人的三条备考建议（免费）。");
		List<String> t = texts(a);
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("会计考试备考经验谈", "作者:张三", "小李", "很实用，谢谢",
				"写好一封工作邮件", "手机摄影的五个技巧")));
		// The article body is loaded into the WebView as data, so its HTML is read from the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data.contains("先把教材通读一遍"));
		// Reading the article writes a history row keyed by the kc_id as a string, with kind 3 and
		// the summary taken from the intent's video_item.
		DbVideo seen = DbUtils.create(a).findById(DbVideo.class, "401");
		assertEquals(3, seen.kc_type);
		assertEquals("过来人的三条备考建议（免费）。", seen.info);

		// a related article opens in its place and is kept in the history with its own summary
		((ViewGroup) a.findViewById(R.id.xiangguantuijian)).getChildAt(0).findViewById(R.id.article_item_ll).performClick();
		// The related article's intent carries kc_id as an int, the same form the article list
		// uses, so it can be opened again as an article.
		Intent in = next(a);
		assertEquals(402, in.getIntExtra("kc_id", 0));
		ArticleItemActivity b = Jobs.open(ArticleItemActivity.class, in);
		assertTrue(texts(b).contains("作者:李四"));
		// The summary stored for 402 comes from the related entry, since this intent was built by
		// the article screen and not by articleIntent.
		assertEquals("主题清楚、结论先行。", DbUtils.create(b).findById(DbVideo.class, "402").info);
	}

	/** Font size through WenzhangSetPop, image mode through ArticleTypeDialog (kept in image_type). */
	@Test
	public void articleDisplaySettings() {
		ArticleItemActivity a = article(401, "");
		WebSettings s = ((WebView) a.findViewById(R.id.web)).getSettings();
		// Network images start blocked, which matches the 最省流量 mode the settings popup shows.
		assertTrue(s.getBlockNetworkImage());
		View pop = setPop(a);
		assertTrue(Jobs.texts(pop).contains("最省流量"));
		pop.findViewById(R.id.zihao_da).performClick();
		assertEquals(WebSettings.TextSize.LARGER, s.getTextSize());
		// setPop opens the popup again before each choice instead of reusing the view; two steps
		// of 小 from the larger size must end at SMALLER.
		setPop(a).findViewById(R.id.zihao_xiao).performClick();
		setPop(a).findViewById(R.id.zihao_xiao).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, s.getTextSize());

		setPop(a).findViewById(R.id.goto_type).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ArticleTypeDialog);
		// Choosing 最佳效果 must unblock images at once on the open article, not only on the next one.
		d.findViewById(R.id.xiazai_zuijia_rl).performClick();
		assertFalse(s.getBlockNetworkImage());
		// the next article keeps the chosen mode
		ArticleItemActivity b = article(402, "");
		// A new article reads the saved image mode, so its WebView starts with images allowed and
		// the popup shows the chosen mode.
		assertFalse(((WebView) b.findViewById(R.id.web)).getSettings().getBlockNetworkImage());
		assertTrue(Jobs.texts(setPop(b)).contains("最佳效果"));
	}

	/** All comments, posting one; the first comment comes back to the article. */
	@Test
	public void articleComments() throws Exception {
		Jobs.login();
		ArticleItemActivity a = article(403, "");
		// Article 403 has no comments yet, so the placeholder shows until a comment comes back.
		assertTrue(texts(a).contains("暂无评论"));
		click(a, R.id.pl_ll);
		Intent in = next(a);
		PlMoreActivity pl = Jobs.open(PlMoreActivity.class, in);
		assertTrue(texts(pl).contains("评论(0)"));
		((EditText) pl.findViewById(R.id.pinglun_et)).setText("拍得不错");
		click(pl, R.id.pinglun_btn);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// After posting, the count goes from 0 to 1 and the new row shows the comment under the
		// user's display name.
		assertTrue(texts(pl).containsAll(java.util.Arrays.asList("评论(1)", "学员", "拍得不错")));

		click(pl, R.id.back_ll);
		// The same intent is passed back with PlMoreActivity's result, so the article's result
		// handler gets the list and replaces the placeholder with the new comment.
		shadowOf(a).receiveResult(in, shadowOf(pl).getResultCode(), shadowOf(pl).getResultIntent());
		List<String> t = texts(a);
		assertTrue(t.toString(), t.contains("拍得不错"));
		assertFalse(t.contains("暂无评论"));
	}

	/** Favourites need login; logged in, the article is saved. */
	@Test
	public void articleFavourite() throws Exception {
		ArticleItemActivity a = article(402, "");
		click(a, R.id.shoucang_rl);
		// Logged out, the favourite button starts the login screen instead of saving anything.
		assertEquals(LoginUserActivity.class.getName(), next(a).getComponent().getClassName());
		Jobs.login();
		// A new article screen is opened after login and its button is clicked there.
		a = article(402, "");
		click(a, R.id.shoucang_rl);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/** Ask about the article: AddDYActivity answers 5, the article shows DayiDialog, which opens my questions. */
	@Test
	public void askAboutArticle() throws Exception {
		Jobs.login();
		ArticleItemActivity a = article(402, "");
		click(a, R.id.dayi_ll);
		Intent in = next(a);
		// The article's int kc_id is passed on to the question screen as the string "402".
		assertEquals("402", in.getStringExtra("kc_id"));
		AddDYActivity dy = ask(in, "结论先行是什么意思？");
		// Only the result code is passed back, with no data; the code alone makes the article show
		// DayiDialog.
		shadowOf(a).receiveResult(in, shadowOf(dy).getResultCode(), null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DayiDialog);
		d.findViewById(R.id.to_my_dayi_tv).performClick();
		MyDayiActivity my = Jobs.open(MyDayiActivity.class, next(a));
		click(my, R.id.collect_wenzhang_tv);
		assertTrue(texts(my).contains("结论先行是什么意思？"));
	}

	/** An empty question is refused; a question is saved and answers RESULT_CODE 5. */
	@Test
	public void askQuestion() throws Exception {
		Jobs.login();
		AddDYActivity dy = Jobs.open(AddDYActivity.class, new Intent().putExtra("kc_id", "101"));
		((EditText) dy.findViewById(R.id.content_ed)).setText("   ");
		click(dy, R.id.sub_tv);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(dy.isFinishing());
		((EditText) dy.findViewById(R.id.content_ed)).setText("借贷记账法怎么记？");
		click(dy, R.id.sub_tv);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// RESULT_CODE is what the callers test for, so the screen must set it before it finishes.
		assertEquals(AddDYActivity.RESULT_CODE, shadowOf(dy).getResultCode());
		assertTrue(dy.isFinishing());
	}

	/** My questions by kind; 查看课程 opens the course. */
	@Test
	public void myQuestions() throws Exception {
		Jobs.login();
		MyDayiActivity my = Jobs.open(MyDayiActivity.class, new Intent());
		// The screen opens on the video tab, so with no questions yet that tab reports it has
		// none.
		assertEquals("视频下你还没有答疑喔", ShadowToast.getTextOfLatestToast());
		ask(new Intent().putExtra("kc_id", "101"), "借贷记账法怎么记？");
		ask(new Intent().putExtra("kc_id", "201"), "负债包括哪些？");
		my = Jobs.open(MyDayiActivity.class, new Intent());
		List<String> t = texts(my);
		assertTrue(t.contains("借贷记账法怎么记？"));
		// Course 201's question lists under another tab, so it is absent here and appears only
		// after the audio tab is chosen below.
		assertFalse(t.contains("负债包括哪些？"));
		row(my, "借贷记账法怎么记？").findViewById(R.id.chakan_item_tv).performClick();
		Intent in = next(my);
		assertEquals(VideoPlayActivity.class.getName(), in.getComponent().getClassName());
		// 查看课程 passes the question's kc_id as a string to the video player.
		assertEquals("101", in.getStringExtra("kc_id"));
		click(my, R.id.collect_yinpin_tv);
		assertTrue(texts(my).contains("负债包括哪些？"));
	}

	/** My course requests; one with a reply opens its reply. */
	@Test
	public void myRequests() throws Exception {
		Jobs.login();
		CourseSubscriptionActivity c = Jobs.open(CourseSubscriptionActivity.class, new Intent());
		// Only the user's own requests list at first; the Python request belongs to the list of
		// all requests.
		assertFalse(texts(c).toString().contains("Python"));
		// Rows in my requests are numbered with a space after the dot, while rows in all requests
		// below have none; row needs the exact text.
		row(c, "1. 希望开设 Word 排版课").findViewById(R.id.rl_all).performClick();
		MySubcsriptionDetailActivity d = Jobs.open(MySubcsriptionDetailActivity.class, next(c));
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("希望开设 Word 排版课", "已安排老师录制，下月上线。")));
	}

	/** All requests; backing one (追加) raises its count; an item opens its detail. */
	@Test
	public void allRequests() throws Exception {
		Jobs.login();
		CourseSubscriptionActivity c = Jobs.open(CourseSubscriptionActivity.class, new Intent());
		// Robolectric answers getCurrentFocus() from its shadow: give it the window's focused view, as a device does
		shadowOf(c).setCurrentFocus(c.getWindow().getDecorView().findFocus());
		click(c, R.id.all_subscription_tv);
		View r = row(c, "1.希望开设 Python 课程");
		// The button text joins the current number of backers with 追加; one click must raise it
		// from 3 to 4.
		assertEquals("3 追加", ((TextView) r.findViewById(R.id.czk_btn)).getText().toString());
		r.findViewById(R.id.czk_btn).performClick();
		Jobs.settle();
		assertEquals("追加成功啦", ShadowToast.getTextOfLatestToast());
		// The row is looked up again after the click because the list is rebuilt with the new
		// count.
		r = row(c, "1.希望开设 Python 课程");
		assertEquals("4 追加", ((TextView) r.findViewById(R.id.czk_btn)).getText().toString());
		r.findViewById(R.id.rl_all).performClick();
		AllSubcsriptionDetailActivity d = Jobs.open(AllSubcsriptionDetailActivity.class, next(c));
		assertTrue(texts(d).containsAll(java.util.Arrays.asList("希望开设 Python 课程", "零基础的 Python 入门课。", "4")));
	}

	/** An empty title is refused; a request is saved and lists first among my requests. */
	@Test
	public void submitRequest() throws Exception {
		Jobs.login();
		CourseSubscriptionActivity c = Jobs.open(CourseSubscriptionActivity.class, new Intent());
		click(c, R.id.add_iv);
		AddSubscriptionActivity add = Jobs.open(AddSubscriptionActivity.class, next(c));
		((EditText) add.findViewById(R.id.content_ed)).setText("从查询讲起。");
		click(add, R.id.czk_btn);
		// The content alone is not enough: a request without a title is refused before it is sent.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_ed)).setText("希望开设 SQL 课");
		click(add, R.id.czk_btn);
		assertEquals("征订成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		List<String> t = texts(Jobs.open(CourseSubscriptionActivity.class, new Intent()));
		// The new request lists first, so the older Word request moves from number 1 to number 2.
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("1. 希望开设 SQL 课", "2. 希望开设 Word 排版课")));
	}

	/** My notes by kind (notes need login: 我的 asks for it); 查看笔记 lists them and a note jumps to its second. */
	@Test
	public void myNotesByKind() throws Exception {
		MainActivity main = Jobs.open(MainActivity.class, new Intent());
		// performClick, unlike setChecked, goes through the tab's click handling, which starts the
		// login screen while logged out.
		main.findViewById(R.id.rb_my_center).performClick();
		assertEquals(LoginUserActivity.class.getName(), next(main).getComponent().getClassName());

		Jobs.login();
		// The two notes are for courses of different kinds, so each lists under its own tab in the
		// notes overview.
		addNote(new Intent().putExtra("kc_id", "101").putExtra("time", "30").putExtra("aid", "1011"), "会计要素有六个");
		addNote(new Intent().putExtra("kc_id", "201").putExtra("time", "12").putExtra("aid", "2012"), "负债要按期偿还");
		SettingListMyNotesActivity s = Jobs.open(SettingListMyNotesActivity.class, new Intent());
		View r = row(s, "会计基础精讲");
		assertTrue(Jobs.texts(r).contains("共1条笔记"));
		r.findViewById(R.id.chakan_biji).performClick();
		MyNotesActivity n = Jobs.open(MyNotesActivity.class, next(s));
		assertTrue(texts(n).containsAll(java.util.Arrays.asList("查看笔记", "会计要素有六个")));
		// Opened from the overview, the notes screen is for viewing, so its add button is hidden.
		assertEquals(View.GONE, n.findViewById(R.id.add_biji_iv).getVisibility());
		row(n, "会计要素有六个").findViewById(R.id.enter_course_ll).performClick();
		Intent in = next(n);
		assertEquals(VideoPlayActivity.class.getName(), in.getComponent().getClassName());
		// The note's row sends its aid as file_id and its time, so the player can open the file at
		// the second where the note was made.
		assertEquals("1011", in.getStringExtra("file_id"));
		assertEquals("30", in.getStringExtra("time"));

		click(s, R.id.collect_yinpin_tv);
		assertTrue(texts(s).contains("初级会计实务串讲"));
	}

	/** A course's notes: an empty note is refused; add, edit and delete (a deleted note no longer lists). */
	@Test
	public void courseNotes() throws Exception {
		Jobs.login();
		MyNotesActivity n = Jobs.open(MyNotesActivity.class,
				new Intent().putExtra("kc_id", "101").putExtra("time", "30").putExtra("aid", "1011"));
		// The course has no notes yet, so the screen reports that on opening.
		assertEquals("当前没有笔记", ShadowToast.getTextOfLatestToast());
		click(n, R.id.add_biji_iv);
		Intent in = next(n);
		AddNotesActivity add = Jobs.open(AddNotesActivity.class, in);
		// Submitting with the box untouched must be refused and leave the screen open.
		click(add, R.id.sub_tv);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.content_ed)).setText("会计要素有六个");
		click(add, R.id.sub_tv);
		// back returns the add screen's result so the notes screen reloads and shows the new note.
		back(n, in, add);
		assertTrue(texts(n).contains("会计要素有六个"));

		row(n, "会计要素有六个").findViewById(R.id.update_biji_btn).performClick();
		in = next(n);
		add = Jobs.open(AddNotesActivity.class, in);
		// The edit button opens the same add screen in edit mode, shown by its 更改笔记 title.
		assertTrue(texts(add).contains("更改笔记"));
		((EditText) add.findViewById(R.id.content_ed)).setText("资产、负债、所有者权益、收入、费用、利润");
		click(add, R.id.sub_tv);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		back(n, in, add);
		List<String> t = texts(n);
		assertTrue(t.contains("资产、负债、所有者权益、收入、费用、利润"));
		assertFalse(t.contains("会计要素有六个"));

		row(n, "资产、负债、所有者权益、收入、费用、利润").findViewById(R.id.delete_biji_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ConfirmDialog);
		// Delete asks first; only confirming the dialog removes the note, and the list then
		// reports it is empty again.
		d.findViewById(R.id.ok).performClick();
		Jobs.settle();
		assertFalse(texts(n).contains("资产、负债、所有者权益、收入、费用、利润"));
		assertEquals("当前没有笔记", ShadowToast.getTextOfLatestToast());
	}

	/** My favourites in four tabs: what the user saved lists under its kind and opens its course. */
	@Test
	public void myFavourites() throws Exception {
		Jobs.login();
		click(article(402, ""), R.id.shoucang_rl);
		MyCollectCourse m = Jobs.open(MyCollectCourse.class, new Intent());
		// The favourites screen opens on a tab with nothing saved; the saved article shows only
		// under the article tab.
		assertEquals("你还没有收藏喔", ShadowToast.getTextOfLatestToast());
		click(m, R.id.collect_wenzhang_tv);
		View r = row(m, "写好一封工作邮件");
		assertTrue(Jobs.texts(r).contains("主题清楚、结论先行。"));
		AdapterView<?> list = (AdapterView<?>) r.getParent();
		// The list's own performItemClick is used with the row's real position, so the item click
		// listener gets the right entry.
		list.performItemClick(r, list.getPositionForView(r), 0);
		Intent in = next(m);
		assertEquals(ArticleItemActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(402, in.getIntExtra("kc_id", 0));
	}

	/** Rule: 评论 and 分享 wait for the article; an answer without a comment list shows the error view, whose tap loads again. */
	@Test
	public void articleWaitsForItsLoad() throws Exception {
		// Every request made before Jobs.back() gets an empty JSON object, which has no comment
		// list.
		Jobs.answer("{}", 1000);
		ArticleItemActivity a = Robolectric.buildActivity(ArticleItemActivity.class, articleIntent(401, "")).setup().get();
		a.findViewById(R.id.pl_ll).performClick();
		a.findViewById(R.id.share_rl).performClick();
		// Neither 评论 nor 分享 may start anything before the article has loaded.
		assertEquals(null, next(a));
		Jobs.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.error_data_ll).getVisibility());
		// Once the load fails, the error view replaces the spinner, which becomes INVISIBLE rather
		// than GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar1).getVisibility());
		// Jobs.back() comes before the retry, so tapping the error view loads the full article and
		// 评论 then opens the comment list.
		Jobs.back();
		click(a, R.id.error_data_ll);
		assertTrue(texts(a).contains("会计考试备考经验谈"));
		click(a, R.id.pl_ll);
		assertEquals(PlMoreActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** Rules: a save the server refuses is not shown as saved; a comment goes as typed, + and & too. */
	@Test
	public void refusedSavesAndCommentAsTyped() throws Exception {
		Jobs.login();
		ArticleItemActivity a = article(403, "");
		click(a, R.id.pl_ll);
		PlMoreActivity pl = Jobs.open(PlMoreActivity.class, next(a));
		AddDYActivity dy = Jobs.open(AddDYActivity.class, new Intent().putExtra("kc_id", "403"));
		// Set after both screens are open, so the refusal hits only the comment and the question
		// sends, not the screens' loads.
		Jobs.answer("{\"result\":\"fail\"}", 0);
		EditText box = (EditText) pl.findViewById(R.id.pinglun_et);
		box.setText("拍得不错");
		click(pl, R.id.pinglun_btn);
		assertFalse(ShadowToast.showedToast("评论成功"));
		// A refused comment keeps its text in the box, so the user can send it again.
		assertEquals("拍得不错", box.getText().toString());
		((EditText) dy.findViewById(R.id.content_ed)).setText("构图有什么讲究？");
		click(dy, R.id.sub_tv);
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertFalse(dy.isFinishing());

		Jobs.back();
		// '+' and '&' change meaning in a form-encoded query, a space and a parameter break, so
		// the comment must arrive unchanged.
		box.setText("C++&Java");
		click(pl, R.id.pinglun_btn);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(pl).contains("C++&Java"));
	}

	/** Rule: an empty answer to a refresh or a next page of comments fails; the comments stay. */
	@Test
	public void emptyAnswerFailsCommentsRefreshAndMore() throws Exception {
		// A page size of 1 makes the single saved comment fill a page, so the list ends with a
		// 查看更多 row.
		Jobs.setField(Jobs.field(server, "s"), "pageSize", 1);
		// The comment is saved straight through the server with the user's acode, so the article
		// already has it when opened.
		Jobs.get("Action=SaveCoursePL&Acode=" + CommonUtil.getUserAcode(Jobs.login()) + "&uid=" + Jobs.USER + "&cid=401&plcontent=good");
		ArticleItemActivity a = article(401, "");
		click(a, R.id.pl_ll);
		PlMoreActivity pl = Jobs.open(PlMoreActivity.class, next(a));
		AdapterView<?> list = (AdapterView<?>) pl.findViewById(R.id.lv_pinglun);
		Jobs.answer("", 0);
		// A downward drag, from 10 down to 450, is a pull to refresh, which gets the empty answer.
		Jobs.drag(list, 10, 150, 300, 450);
		assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
		// The last adapter position is the 查看更多 row; clicking it asks for the next page, which
		// fails too.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 查看更多
		Jobs.settle();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// Neither failure may clear the list, so the comment loaded first still shows.
		assertTrue(texts(pl).contains("good"));
		Jobs.back();
	}

	/** Rule: after a failed first load of a favourites tab, a pull-up waits and a pull loads the list. */
	@Test
	public void favouritesAfterAFailedFirstLoad() throws Exception {
		String auth = "&Acode=" + CommonUtil.getUserAcode(Jobs.login()) + "&uid=" + Jobs.USER + "&cid=";
		// One article and one book are saved, so each of the two tabs checked has one entry.
		Jobs.get("Action=SaveFavorite" + auth + 402);
		Jobs.get("Action=SaveFavorite" + auth + 301);
		MyCollectCourse m = Jobs.open(MyCollectCourse.class, new Intent());
		int[] tabs = { R.id.collect_wenzhang_tv, R.id.collect_dushu_tv };
		String[] pages = { "collectWenzhangPage", "collectDushuPage" }, titles = { "写好一封工作邮件", "会计学原理" };
		for (int k = 0; k < tabs.length; k++) {
			// The error answer is set before each tab is opened, so that tab's first load fails.
			Jobs.answer("{\"errorCode\":2,\"errorMessage\":\"服务器连接失败,请重试！\"}", 0);
			click(m, tabs[k]);
			// The tab's page is read from its private field by reflection, to reach its list view.
			View list = ((BasePage) Jobs.field(m, pages[k])).getView().findViewById(R.id.lv_pinglun);
			// An upward drag, from 450 up to 10, is a pull-up for more; after the failed first
			// load it must report no more data and not load.
			Jobs.drag(list, 450, 300, 150, 10);
			assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
			Jobs.back();
			// With normal answers back, a pull down must load the list and show the saved title.
			Jobs.drag(list, 10, 150, 300, 450);
			assertTrue(Jobs.texts(list).toString(), Jobs.texts(list).contains(titles[k]));
		}
	}

	// ---- helpers ----

	/** ArticleItemActivity as the article list starts it: kc_id and the list item as video_item. */
	private static ArticleItemActivity article(int kcId, String info) {
		return Jobs.open(ArticleItemActivity.class, articleIntent(kcId, info));
	}

	/**
	 * kc_id goes in as an int and the list item as a serializable extra under video_item; info
	 * becomes the summary kept in the history.
	 */
	private static Intent articleIntent(int kcId, String info) {
		Intent in = new Intent().putExtra("kc_id", kcId);
		Bundle b = new Bundle();
		b.putSerializable("video_item", new CourseListBean.CourseItem(kcId, "", "", info, "0"));
		in.putExtras(b);
		return in;
	}

	private static View setPop(ArticleItemActivity a) {
		click(a, R.id.article_set);
		// The settings popup is a PopupWindow, so its content is taken from the application's
		// latest popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static AddDYActivity ask(Intent in, String question) {
		// Submits the question and leaves the screen open, so callers can read its result code.
		AddDYActivity dy = Jobs.open(AddDYActivity.class, in);
		((EditText) dy.findViewById(R.id.content_ed)).setText(question);
		click(dy, R.id.sub_tv);
		return dy;
	}

	/** A note added as the player's notes screen does: MyNotesActivity, its add button, AddNotesActivity. */
	private static void addNote(Intent notes, String text) {
		MyNotesActivity n = Jobs.open(MyNotesActivity.class, notes);
		click(n, R.id.add_biji_iv);
		Intent in = next(n);
		AddNotesActivity add = Jobs.open(AddNotesActivity.class, in);
		((EditText) add.findViewById(R.id.content_ed)).setText(text);
		click(add, R.id.sub_tv);
		back(n, in, add);
	}

	private static void back(Activity caller, Intent in, Activity called) {
		// Delivers the called screen's result code and intent to the caller as if it had finished,
		// then settles so the caller can reload.
		shadowOf(caller).receiveResult(in, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
		Jobs.settle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Jobs.settle();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<String> texts(Activity a) {
		return Jobs.texts(a.getWindow().getDecorView());
	}

	/** The list row showing this text. */
	private static View row(Activity a, String text) {
		// Climbs from the matching text to the view whose parent is an AdapterView, which is the
		// row; if no visible view shows the text, find gives null and this throws.
		View v = find(a.getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Views that are not VISIBLE are skipped with their children, so rows on hidden tabs never
		// match.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must equal the argument; a partial match is not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth first, in child order: the first visible match in layout order wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
