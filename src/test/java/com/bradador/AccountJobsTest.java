/*
 * Robolectric tests that drive the account screens end to end. Each test builds real activities,
 * types into their EditTexts, clicks views, and follows each screen's next started Intent into the
 * following activity. Jobs.settle runs between an action and any check on the server's answer.
 * Results are handed back by hand through receiveResult, because separately built activities do
 * not receive each other's results. Server state is checked with raw Jobs.get requests such as
 * Login, and local state through UserInfoUtil and the saved pass preference.
 */
package com.bradador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.utils.UserInfoUtil;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in and out, register, reset and change the password, the profile and its edits, my centre, my account,
 * the ledgers and redeem, against the course server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		Jobs.start();
		login(Jobs.USER, Jobs.PASSWORD); // a first request, so the app's first load ends within Jobs.settle()
	}

	// 我的 while logged out → login (remember-me, loading dialog) → result 3; log out → login "logout" → result 4
	@Test
	public void logInFromMyTabAndLogOut() throws Exception {
		// setup() takes the activity through create, start and resume, so the screen is live
		// before the first click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.settle();
		// While logged out, this tab starts the login screen, and next(main) captures that Intent.
		click(main, R.id.rb_my_center);
		Intent toLogin = next(main);
		LoginUserActivity login = open(LoginUserActivity.class, toLogin);
		type(login, R.id.username, Jobs.USER);
		type(login, R.id.password, Jobs.PASSWORD);
		// jizhu_ll is toggled before logging in. The logout screen later showing the username and
		// password depends on it.
		click(login, R.id.jizhu_ll);
		click(login, R.id.login_btn);
		// The loading dialog is checked before settle, while the request is still pending.
		assertTrue(dialogTexts().contains("登录中..."));
		Jobs.settle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginUserActivity.LOGIN_SUCCESS, shadowOf(login).getResultCode());
		assertEquals("学员", UserInfoUtil.getUser().Nickname);
		assertEquals(CommonUtil.md5(Jobs.PASSWORD).toLowerCase(), pass()); // no plain password kept
		// LOGIN_SUCCESS is delivered to main by hand. The tab is then clicked again, so it shows
		// the centre for the new user.
		shadowOf(main).receiveResult(toLogin, LoginUserActivity.LOGIN_SUCCESS, null);
		click(main, R.id.rb_my_center);
		// Settle lets the centre's data load before its texts are read.
		Jobs.settle();
		assertTrue(texts(main).contains("学员"));

		click(main, R.id.bt_logout);
		assertFalse(UserInfoUtil.isLogin());
		// Logging out clears the user at once and starts login with the logout action.
		Intent toLogout = next(main);
		assertEquals("logout", toLogout.getAction());
		LoginUserActivity again = open(LoginUserActivity.class, toLogout);
		assertTrue(texts(again).containsAll(Arrays.asList(Jobs.USER, Jobs.PASSWORD))); // remembered
		// Back from this screen reports RESULT_CODE_LOGOUT. Once main receives it, main switches
		// to the rb_main tab.
		click(again, R.id.back_ll);
		assertEquals(LoginUserActivity.RESULT_CODE_LOGOUT, shadowOf(again).getResultCode());
		shadowOf(main).receiveResult(toLogout, LoginUserActivity.RESULT_CODE_LOGOUT, null);
		Jobs.settle();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main)).isChecked());
		assertTrue(texts(main).contains("推荐课程"));
	}

	@Test
	public void logInNeedsNameAndPasswordAndRefusesAWrongOne() throws Exception {
		// A null Intent opens the screen as if launched with no extras.
		LoginUserActivity login = open(LoginUserActivity.class, null);
		click(login, R.id.login_btn);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, Jobs.USER);
		click(login, R.id.login_btn);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A password other than Jobs.PASSWORD. The refusal shows in a dialog rather than a toast,
		// and the screen stays open.
		type(login, R.id.password, "abc124");
		click(login, R.id.login_btn);
		Jobs.settle();
		assertTrue(dialogTexts().contains("用户名或密码错误"));
		assertFalse(UserInfoUtil.isLogin());
		assertFalse(login.isFinishing());
	}

	// login → 注册; SendSms with the 60 s countdown, SaveReg with a referral code
	@Test
	public void registerWithAnSmsCode() throws Exception {
		LoginUserActivity login = open(LoginUserActivity.class, null);
		click(login, R.id.sub_tv);
		RegistUserActivity reg = open(RegistUserActivity.class, next(login));
		type(reg, R.id.ed_cellphone, "13900000001");
		click(reg, R.id.bt_yzm);
		// Settle lets SendSms answer, which starts the countdown.
		Jobs.settle();
		TextView yzm = (TextView) reg.findViewById(R.id.bt_yzm);
		// The button counts down once a second from 60 and stays disabled meanwhile. After 1 s it
		// reads 59, and after 61 s in total it is enabled again with its starting text.
		assertEquals("60秒可重新发送", yzm.getText().toString());
		assertFalse(yzm.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒可重新发送", yzm.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", yzm.getText().toString());
		assertTrue(yzm.isEnabled());
		// The code is read from the screen's own field, so the mismatch is certain.
		type(reg, R.id.ed_yzm, "x" + sentCode(reg)); // not the code sent
		type(reg, R.id.ed_pass1, "pass1234");
		type(reg, R.id.ed_nicheng, "新同学 Tom&Jerry");
		type(reg, R.id.ed_tuijianma, "TJ100001");
		click(reg, R.id.regist_btn);
		assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.ed_yzm, sentCode(reg));
		// Registration also checks that the phone still matches the one the code was sent to, so
		// this valid code is refused too.
		type(reg, R.id.ed_cellphone, "13900000002"); // not the phone it was sent to
		// Reset so the assertion below sees a new toast, not the identical earlier one.
		ShadowToast.reset();
		click(reg, R.id.regist_btn);
		assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
		// No dialog means neither refusal sent a registration request.
		assertNull(ShadowDialog.getLatestDialog()); // nothing sent
		type(reg, R.id.ed_cellphone, "13900000001");
		click(reg, R.id.regist_btn);
		Jobs.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(RegistUserActivity.RESULT_CODE, shadowOf(reg).getResultCode());
		// The raw Login answer for the new account carries the typed nickname, showing SaveReg
		// stored it with its symbols intact.
		assertTrue(login("13900000001", "pass1234").contains("新同学 Tom&Jerry"));
	}

	@Test
	public void registrationChecksNicknamePhoneCodeAndPassword() throws Exception {
		RegistUserActivity reg = open(RegistUserActivity.class, null);
		click(reg, R.id.regist_btn);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.ed_nicheng, "新同学");
		// Ten digits: the number check blocks both registering and sending a code.
		type(reg, R.id.ed_cellphone, "1390000000");
		click(reg, R.id.regist_btn);
		assertEquals("您输入的号码无效", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.bt_yzm);
		assertTrue(reg.findViewById(R.id.bt_yzm).isEnabled()); // no code sent
		type(reg, R.id.ed_cellphone, "13900000001");
		click(reg, R.id.regist_btn);
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.bt_yzm);
		Jobs.settle();
		type(reg, R.id.ed_yzm, sentCode(reg));
		EditText pass1 = (EditText) reg.findViewById(R.id.ed_pass1);
		click(reg, R.id.mima_is_kejian); // the password shown, then hidden: still a text field
		assertTrue(pass1.onCheckIsTextEditor());
		click(reg, R.id.mima_is_kejian);
		assertTrue(pass1.onCheckIsTextEditor());
		// All three are refused. The 14-character password below is accepted while the
		// 15-character one is not, and a space is rejected.
		for (String pw : new String[] { "12345", "123456789012345", "abc 1234" }) {
			type(reg, R.id.ed_pass1, pw);
			click(reg, R.id.regist_btn);
			assertEquals(pw, "您输入的密码不符合要求", ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowDialog.getLatestDialog()); // nothing registered
		type(reg, R.id.ed_pass1, "12345678901234");
		click(reg, R.id.regist_btn);
		Jobs.settle();
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	// login → 忘记密码 → SendSms getPwd, the code checked on the client → saveNewPwd
	@Test
	public void resetAForgottenPasswordBySms() throws Exception {
		LoginUserActivity login = open(LoginUserActivity.class, null);
		click(login, R.id.forget_pass_tv);
		ForgetPassActivity forget = open(ForgetPassActivity.class, next(login));
		type(forget, R.id.ed_cellphone, Jobs.USER);
		click(forget, R.id.bt_yzm);
		Jobs.settle();
		// The code is checked on the phone: the wrong one is refused, and the right one starts the
		// second step with no extra request.
		String code = sentCode(forget);
		type(forget, R.id.ed_yzm, "x" + code);
		click(forget, R.id.yanzheng_btn);
		assertEquals("验证码输入不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.ed_yzm, code);
		click(forget, R.id.yanzheng_btn);
		ForgetPassword2Activity reset = open(ForgetPassword2Activity.class, next(forget));
		type(reset, R.id.ed_pass1, "newpw99");
		type(reset, R.id.ed_pass2, "newpw99");
		click(reset, R.id.pwd_update_btn);
		Jobs.settle();
		assertEquals("密码保存成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// The saved pass now holds the md5 of the new password. Login succeeds with it, while the
		// old password gets an errorCode answer.
		assertEquals(CommonUtil.md5("newpw99").toLowerCase(), pass());
		assertEquals(LoginUserActivity.class.getName(), next(reset).getComponent().getClassName());
		assertTrue(login(Jobs.USER, "newpw99").contains("学员"));
		assertTrue(login(Jobs.USER, Jobs.PASSWORD).contains("errorCode"));
	}

	// profile → 修改密码 → ModPwd, then logged out and sent to login
	@Test
	public void changeThePasswordFromTheProfile() throws Exception {
		Jobs.login();
		UpdateMeActivity me = open(UpdateMeActivity.class, null);
		click(me, R.id.select_pass_rl);
		UpdatePasswordActivity change = open(UpdatePasswordActivity.class, next(me));
		type(change, R.id.ed_source_password, Jobs.PASSWORD);
		type(change, R.id.ed_pass1, "xyz7890");
		type(change, R.id.ed_pass2, "xyz7890");
		click(change, R.id.pwd_update_btn);
		Jobs.settle();
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast()); // not the old password
		assertEquals(CommonUtil.md5("xyz7890").toLowerCase(), pass());
		// After the change the app drops the user and opens login.
		assertFalse(UserInfoUtil.isLogin());
		assertEquals(LoginUserActivity.class.getName(), next(change).getComponent().getClassName());
		assertTrue(login(Jobs.USER, "xyz7890").contains("学员"));
	}

	@Test
	public void mismatchedNewPasswordsAreRefused() throws Exception {
		Jobs.login();
		UpdatePasswordActivity change = open(UpdatePasswordActivity.class, null);
		type(change, R.id.ed_source_password, Jobs.PASSWORD);
		type(change, R.id.ed_pass1, "xyz7890");
		type(change, R.id.ed_pass2, "xyz7891");
		click(change, R.id.pwd_update_btn);
		assertEquals("两次密码输入不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The second reset step is opened directly, with the extras the first step would pass.
		ForgetPassword2Activity reset = open(ForgetPassword2Activity.class,
				new Intent().putExtra("username", Jobs.USER).putExtra("codes", "123456"));
		type(reset, R.id.ed_pass1, "xyz7890");
		type(reset, R.id.ed_pass2, "xyz7891");
		click(reset, R.id.pwd_update_btn);
		assertEquals("两次密码输入不匹配，请重新输入", ShadowToast.getTextOfLatestToast());
		// Settle runs after both refusals, so any request they had sent would be done. Yet neither
		// screen moved on, and the user and old password remain.
		Jobs.settle();
		assertNull(next(change));
		assertNull(next(reset));
		assertTrue(UserInfoUtil.isLogin());
		assertTrue(login(Jobs.USER, Jobs.PASSWORD).contains("学员"));
	}

	// 我的 → profile: getUserInfo, sex saved, nickname / e-mail / address handed back, a photo uploaded to 我的; reopened
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the uploaded photo's pixels
	public void profileShowsTheUserAndSavesItsEdits() throws Exception {
		// myCentre logs in, opens main and switches to its centre tab, settling between the steps.
		ActivityController<MainActivity> c = myCentre();
		MainActivity main = c.get();
		click(main, R.id.iv_update_me);
		Intent toMe = next(main);
		UpdateMeActivity me = open(UpdateMeActivity.class, toMe);
		Jobs.settle();
		assertTrue(texts(me).containsAll(Arrays.asList("学员", Jobs.USER)));
		assertTrue(((ImageView) me.findViewById(R.id.iv_head_portrait)).getDrawable() instanceof BitmapDrawable); // avatar
		click(me, R.id.select_sex_rl);
		// The sex picker is a dialog, and choosing select_nv_rl saves 女, which appears in the list
		// below.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_nv_rl).performClick();
		Jobs.settle();
		edit(me, R.id.select_nickname_rl, UpdateSomeThingActivity.class, null, R.id.input_some, "新名字 Tom&Jerry");
		edit(me, R.id.select_email_rl, UpdateSomeThingActivity.class, null, R.id.input_some, "xy+1@example.com");
		edit(me, R.id.select_address_rl, UpdateAddressActivity.class, new Intent().putExtra("address", "江苏省苏州市"),
				R.id.input_address_detail, "人民路1号5#楼3-201室");
		// The address shows as the region and the detail joined by '-'.
		List<String> saved = Arrays.asList("新名字 Tom&Jerry", "女", "江苏省苏州市-人民路1号5#楼3-201室", "xy+1@example.com");
		assertTrue(texts(me).containsAll(saved));
		assertEquals("新名字 Tom&Jerry", UserInfoUtil.getUser().Nickname);
		click(me, R.id.select_icon_rl);
		// select_tack_tv starts an activity. Its result is faked below with an 8x8 red bitmap
		// under 'data', which the profile uploads.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_tack_tv).performClick();
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(me).receiveResult(next(me), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Jobs.settle();
		// main's avatar being red at the centre pixel (4,4) shows the uploaded photo reached the
		// centre screen.
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_head_portrait); // 我的
		assertEquals(Color.RED, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4));
		c.pause().resume(); // 我的 logs in again: Login's Pic is the new avatar
		Jobs.settle();
		assertEquals(Color.RED, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(4, 4));
		click(me, R.id.back_ll);
		// Back returns result code 5 with the current nickname under nickName.
		assertEquals(5, shadowOf(me).getResultCode());
		assertEquals("新名字 Tom&Jerry", shadowOf(me).getResultIntent().getStringExtra("nickName"));
		UpdateMeActivity again = Jobs.open(UpdateMeActivity.class, toMe);
		// Reopening loads all four saved values again from the server.
		assertTrue(texts(again).containsAll(saved)); // reopened: getUserInfo
		click(again, R.id.select_address_rl);
		assertEquals("人民路1号5#楼3-201室", text(open(UpdateAddressActivity.class, next(again)), R.id.input_address_detail));
	}

	// 修改密码 leaves no user; back from the login screen 我的 resumes without one
	@Test
	public void myCentreResumesWithoutAUser() throws Exception {
		ActivityController<MainActivity> c = myCentre();
		UserInfoUtil.clean(); // as UpdatePasswordActivity does
		c.pause().resume();
		Jobs.settle();
		// Even with the user cleared, resuming reloads it and still shows the nickname.
		assertTrue(texts(c.get()).contains("学员"));
	}

	// profile → 昵称 / 邮箱 → saveUserInfo; back on 我的 the re-login shows the new nickname
	@Test
	public void editNicknameAndEmail() throws Exception {
		ActivityController<MainActivity> c = myCentre();
		UpdateMeActivity me = open(UpdateMeActivity.class, null);
		click(me, R.id.select_nickname_rl);
		UpdateSomeThingActivity nick = open(UpdateSomeThingActivity.class, next(me));
		assertTrue(texts(nick).contains("昵称"));
		type(nick, R.id.input_some, "新名字");
		click(nick, R.id.ok_btn);
		Jobs.settle();
		// The editor finishing shows that the save was answered successfully.
		assertTrue(nick.isFinishing());
		click(me, R.id.select_email_rl);
		UpdateSomeThingActivity email = open(UpdateSomeThingActivity.class, next(me));
		assertTrue(texts(email).contains("邮箱"));
		type(email, R.id.input_some, "xueyuan@example.com");
		click(email, R.id.ok_btn);
		Jobs.settle();
		assertTrue(email.isFinishing());
		c.pause().resume();
		Jobs.settle();
		assertTrue(texts(c.get()).contains("新名字"));
		// The update_pass action makes the same edit screen mask its input as a password.
		UpdateSomeThingActivity pass = open(UpdateSomeThingActivity.class, new Intent("update_pass").putExtra("data", ""));
		assertTrue(((EditText) pass.findViewById(R.id.input_some)).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	// profile → 地址 → region picker from the region table, or the located address; saveUserInfo address
	@Test
	@Config(shadows = NamedPlace.class)
	public void editThePostalAddressByRegionOrLocation() throws Exception {
		Jobs.login();
		Context app = RuntimeEnvironment.getApplication();
		// Permissions and a last known network fix are in place before the picker opens, so it can
		// locate the device when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.3);
		fix.setLongitude(120.6);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		UpdateMeActivity me = open(UpdateMeActivity.class, null);
		click(me, R.id.select_address_rl);
		UpdateAddressActivity address = open(UpdateAddressActivity.class, next(me));
		type(address, R.id.input_address_detail, "人民路1号");
		click(address, R.id.ok_btn); // no region yet
		assertEquals("请完整填写地址信息", ShadowToast.getTextOfLatestToast());
		click(address, R.id.ll_provices);
		// Built through a controller so the picker can later be taken through pause, stop and
		// destroy.
		ActivityController<AddressChooseActivity> picker = Robolectric.buildActivity(AddressChooseActivity.class, next(address)).setup();
		AddressChooseActivity choose = picker.get();
		Jobs.settle();
		TextView local = (TextView) choose.findViewById(R.id.tv_local);
		// The located line is the one NamedPlace returns for this fix. Clicking it sends that line
		// back under 'address'.
		assertEquals("江苏省苏州市姑苏区人民路", local.getText().toString());
		local.performClick();
		assertEquals("江苏省苏州市姑苏区人民路", next(choose).getStringExtra("address"));

		ListView sheng = (ListView) choose.findViewById(R.id.my_set_adresschoose_listview_1);
		assertEquals(Arrays.asList("北京市", "上海市", "江苏省", "浙江省", "广东省"), items(sheng));
		// Each click's position indexes the list as shown: 2 picks 江苏省, 1 then picks 苏州市, and 1
		// picks 姑苏区, and each choice fills the next list.
		sheng.performItemClick(null, 2, 2);
		ListView shi = (ListView) choose.findViewById(R.id.my_set_adresschoose_listview_2);
		assertEquals(Arrays.asList("南京市", "苏州市"), items(shi));
		shi.performItemClick(null, 1, 1);
		ListView qu = (ListView) choose.findViewById(R.id.my_set_adresschoose_listview_3);
		assertEquals(Arrays.asList("吴中区", "姑苏区"), items(qu));
		qu.performItemClick(null, 1, 1);
		picker.pause().stop().destroy();
		assertFalse((Boolean) Jobs.field(choose.mLocationClient, "started")); // the picker left: its location client stopped
		// The picker's started Intent carries the chosen region into a new address screen.
		UpdateAddressActivity save = open(UpdateAddressActivity.class, next(choose));
		assertTrue(texts(save).contains("江苏省苏州市姑苏区"));
		type(save, R.id.input_address_detail, "人民路1号");
		click(save, R.id.ok_btn);
		Jobs.settle();
		assertTrue(save.isFinishing()); // the server answered 成功
	}

	// 我的 logs in again silently (balances changed on the server) and each row opens its screen
	@Test
	public void myCentreReloadsTheUserAndOpensItsScreens() throws Exception {
		Jobs.login();
		Jobs.get("Action=exchangeMoney" + auth() + "&exchangeType=jifen&Money=100"); // 积分 400, 学币 99
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.settle();
		click(main, R.id.rb_my_center);
		Jobs.settle();
		// The balances come from the silent re-login when the tab opens. 20 is a third balance
		// that the exchange leaves unchanged.
		assertTrue(texts(main).containsAll(Arrays.asList("学员", "400", "99", "20")));
		assertEquals("400", UserInfoUtil.getUser().Jifen);
		// rows and opens are parallel arrays. Each click's next Intent must match the short class
		// name, plus the action when one is set.
		int[] rows = { R.id.iv_head_portrait, R.id.iv_update_me, R.id.my_jifen_ll, R.id.xuebi_ll, R.id.xueshi_ll,
				R.id.tv_my_zhanghu, R.id.tuijianyouli_tv, R.id.tongzhi_tv, R.id.my_collect_rl, R.id.course_subscription_rl,
				R.id.my_exam_rl, R.id.my_notes_rl, R.id.my_dayi_rl, R.id.help_feedback_rl, R.id.setting_back_rl,
				R.id.about_us_rl };
		String[] opens = { ".UpdateMeActivity", ".UpdateMeActivity", ".JIfenJiluActivity jifen_action",
				".JIfenJiluActivity xuebi_action", ".JIfenJiluActivity xueshi_action", ".ZhanghuActivity",
				".TuijianyouliActivity", ".MessageActivity", ".MyCollectCourse", ".CourseSubscriptionActivity", ".WebActivity",
				".SettingListMyNotesActivity", ".MyDayiActivity", ".HelpFeedBackActivity", ".SettingActivity",
				".AboutUsActivity" };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			Intent n = next(main);
			assertEquals(opens[i], n.getComponent().getShortClassName() + (n.getAction() == null ? "" : " " + n.getAction()));
		}
	}

	// my account shows the balances and opens redeem and the three ledgers
	@Test
	public void myAccountShowsTheBalancesAndOpensRedeemAndLedgers() throws Exception {
		Jobs.login();
		ZhanghuActivity account = open(ZhanghuActivity.class, null);
		// The account screen reads the balances kept at login: 300 and 100, before any exchange.
		assertTrue(texts(account).containsAll(Arrays.asList("学员", "300", "100", "20")));
		int[] rows = { R.id.duihuan_ll, R.id.jifen_shouzhi_tv, R.id.xuebi_shouzhi_tv, R.id.xueshi_shouzhi_tv };
		String[] opens = { ".DuihuanActivity null", ".JIfenJiluActivity jifen_action", ".JIfenJiluActivity xuebi_action",
				".JIfenJiluActivity xueshi_action" };
		for (int i = 0; i < rows.length; i++) {
			click(account, rows[i]);
			Intent n = next(account);
			// Here the action is always appended, so a missing action reads "null".
			assertEquals(opens[i], n.getComponent().getShortClassName() + " " + n.getAction());
		}
	}

	// the 积分 ledger in pages of 10 (footer loads the next), the 学币 ledger, the empty 学识 ledger
	@Test
	public void ledgersListTheRecordsPageByPage() throws Exception {
		Jobs.login();
		// Eleven exchanges make eleven records, one more than the page size.
		for (int i = 0; i < 11; i++) {
			Jobs.get("Action=exchangeMoney" + auth() + "&exchangeType=jifen&Money=100");
		}
		JIfenJiluActivity jifen = open(JIfenJiluActivity.class, new Intent("jifen_action"));
		Jobs.settle();
		assertTrue(texts(jifen).contains("积分收支记录"));
		ListView list = (ListView) jifen.findViewById(R.id.lv_course_detail);
		// rows reads through the header and footer wrapper, so the 10 counts records only.
		assertEquals(10, rows(list).size());
		assertEquals(Arrays.asList("学币兑换", "+100"), rows(list).get(0));
		// The last adapter row is the footer. Clicking it loads the next page, which holds the
		// eleventh record.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
		Jobs.settle();
		assertEquals(11, rows(list).size());

		JIfenJiluActivity xuebi = open(JIfenJiluActivity.class, new Intent("xuebi_action"));
		Jobs.settle();
		assertTrue(texts(xuebi).contains("学币收支记录"));
		// Each exchange above added 100 to one balance and took 1 from the other, so this ledger's
		// newest row is -1.
		assertEquals(Arrays.asList("兑换积分", "-1"), rows((ListView) xuebi.findViewById(R.id.lv_course_detail)).get(0));
		open(JIfenJiluActivity.class, new Intent("xueshi_action"));
		Jobs.settle();
		// With no records, the screen only shows a toast.
		assertEquals("当前没有数据", ShadowToast.getTextOfLatestToast());
	}

	// 2 学币 → 200 积分, then the other way 400 积分 → 2 学币; the new balances in the dialog and the kept user
	@Test
	public void redeemXuebiAndJifenBothWays() throws Exception {
		Jobs.login();
		DuihuanActivity redeem = open(DuihuanActivity.class, null);
		assertTrue(texts(redeem).containsAll(Arrays.asList("100", "300")));
		type(redeem, R.id.change_ed, "2");
		// The result updates as typed, at 100 to 1: 2 becomes 200.
		assertEquals("200", text(redeem, R.id.to_tv));
		click(redeem, R.id.ok);
		Jobs.settle();
		// 100-2 = 98 and 300+200 = 500. The dialog and the kept user show the balances as
		// decimals.
		assertTrue(dialogTexts().contains("您的当前余额为:\t98.0学币\t\t500.0积分"));
		assertEquals("500.0", UserInfoUtil.getUser().Jifen);
		assertEquals("98.0", UserInfoUtil.getUser().Money);
		ShadowDialog.getLatestDialog().dismiss();
		// Swapping the direction makes from_tv and the balance field show the other side.
		click(redeem, R.id.duihuan_change_iv); // 积分 → 学币
		assertEquals("积分", text(redeem, R.id.from_tv));
		assertEquals("500.0", text(redeem, R.id.my_xuebi_tv)); // the 积分 to spend
		type(redeem, R.id.change_ed, "400");
		// 400 / 100 = 2.
		assertEquals("2", text(redeem, R.id.to_tv));
		click(redeem, R.id.ok);
		Jobs.settle();
		assertTrue(dialogTexts().contains("您的当前余额为:\t100.0学币\t\t100.0积分"));
		// The server keeps whole numbers: 500-400 = 100 and 98+2 = 100.
		assertTrue(login(Jobs.USER, Jobs.PASSWORD).contains("\"Jifen\":\"100\",\"Money\":\"100\""));
	}

	@Test
	public void anExchangeLargerThanTheBalanceKeepsTheButtonDisabled() throws Exception {
		Jobs.login();
		DuihuanActivity redeem = open(DuihuanActivity.class, null);
		View ok = redeem.findViewById(R.id.ok);
		// Empty input disables ok. In each direction the limit is the source balance, with the
		// balance itself allowed.
		assertFalse(ok.isEnabled());
		type(redeem, R.id.change_ed, "101"); // 学币 100
		assertFalse(ok.isEnabled());
		type(redeem, R.id.change_ed, "100");
		assertTrue(ok.isEnabled());
		click(redeem, R.id.duihuan_change_iv); // 积分 300
		type(redeem, R.id.change_ed, "301");
		assertFalse(ok.isEnabled());
		type(redeem, R.id.change_ed, "300");
		assertTrue(ok.isEnabled());
		Jobs.get("Action=exchangeMoney" + auth() + "&exchangeType=xuebi&Money=1"); // spent meanwhile: 积分 100 left
		click(redeem, R.id.ok); // 300 积分 → 1 学币: the server refuses, its message shows
		Jobs.settle();
		// The server's own refusal message appears in a dialog.
		assertTrue(dialogTexts().contains("积分不足"));
	}

	/** The device's geocoder in the address test: it names every fix. */
	@Implements(Geocoder.class)
	public static class NamedPlace {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Every coordinate gets the same single address, the line the picker test expects.
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "江苏省苏州市姑苏区人民路");
			return Collections.singletonList(a);
		}
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The seeded user logged in, on 我的. */
	private static ActivityController<MainActivity> myCentre() throws Exception {
		Jobs.login();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Jobs.settle();
		click(c.get(), R.id.rb_my_center);
		Jobs.settle();
		return c;
	}

	/** The profile row opens its screen (the address one as the region picker opens it); typed and saved, its result comes back. */
	private static void edit(Activity me, int row, Class<? extends Activity> screen, Intent opens, int field, String text) {
		click(me, row);
		Intent in = next(me);
		Activity edit = open(screen, opens == null ? in : opens);
		type(edit, field, text);
		click(edit, R.id.ok_btn);
		Jobs.settle();
		// The editor's result code and Intent are delivered to the profile by hand, as a real
		// return would bring them.
		shadowOf(me).receiveResult(in, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** The code the SMS brings (the stand-in sends none): the one the screen kept from SendSms's answer. */
	private static String sentCode(Activity a) throws Exception {
		return (String) Jobs.field(a, "codes");
	}

	private static String pass() {
		// The password saved in preferences, compared with the lower-case md5 in the tests.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "pass");
	}

	private static Intent next(Activity a) {
		// Takes the next started Intent from the shadow's queue, or null when none was started;
		// each call consumes one.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> texts(Activity a) {
		// Idles the main looper first, so posted UI updates appear in the collected texts.
		shadowOf(Looper.getMainLooper()).idle();
		return Jobs.texts(a.getWindow().getDecorView());
	}

	private static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed or absent dialog gives an empty list, so contains checks fail instead of
		// throwing.
		return d != null && d.isShowing() ? Jobs.texts(d.getWindow().getDecorView()) : Collections.<String>emptyList();
	}

	private static List<String> items(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// String.valueOf also covers list items that are not strings.
			out.add(String.valueOf(l.getAdapter().getItem(i)));
		}
		return out;
	}

	/** The ledger rows (title and amount) under the list's header and footer. */
	private static List<List<String>> rows(ListView l) {
		// The list has header and footer views, so the records come from the wrapped adapter.
		android.widget.ListAdapter a = ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < a.getCount(); i++) {
			List<String> t = Jobs.texts(a.getView(i, null, l));
			// Texts 0 and 2 of each row view are taken as the title and the amount.
			out.add(Arrays.asList(t.get(0), t.get(2)));
		}
		return out;
	}

	private static String auth() {
		// Acode and uid make raw requests act as the logged-in user.
		return "&Acode=" + CommonUtil.getUserAcode(UserInfoUtil.getUser()) + "&uid=" + Jobs.USER;
	}

	private static String login(String user, String password) throws Exception {
		// pwd is the md5 of the password and ip is empty. The raw answer body is returned for
		// contains checks.
		return Jobs.get("Action=Login&user=" + user + "&pwd=" + CommonUtil.md5(password) + "&ip=");
	}

}
