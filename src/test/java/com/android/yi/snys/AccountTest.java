/*
 * Drives the account screens end to end with Robolectric. Each test launches an activity, types
 * into its fields, presses its buttons, and waits for the worker-thread answer. It then checks the
 * result code, the "preference" file, and what the server reports through get. The Sina test
 * chains screens by hand: it launches AccountAct with the intent LoginAct started, feeds its
 * WebViewClient the redirect weibo would send, and passes the result back to LoginAct.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.LoginAct;
import com.android.yi.snys.act.RegistAct;
import com.android.yi.snys.act.SettingsAct;

import org.json.JSONObject;
import org.junit.Test;

import server.ApiServer;

/** Sign in, register, QQ and Sina weibo. */
public class AccountTest extends AppTestBase {

	/**
	 * This is the same preference file the screens use, so the tests see exactly what sign-in
	 * stored.
	 */
	static SharedPreferences prefs() {
		return context().getSharedPreferences("preference", 0);
	}

	static Intent login(String type) {
		return new Intent(context(), LoginAct.class).putExtra("type", type);
	}

	@Test
	public void signInChecksItsFieldsAndStoresTheCode() {
		LoginAct act = launch(LoginAct.class, login("settings"));
		// Empty fields are rejected before any request is made, so the toast is already there.
		// Answers from the server need waitForToast instead.
		press(act, R.string.login_txt);
		assertEquals("登录名不能为空", toast());
		type(act, R.id.login_uname, ApiServer.SEED_USER);
		press(act, R.string.login_txt);
		assertEquals("密码不能为空", toast());
		type(act, R.id.login_pwd, "wrong-password");
		press(act, R.string.login_txt);
		waitForToast(act.getString(R.string.login_failed));
		// A rejected password leaves no session code behind.
		assertTrue(prefs().getString("code", "").isEmpty());

		type(act, R.id.login_pwd, ApiServer.SEED_PASSWORD);
		press(act, R.string.login_txt);
		waitFor(act::isFinishing);
		assertEquals(9997, shadowOf(act).getResultCode());
		assertTrue(prefs().getBoolean("login", false));
		// A successful sign-in stores the 32-character code the server returned.
		assertEquals(32, prefs().getString("code", "").length());
	}

	@Test
	public void registerChecksEmailPasswordAndNameThenSignsIn() throws Exception {
		RegistAct act = launch(RegistAct.class, new Intent(context(), RegistAct.class).putExtra("type", "info"));
		type(act, R.id.regist_email, "not-an-email");
		press(act, R.string.regist_txt);
		assertEquals(act.getString(R.string.email_not_right), toast());
		type(act, R.id.regist_email, "new.user@example.com");
		type(act, R.id.regist_pwd, "12345");
		press(act, R.string.regist_txt);
		// Five characters are refused, while the six used below pass this check.
		assertEquals("密码长度不能少于6位", toast());
		type(act, R.id.regist_email, ApiServer.SEED_USER);
		type(act, R.id.regist_pwd, "123456");
		press(act, R.string.regist_txt);
		// The seed user's email already exists, so the server refuses a second registration with
		// it.
		waitForToast(act.getString(R.string.regist_email_exist));

		type(act, R.id.regist_email, "new.user@example.com");
		press(act, R.string.regist_txt);
		waitFor(act::isFinishing);
		assertEquals(9998, shadowOf(act).getResultCode());
		assertTrue(prefs().getBoolean("login", false));
		// The account now exists, because signing in with the new email and password returns a
		// code.
		assertTrue(get("user/login?user_name=new.user@example.com&user_password=123456").contains("code"));
	}

	@Test
	public void qqSignInBindsTheNickname() throws Exception {
		LoginAct act = launch(LoginAct.class, login("friend"));
		press(act, R.string.login_by_qq);
		waitFor(act::isFinishing);
		assertEquals(9992, shadowOf(act).getResultCode());
		// The QQ flow ends with 9992. The server's binding under the current session code then
		// holds a QQ account, a token containing "#", and both sync keywords, product first.
		JSONObject qq = new JSONObject(get("user/get_binding?code=" + prefs().getString("code", ""))).getJSONObject("user_qq");
		assertTrue(qq.getString("account").startsWith("QQ"));
		assertTrue(qq.getString("token").contains("#"));
		assertEquals("product#information", qq.getString("sync"));
	}

	@Test
	public void sinaAuthorisationBindsAndSignsIn() throws Exception {
		String code = signIn();
		LoginAct login = launch(LoginAct.class, login("settings"));
		press(login, R.string.login_by_sina);
		Intent started = nextStarted(login);
		assertEquals("sina", started.getStringExtra("weibo"));

		AccountAct act = launch(AccountAct.class, started);
		WebView web = act.findViewById(R.id.accountWeb);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page.contains("client_id=YOUR_SINA_APP_KEY"));
		// The state is the code from signIn, at the very end of the URL, and URL encoding leaves
		// it unchanged.
		assertTrue(page.endsWith("state=" + code));
		// weibo's page, a sign-in service, sends the browser to the redirect URI
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://203.0.113.1/api/app/sina/callback?code=AUTH42xyz&state=" + code);
		// The callback request runs on a worker thread, so the test waits for the activity to
		// finish.
		waitFor(act::isFinishing);
		assertEquals(9993, shadowOf(act).getResultCode());
		String newCode = prefs().getString("code", "");
		// The session code stored after authorising carries a Sina binding with the account the
		// server derived from the weibo code.
		assertEquals("weibo_AUTH42", new JSONObject(get("user/get_binding?code=" + newCode)).getJSONObject("user_sina").getString("account"));
		// The binding under the old code, the one sent as state, also records the full weibo code.
		assertTrue(get("user/get_binding?code=" + code).contains("AUTH42xyz"));

		// The result is handed back to LoginAct by hand. LoginAct then finishes with 9997, the
		// same code as a password sign-in.
		shadowOf(login).receiveResult(started, 9993, null);
		assertEquals(9997, shadowOf(login).getResultCode());
		SettingsAct settings = launch(SettingsAct.class, null);
		// The settings screen loads its bindings asynchronously, so the test waits until Sina
		// shows as bound before checking that QQ is still unbound.
		waitFor(() -> text(settings, R.id.bindSinaStateTv).equals(settings.getString(R.string.already_bind)));
		assertEquals(settings.getString(R.string.un_bind), text(settings, R.id.bindQqStateTv));
	}
}
