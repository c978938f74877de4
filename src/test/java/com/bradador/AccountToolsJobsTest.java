/*
 * Drives the account and tool screens through Robolectric and checks what each shows or starts:
 * sign-in and its points, the points mall and lottery pages, referral copying and its QR code, the
 * exam link, settings, help, feedback, messages and about. Before each test, setUp starts Jobs and
 * logs in, so every test begins with a known user. Screens are opened with empty intents, as their
 * menu links open them. After each click the helpers call Jobs.settle() before reading toasts,
 * views or the next started activity, so that the screen's response has arrived first.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import com.bradador.utils.FileUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, points mall, referral, my exam, settings, help, feedback, messages, about, update check. */
@RunWith(RobolectricTestRunner.class)
public class AccountToolsJobsTest {

	/**
	 * Query suffix that every web page opened for the logged-in user is expected to carry; it
	 * joins the fixed acode to Jobs.USER.
	 */
	private static final String ACODE_UID = "acode=2b36a145e312f5e2c90488ebc0b5b457&uid=" + Jobs.USER;

	@Before
	public void setUp() throws Exception {
		// Runs before every test in this order, so each test starts on a fresh Jobs state with the
		// user already logged in.
		Jobs.start();
		Jobs.login();
	}

	/** The screen its caller starts with no extras (the 我的 and home links). */
	private static <T extends Activity> T open(Class<T> c) {
		return Jobs.open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	private static List<String> texts(Activity a) {
		return Jobs.texts(a.getWindow().getDecorView());
	}

	/** The activity a click on view id of a started. */
	private static Intent click(Activity a, int id) {
		// Settling before reading the intent lets a screen that starts its activity only after a
		// server answer still be caught.
		a.findViewById(id).performClick();
		Jobs.settle();
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call yields
		// the following start, or null if none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	private static int resOf(Drawable d) {
		// Gives the resource id the drawable was inflated from, so backgrounds and icons can be
		// compared with R.drawable constants.
		return shadowOf(d).getCreatedFromResId();
	}

	private static String loadedUrl(Activity web) {
		// Reads the URL the shadow WebView last loaded, not what a real browser would show, so
		// redirects are not followed.
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip; if nothing was copied, getPrimaryClip is null
		// and this throws rather than failing an assertion.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	// the first sign-in of the day earns the day's points and marks day 1 of the seven
	@Test
	public void signIn() {
		ToSignActivity s = open(ToSignActivity.class);
		assertTrue(texts(s).contains("请点击右上角签到"));

		s.findViewById(R.id.to_sign_btn).performClick();
		Jobs.settle();
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		List<String> t = texts(s);
		// Passing t.toString() as the message prints every text on the screen when the day count
		// is missing.
		assertTrue(t.toString(), t.contains("您已经连续签到1天"));
		assertTrue(t.contains("积分+5,额外奖励0积分"));
		assertTrue(t.containsAll(Arrays.asList("第1天", "第2天", "第7天")));
		// Only day one is signed, so only one progress view should sit in qiandaojindu_rl.
		assertEquals(1, ((ViewGroup) s.findViewById(R.id.qiandaojindu_rl)).getChildCount()); // one progress bar
		assertEquals(R.drawable.has_qiandao, resOf(s.findViewById(R.id.qiandao_one_iv).getBackground()));
		// Day two must not yet show the signed icon; this checks that the sign-in marked only the
		// first of the seven days.
		assertFalse(R.drawable.has_qiandao == resOf(s.findViewById(R.id.qiandao_two_iv).getBackground()));
		assertEquals(R.drawable.has_sign_back, resOf(s.findViewById(R.id.to_sign_btn).getBackground()));
	}

	// rule: a second sign-in on the same day is refused, on the same screen and on a new one, and earns nothing
	@Test
	public void secondSignInSameDayIsRefused() throws Exception {
		ToSignActivity s = open(ToSignActivity.class);
		s.findViewById(R.id.to_sign_btn).performClick();
		Jobs.settle();
		s.findViewById(R.id.to_sign_btn).performClick();
		Jobs.settle();
		assertEquals("您今天已经签到过了", ShadowToast.getTextOfLatestToast());

		// A fresh screen must read the signed state again, so the refusal does not depend on state
		// kept by the first screen.
		ToSignActivity again = open(ToSignActivity.class);
		assertEquals(R.drawable.has_sign_back, resOf(again.findViewById(R.id.to_sign_btn).getBackground()));
		again.findViewById(R.id.to_sign_btn).performClick();
		Jobs.settle();
		assertEquals("您今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(again).contains("您已经连续签到1天"));
		// Calling login again fetches the user, so Jifen shows the points after both refused
		// attempts; the value allows for one +5 award only.
		assertEquals("305", Jobs.login().Jifen);
	}

	// the points mall and the lottery open in the web screen with the user's acode and uid
	@Test
	public void pointsMallAndLottery() {
		ToSignActivity s = open(ToSignActivity.class);
		Intent mall = click(s, R.id.jifen_shangcheng_iv);
		assertEquals(WebActivity.class.getName(), mall.getComponent().getClassName());
		// The started intent is opened as a WebActivity so the test checks the URL the page really
		// loads, with ACODE_UID appended.
		assertEquals("http://www.signin-service.example/wm/jifenwm?" + ACODE_UID, loadedUrl(Jobs.open(WebActivity.class, mall)));

		Intent lottery = click(s, R.id.jifen_choujiang_iv);
		// The same screen s is reused; click takes the next started intent, so the lottery intent
		// is not confused with the mall one.
		assertEquals("http://www.signin-service.example/wm/lottery_wm?" + ACODE_UID, loadedUrl(Jobs.open(WebActivity.class, lottery)));
	}

	// the referral screen shows the code and counts; copies the code and the link; its QR code reads as the link; share opens the popup
	@Test
	public void referFriends() throws Exception {
		TuijianyouliActivity t = open(TuijianyouliActivity.class);
		assertTrue(texts(t).containsAll(Arrays.asList("TJ100001", "0人", "0.0积分")));
		String link = "http://www.course-site.example/tj/download.html?tjcode=TJ100001";

		t.findViewById(R.id.fuzhi_tuijianma_tv).performClick();
		// The two copy buttons put different texts on the clipboard: the bare code here, then the
		// full download link.
		assertEquals("TJ100001", clip());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.copy_tv).performClick();
		assertEquals(link, clip());

		Intent qr = click(t, R.id.tuijian_erweima);
		TujianerweimaActivity q = Jobs.open(TujianerweimaActivity.class, qr);
		Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.show_erweima_iv)).getDrawable()).getBitmap();
		// getPixels fills px row by row with a stride of the bitmap width, which is the layout
		// RGBLuminanceSource expects.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// QRCodeReader throws if no code is found, which is why the test declares throws
		// Exception; a readable code must give exactly the copied link.
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());

		t.findViewById(R.id.fenxiang_tv).performClick();
		Jobs.settle();
		// Share shows a PopupWindow rather than starting an activity, so the latest popup of the
		// application is checked instead.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop != null && pop.isShowing());
	}

	// 我的 → 我的考试 opens the exam site
	@Test
	public void startThenMyExam() {
		MainActivity main = open(MainActivity.class);
		((RadioButton) main.findViewById(R.id.rb_my_center)).setChecked(true);
		Jobs.settle();
		Intent exam = click(main, R.id.my_exam_rl);
		assertEquals("http://exam.course-site.example/WM/?" + ACODE_UID, loadedUrl(Jobs.open(WebActivity.class, exam)));
	}

	// storage sizes, the two Wi-Fi switches kept across visits, clearing the cache, the update check
	@Test
	public void settings() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The screen's first line adds both volumes: totals of 1GB plus 2GB give 3GB and free
		// space of 512MB plus 1.5GB gives 2GB; the second line shows the external volume alone.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 0, 131072); // 1GB, 512MB free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 0, 393216); // 2GB, 1.5GB free
		SettingActivity s = open(SettingActivity.class);
		assertTrue(texts(s).toString(), texts(s).containsAll(Arrays.asList("总量3GB/剩余2GB", "总量2GB/剩余1.5GB")));

		ImageView remind = (ImageView) s.findViewById(R.id.iv_unwifiremind);
		assertEquals(R.drawable.iv_press, resOf(remind.getDrawable())); // both on at first
		// Remind is clicked once and so turns off; download is clicked twice and so returns to on,
		// which checks that each click toggles.
		remind.performClick();
		s.findViewById(R.id.iv_unwifidownload).performClick();
		s.findViewById(R.id.iv_unwifidownload).performClick();
		assertEquals(R.drawable.iv_nomal, resOf(remind.getDrawable()));
		assertFalse(SharedPreferencesUtils.getBoolean(s, "unWIFIRemind"));
		assertTrue(SharedPreferencesUtils.getBoolean(s, "unWIFIDownload"));
		// A second SettingActivity must read both switches back from the saved preferences, not
		// from the first screen's views.
		SettingActivity back = open(SettingActivity.class);
		assertEquals(R.drawable.iv_nomal, resOf(((ImageView) back.findViewById(R.id.iv_unwifiremind)).getDrawable()));
		assertEquals(R.drawable.iv_press, resOf(((ImageView) back.findViewById(R.id.iv_unwifidownload)).getDrawable()));

		// A file is made under the voice directory so that the root path exists before clearing;
		// afterwards the whole root path must be gone, not just the file.
		File cached = new File(FileUtils.getVoiceDir(), "101/1.mp3");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		s.findViewById(R.id.clear_cache).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(FileUtils.getRootpath()).exists());

		s.findViewById(R.id.check_version_tv).performClick();
		Jobs.settle();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	// the help list from the server; an item opens its article
	@Test
	public void help() {
		HelpFeedBackActivity h = open(HelpFeedBackActivity.class);
		assertTrue(texts(h).containsAll(Arrays.asList("如何购买课程？", "怎样获得积分？")));
		ListView lv = (ListView) h.findViewById(R.id.lv_help);
		// getView(1, null, lv) builds a fresh row for position 1, the second help item, and the
		// click passes position 1 and id 1.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		HelpDetailActivity d = Jobs.open(HelpDetailActivity.class, shadowOf(h).getNextStartedActivity());
		String html = shadowOf((WebView) d.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
		// The article's HTML is passed to the WebView as data, so its text is read from the last
		// loadDataWithBaseURL call; it must match the points item clicked.
		assertTrue(html, html.contains("积分"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.scroll_view).getVisibility());
	}

	/** 帮助与反馈 → 反馈. */
	private static AddFeedBackActivity feedbackScreen() {
		// Feedback is reached from the help screen, the way a user gets to it, rather than by
		// opening AddFeedBackActivity directly.
		HelpFeedBackActivity h = open(HelpFeedBackActivity.class);
		return Jobs.open(AddFeedBackActivity.class, click(h, R.id.feed_back_tv));
	}

	// a feedback is sent and the screen closes
	@Test
	public void feedback() {
		AddFeedBackActivity f = feedbackScreen();
		((EditText) f.findViewById(R.id.edit_text)).setText("视频在 3G 下有时卡顿 & 重播");
		f.findViewById(R.id.czk_btn).performClick();
		Jobs.settle();
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
	}

	// rule: an empty feedback is refused before any request; the screen stays
	@Test
	public void emptyFeedbackIsRefused() {
		AddFeedBackActivity f = feedbackScreen();
		f.findViewById(R.id.czk_btn).performClick();
		Jobs.settle();
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		// No dialog of any kind may have been shown, which is how the test sees that no request
		// was started for the empty text.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static View firstRow(MessageActivity m) {
		ListView lv = (ListView) m.findViewById(R.id.xListView);
		// Builds a new row view for position 0 from the adapter, so it shows the adapter's current
		// data and not an older row.
		return lv.getAdapter().getView(0, null, lv);
	}

	// a notice opens in detail, and once read it shows as read, back on the list and on a new visit
	@Test
	public void messageOnceReadShowsAsRead() {
		// An ActivityController is kept so the same screen can later be paused and resumed, as
		// when the user comes back from the detail.
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		Jobs.settle();
		MessageActivity m = c.get();
		View row = firstRow(m);
		assertEquals(R.drawable.msg_unred, resOf(((ImageView) row.findViewById(R.id.item_image)).getDrawable()));
		assertEquals("欢迎加入", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

		ListView lv = (ListView) m.findViewById(R.id.xListView);
		lv.performItemClick(row, 0, 0);
		MsgDetailActivity d = Jobs.open(MsgDetailActivity.class, shadowOf(m).getNextStartedActivity());
		assertTrue(texts(d).containsAll(Arrays.asList("欢迎加入", "欢迎来到学习平台，签到可以领取积分。", "2024-01-01 09:00")));

		// Pausing and resuming the same instance lets its resume refresh the list; the loop then
		// checks that row and a row on a newly opened screen.
		c.pause().resume();
		Jobs.settle();
		for (View r : new View[] { firstRow(m), firstRow(open(MessageActivity.class)) }) {
			assertEquals(R.drawable.msg_red, resOf(((ImageView) r.findViewById(R.id.item_image)).getDrawable()));
			// A read title is shown in grey, so both the icon and the title colour change once the
			// notice is opened.
			assertEquals(Color.parseColor("#7A7B7C"), ((TextView) r.findViewById(R.id.item_title)).getCurrentTextColor());
		}
	}

	// about us shows the server's text
	@Test
	public void aboutUs() {
		AboutUsActivity a = open(AboutUsActivity.class);
		// Like help, the about page's HTML arrives as data; scroll_view must be visible once that
		// text has loaded.
		String html = shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("在线学习应用"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.scroll_view).getVisibility());
	}
}
