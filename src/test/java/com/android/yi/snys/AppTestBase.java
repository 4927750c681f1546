package com.android.yi.snys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yi.snys.act.ListViewEx;

import com.android.yi.snys.utils.AnimationTools;
import com.android.yi.snys.utils.NetWorkUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/** Starts the server stub in-process and points the app at it; helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// A new server instance for every test.
		server = new ApiServer(0);
		server.start();
		// Must be set before any screen launches, since the app takes its server address from this
		// property; it is cleared after each test.
		System.setProperty(NetWorkUtils.SERVER_PROPERTY, server.baseUrl());
		// Static flag, so a value left by one test would otherwise carry into the next in the same
		// JVM.
		AnimationTools.left_isShow = false;
	}

	@After
	public void stopServer() {
		System.clearProperty(NetWorkUtils.SERVER_PROPERTY);
		server.stop();
	}

	protected static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the server's answers arrive from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// A condition that already holds returns after one idle, with no sleep; past 15 seconds
		// the test fails on the assertion below.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs everything queued on the main looper, including replies posted from worker
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A null intent becomes a plain explicit intent for the type; setup() takes the screen through
	 * create, start and resume.
	 */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (intent == null)
			intent = new Intent(context(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launches a screen while the device is offline, then brings the network back. */
	protected static <T extends Activity> T launchOffline(Class<T> type, Intent intent) {
		ConnectivityManager manager = context().getSystemService(ConnectivityManager.class);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// Only the launch sees no network; the finally block restores the previous state even if
		// the launch throws.
		shadowOf(manager).setActiveNetworkInfo(null);
		try {
			return launch(type, intent);
		} finally {
			shadowOf(manager).setActiveNetworkInfo(online);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the button that shows the given word, as a user does. */
	protected static void press(Activity a, int stringId) {
		Button button = findButton(a.getWindow().getDecorView(), a.getString(stringId));
		assertTrue("no button " + a.getString(stringId), button != null && button.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Button findButton(View v, String word) {
		// Matches only a shown button whose text equals the word exactly; the first in depth-first
		// order wins.
		if (v instanceof Button && v.isShown() && word.contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), word);
				if (b != null)
					return b;
			}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String expected) {
		waitFor(() -> expected.equals(toast()));
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The rows of a list, leaving out its "more" footer. */
	protected static int rows(ListView lv) {
		// A null adapter counts as 0 rows; for example 10 rows plus a footer give a count of 11,
		// returned as 10.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	protected static void clickRow(ListView lv, int position) {
		// The row view is built fresh by the adapter, and the id passed equals the position.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a list to its end and lets it come to rest, as a user's fling does. */
	protected static void scrollToEnd(ListViewEx lv) {
		// Lays the list out at 480x800 so its last visible position is real; the loop runs at most
		// getCount() times.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		for (int i = 0; i < lv.getCount() && lv.getLastVisiblePosition() < lv.getCount() - 1; i++)
			lv.scrollListBy(400);
		// The idle scroll state is what the list reacts to at its end, as after a fling.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Calls the server directly, as a check of what it now holds. */
	protected String get(String call) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/api/app/" + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs the seed user in the way LoginAct leaves it: "login" and "code" in the preferences. */
	protected String signIn() throws Exception {
		String code = new JSONObject(get("user/login?user_name=" + ApiServer.SEED_USER + "&user_password="
				+ ApiServer.SEED_PASSWORD)).getString("code");
		// commit() writes synchronously, so a screen launched right after reads the signed-in
		// state.
		context().getSharedPreferences("preference", 0).edit().putBoolean("login", true).putString("code", code).commit();
		return code;
	}
}
