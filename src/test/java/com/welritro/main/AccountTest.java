/*
 * Robolectric tests that drive the account screens and helpers against BackendStub: phone login,
 * registration with a texted code, password reset, login through each third-party platform,
 * logout, the 20005 session-expiry path, the login prompt after favouriting, and chat. setUp
 * starts the app through Host, drops any activity it asked to start and logs chat out before each
 * test. Answers come back asynchronously, so the tests wait with Host.runUntil on a condition and
 * a time limit in milliseconds, and assert that it became true. They read toasts, dialogs and
 * activity results through Robolectric shadows. The passengers helper acts as a probe: a screen
 * that needs the user stays open only while the session is accepted.
 */
package com.welritro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.chat.EMChatManager;
import com.welritro.main.Activity.LoginActivity;
import com.welritro.main.Activity.MyChatActivity;
import com.welritro.main.Activity.PasengerListActivity;
import com.welritro.main.Activity.PreviewInfoActivity;
import com.welritro.main.Activity.RegisterActivity;
import com.welritro.main.Activity.WebActivity;
import com.welritro.main.Activity.WeilverInfoActivity;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverChat;
import com.welritro.main.Util.WeilverLogin;
import com.welritro.main.Util.WeilverShare;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** Account jobs: phone login, register, reset password, third-party login, logout, login prompts, chat. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The backend accepts this phone with this password, so login succeeds; with 654321 it answers
	 * 10014.
	 */
	static final String PHONE = "13800000000", PASS = "123456";
	Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Emptied before the app starts, so third-party platforms set up in an earlier test do not
		// carry into this one.
		Host.platforms().clear();
		Host.startApp();
		// a screen the app asked for (the first run's city choice) would load the saved state
		// while a login is half done
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Each test starts without a chat session; the chat test then checks that leaving the chat
		// ends it.
		EMChatManager.getInstance().logout();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Waits up to 15 seconds, because the toast appears only after the backend answers. A toast
	 * with different text keeps it waiting until the limit.
	 */
	static boolean toastSays(String text) {
		return Host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	static String dialogText() {
		// Collects every text in the latest dialog's window. A test calls it only after some
		// dialog has been shown.
		return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * No listener is passed, so completion is seen only through the saved preference below.
	 */
	void phoneLogin() {
		WeilverLogin.loginPhone(app, PHONE, PASS, null);
		// saved too, since every screen's resume loads the saved state
		assertTrue(Host.runUntil(() -> app.getSharedPreferences("com_weibo_sdk_android", 0).getBoolean("phoneLogined", false), 15000));
	}

	/** Opens a screen whose request needs the user, until it has loaded or closed. */
	static PasengerListActivity passengers() {
		// MAX_NUM caps how many travellers can be picked, here 9.
		PasengerListActivity p = Host.launch(PasengerListActivity.class, new Intent().putExtra("MODEL", 1).putExtra("MAX_NUM", 9));
		// Done means either finishing, when the request was refused, or the loading dialog gone,
		// when the list loaded. Callers tell these apart with isFinishing.
		assertTrue(Host.runUntil(() -> p.isFinishing() || !ShadowDialog.getLatestDialog().isShowing(), 15000));
		return p;
	}

	@Test
	public void phoneLogin_buttonNeedsBothFields_wrongPasswordShowsServerMessage_rightOneLogsIn() {
		LoginActivity a = Host.launch(LoginActivity.class, null);
		// The login button stays unclickable until both the username and the password fields have
		// text.
		assertFalse(a.findViewById(R.id.LoginActivityLogin).isClickable());
		type(a, R.id.LoginActivityUsername, PHONE);
		assertFalse(a.findViewById(R.id.LoginActivityLogin).isClickable());
		type(a, R.id.LoginActivityPassword, "654321");
		assertTrue(a.findViewById(R.id.LoginActivityLogin).isClickable());
		click(a, R.id.LoginActivityLogin);
		// A wrong password keeps the user logged out on the login screen and shows the server's
		// message with its code appended.
		assertTrue(toastSays("手机号或密码错误:10014"));
		assertFalse(Constance.isLogin());
		assertFalse(a.isFinishing());

		type(a, R.id.LoginActivityPassword, PASS);
		// Cleared, so the assertion below proves that login sets it again from the user's
		// location.
		Constance.pushTag = null;
		click(a, R.id.LoginActivityLogin);
		assertTrue(Host.runUntil(a::isFinishing, 15000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The caller learns of the login through LOGIN_SUCCESS as the result code.
		assertEquals(LoginActivity.LOGIN_SUCCESS, shadowOf(a).getResultCode());
		assertEquals("测试用户", Constance.userName);
		// the user's location (SHA) and its zone from the local database
		assertEquals("SHA|上海|HUADONG", Constance.location + "|" + Constance.locationName + "|" + Constance.pushTag);
		// Clearing the flag in memory and reloading it shows that phoneLogined was saved, not only
		// set.
		Constance.phoneLogined = false;
		Constance.load(app);
		assertTrue(Constance.phoneLogined);
		// The passenger list stays open, which shows the server accepts the new session.
		assertFalse(passengers().isFinishing());
	}

	@Test
	public void register_codeCountdownTermsThenLogsInAndClosesBothScreens() {
		// The last four digits, 5678, come back in the default user name asserted at the end.
		String phone = "13912345678";
		LoginActivity a = Host.launch(LoginActivity.class, null);
		type(a, R.id.LoginActivityUsername, phone);
		click(a, R.id.LoginActivityRegister);
		// The phone typed on the login screen is carried over to the register screen.
		assertTrue(Host.runUntil(() -> Host.top instanceof RegisterActivity, 5000));
		RegisterActivity r = (RegisterActivity) Host.top;
		assertEquals(phone, ((TextView) r.findViewById(R.id.RegisterActivityUsername)).getText().toString());

		click(r, R.id.RegisterActivityUserTerms);
		Intent terms = shadowOf(r).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://www.travelapp.example/terms.html", terms.getStringExtra("url"));

		// A ten-digit number is refused at once with a toast, before any request is sent.
		type(r, R.id.RegisterActivityUsername, "1391234567");
		click(r, R.id.RegisterActivityGetCode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(r, R.id.RegisterActivityUsername, phone);
		click(r, R.id.RegisterActivityGetCode);
		assertTrue(toastSays("已发送验证码到" + phone));
		TextView getCode = r.findViewById(R.id.RegisterActivityGetCode);
		// The pattern expects a count from 50 to 59 seconds within five seconds of sending, and
		// the button cannot be clicked while it counts down.
		assertTrue(Host.runUntil(() -> getCode.getText().toString().matches("5\\ds后重新发送"), 5000));
		assertFalse(getCode.isClickable());
		// BackendStub records the codes it sends, so the test can type the real one.
		String code = BackendStub.lastCode(phone);
		assertNotNull(code);

		// Dropping the first digit gives a wrong five-digit code. The toast is checked right away,
		// with no wait.
		type(r, R.id.RegisterActivityCode, code.substring(1));
		type(r, R.id.RegisterActivityPassword, "abcdef");
		// The agreement box toggles. The first click unchecks it and makes Register unclickable;
		// the second checks it again.
		click(r, R.id.RegisterActivityAgreement);
		assertFalse(r.findViewById(R.id.RegisterActivityRegister).isClickable());
		click(r, R.id.RegisterActivityAgreement);
		click(r, R.id.RegisterActivityRegister);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		type(r, R.id.RegisterActivityCode, code);
		click(r, R.id.RegisterActivityRegister);
		assertTrue(Host.runUntil(r::isFinishing, 15000));
		assertEquals(1, shadowOf(r).getResultCode());
		assertTrue(Constance.phoneLogined);
		assertEquals("用户5678", Constance.userName);
		// The result is handed to LoginActivity by hand. Result code 1 makes it finish, so both
		// screens close.
		a.onActivityResult(1, shadowOf(r).getResultCode(), null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void resetPassword_codeIsReportedThenNewPasswordLogsIn() {
		LoginActivity a = Host.launch(LoginActivity.class, null);
		type(a, R.id.LoginActivityUsername, PHONE);
		click(a, R.id.LoginActivityFindPass);
		assertTrue(Host.runUntil(() -> Host.top instanceof RegisterActivity, 5000));
		RegisterActivity r = (RegisterActivity) Host.top;
		// RegisterActivity also handles the password reset, and its button label shows which mode
		// it is in.
		assertEquals("使用新密码登录", ((TextView) r.findViewById(R.id.RegisterActivityRegister)).getText().toString());
		click(r, R.id.RegisterActivityGetCode);
		assertTrue(toastSays("已发送验证码到" + PHONE));
		type(r, R.id.RegisterActivityCode, BackendStub.lastCode(PHONE));
		type(r, R.id.RegisterActivityPassword, "654321");
		click(r, R.id.RegisterActivityRegister);
		assertTrue(Host.runUntil(r::isFinishing, 15000));
		assertEquals(1, shadowOf(r).getResultCode());
		// A reset leaves the user logged in with the new password.
		assertTrue(Constance.phoneLogined);
	}

	@Test
	public void thirdPartyLogin_cancelStaysLoggedOut_eachPlatformLogsInThroughItsRoute() throws Exception {
		LoginActivity a = Host.launch(LoginActivity.class, null);
		// No platform has been set up through Host.signsIn, so pressing the button ends like a
		// cancel: the user stays logged out, the screen stays open and no progress dialog is left.
		click(a, R.id.LoginActivitySINA);
		Host.run(300);
		assertFalse(Constance.isLogin());
		assertFalse(a.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Each platform gets a user id and a nickname. The expected names below show weibo and
		// weixin names built from the id, while the QQ nickname is used as it is.
		Host.signsIn(SinaWeibo.NAME, "s1", "nick-s1");
		Host.signsIn(QZone.NAME, "q1", "nick-q1");
		Host.signsIn(Wechat.NAME, "w1", "nick-w1");
		int[] buttons = {R.id.LoginActivitySINA, R.id.LoginActivityQQ, R.id.LoginActivityWX};
		String[] names = {"weibo用户s1", "nick-q1", "weixin用户w1"};
		for (int i = 0; i < 3; i++) {
			LoginActivity b = Host.launch(LoginActivity.class, null);
			click(b, buttons[i]);
			assertTrue(Host.runUntil(b::isFinishing, 15000));
			assertEquals(names[i], Constance.userInfo.username);
			assertTrue(i == 0 ? Constance.sinaLogined : i == 1 ? Constance.qqLogined : Constance.wxLogined);
			assertFalse(passengers().isFinishing());
			// Logging out after each platform means the next one starts logged out.
			WeilverLogin.logout(app, null);
		}
	}

	@Test
	public void logout_clearsStateTablesAndBindings() throws Exception {
		// A favourite saved while logged out puts one row in the local table, so the test can see
		// logout clear it.
		new Weilver(new JSONObject().put("wleid", "10001")).changeFavourited(app, null);
		Host.signsIn(QZone.NAME, "q2", "nick-q2");
		LoginActivity a = Host.launch(LoginActivity.class, null);
		click(a, R.id.LoginActivityQQ);
		assertTrue(Host.runUntil(a::isFinishing, 15000));
		assertTrue(WeilverShare.qqIsBinded(app));
		assertEquals(1, DatabaseManager.getDatabaseManager(app).getFavouriteNum());

		boolean[] told = {false};
		// told is checked as soon as logout returns, so the listener must be called before logout
		// returns.
		WeilverLogin.logout(app, new WeilverLogin.OnLoginListener() {
			@Override
			public void onLoginFailed(int platform, int errorCode, String msg) {
			}

			@Override
			public void onLogout() {
				told[0] = true;
			}
		});
		assertTrue(told[0]);
		assertFalse(Constance.isLogin());
		assertEquals("", Constance.authkey);
		assertEquals(0, DatabaseManager.getDatabaseManager(app).getFavouriteNum());
		assertFalse(WeilverShare.qqIsBinded(app));
		// Reloading from storage shows that the logged-out state was saved.
		Constance.load(app);
		assertFalse(Constance.isLogin());
	}

	@Test
	public void answer20005_logsOutAndAsksToLogInAgain() {
		phoneLogin();
		Host.startBackend(); // the server has forgotten the session: the app's key is stale
		// A PreviewInfoActivity with empty extras plays the caller that receives the child's 20005
		// result.
		PreviewInfoActivity parent = Host.launch(PreviewInfoActivity.class, new Intent().putExtras(new Bundle()));
		PasengerListActivity p = passengers();
		assertTrue(p.isFinishing());
		assertEquals("用户身份验证失败，请重新登录error20005", ShadowToast.getTextOfLatestToast());
		assertFalse(Constance.isLogin());
		assertEquals("", Constance.authkey);
		// The child finishes with 20005 as its result code. Given that code, the caller shows a
		// toast and opens login.
		assertEquals(20005, shadowOf(p).getResultCode());
		parent.onActivityResult(0, shadowOf(p).getResultCode(), null);
		assertEquals("登录状态异常，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginPrompt_afterFavouritingSeveralWhileLoggedOut_opensLogin() throws Exception {
		Constance.alertLoginShowed = true; // the subscription prompt was shown before
		for (String id : new String[]{"10001", "10002"})
			new Weilver(new JSONObject().put("wleid", id)).changeFavourited(app, null);
		PreviewInfoActivity p = Host.launch(PreviewInfoActivity.class, new Intent().putExtras(new Bundle()));
		Host.run(500);
		// With favourites saved while logged out, leaving the screen is stopped by a dialog that
		// names the count, here 2.
		click(p, R.id.PreviewInfoActivityBack);
		assertFalse(p.isFinishing());
		assertTrue(dialogText().contains("已收藏了2条航路"));
		ShadowDialog.getLatestDialog().findViewById(R.id.WeilverAlertDialogConfirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// favLoginShowed records that this prompt has been shown.
		assertTrue(Constance.favLoginShowed);
	}

	@Test
	public void chat_logsInSendsAndLogsOutOnLeaving() {
		phoneLogin();
		WeilverInfoActivity w = Host.launch(WeilverInfoActivity.class, new Intent().putExtra("wleid", "10001"));
		// The contact button is shown only after the deal has loaded.
		assertTrue(Host.runUntil(() -> w.findViewById(R.id.WeilverInfoActivityPhone).isShown(), 15000));
		click(w, R.id.WeilverInfoActivityPhone);
		Intent i = shadowOf(w).getNextStartedActivity();
		// The chat activity is built from the intent the contact button started, so it gets the
		// same extras.
		ActivityController<MyChatActivity> chat = Robolectric.buildActivity(MyChatActivity.class, i).setup();
		Host.run(100);
		// The toast shows that chat logged in with the user's uid.
		assertEquals(Constance.userUid + "login", ShadowToast.getTextOfLatestToast());
		// Opening the chat sends one message to the service conversation.
		assertEquals("[test]", EMChatManager.getInstance().getConversation(WeilverChat.SERVICE).getAllMessages().toString());
		chat.pause().stop().destroy();
		// Sending fails after the activity is destroyed, which shows that the chat session ended
		// with it.
		assertFalse(EMChatManager.getInstance().sendTextMessage(WeilverChat.SERVICE, "after"));
	}
}
