/*
 * Tests the friends circle, the settings screen and the per-account sync screen against the server
 * stub. The circle tests page a feed by scrolling and reload it with the app's Refresh broadcast.
 * The settings tests change binding and follow state on the stub through direct calls such as
 * sina/callback, then check the labels the screen shows. Results passed between screens are
 * delivered by hand with receiveResult, and the stored binding is read back through BuyiDB.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.AccountSetAct;
import com.android.yi.snys.act.FrameAct;
import com.android.yi.snys.act.FriendsAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.SettingsAct;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.db.BuyiDB;

import org.json.JSONObject;
import org.junit.Test;

/** Friends circle, settings, account sync settings. */
public class FriendsSettingsTest extends AppTestBase {

	@Test
	public void circleListsFollowedBusinessesActionsAndPages() throws Exception {
		signIn();
		FriendsAct act = launch(FriendsAct.class, null);
		ListViewEx list = act.findViewById(R.id.friendsLv);
		// The first page holds ten rows. Rows of different kinds open different detail screens:
		// row 0 opens a business and row 1 opens news.
		waitFor(() -> rows(list) == 10);
		clickRow(list, 0);
		Intent followed = nextStarted(act);
		assertEquals(BusinessDetailAct.class.getName(), followed.getComponent().getClassName());
		assertEquals("1", followed.getStringExtra("bId"));
		clickRow(list, 1);
		assertEquals(ZiXunDetailAct.class.getName(), nextStarted(act).getComponent().getClassName());
		// Scrolling to the end loads the next page, which adds three rows for the seed user.
		scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		// Row 12, the last loaded row, opens product 2.
		clickRow(list, 12);
		Intent product = nextStarted(act);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("pId"));
	}

	@Test
	public void refreshBroadcastReloadsTheCircle() throws Exception {
		// A newly registered user follows nothing, so the circle first shows its empty tips.
		String code = new JSONObject(get("user/register?user_name=fresh@example.com&user_password=123456")).getString("code");
		context().getSharedPreferences("preference", 0).edit().putBoolean("login", true).putString("code", code).commit();
		FriendsAct act = launch(FriendsAct.class, null);
		waitFor(() -> act.findViewById(R.id.emptyTips).getVisibility() == View.VISIBLE);
		get("business/friend?business_id=5&code=" + code);
		// The user has just followed business 5 directly on the stub, and the Refresh broadcast
		// makes the screen reload. Four rows appear and the tips are hidden.
		context().sendBroadcast(new Intent("com.android.industry1671.Refresh"));
		ListViewEx list = act.findViewById(R.id.friendsLv);
		waitFor(() -> rows(list) == 4);
		assertEquals(View.GONE, act.findViewById(R.id.emptyTips).getVisibility());
	}

	@Test
	public void refreshAfterPagingStartsFromTheFirstPage() throws Exception {
		signIn();
		FriendsAct act = launch(FriendsAct.class, null);
		ListViewEx list = act.findViewById(R.id.friendsLv);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		// A refresh after paging restarts at page one, so thirteen rows drop back to ten rather
		// than growing.
		context().sendBroadcast(new Intent("com.android.industry1671.Refresh"));
		waitFor(() -> rows(list) != 13);
		assertEquals(10, rows(list));
	}

	/**
	 * Returns the parent of the given child, the clickable settings row that holds that icon or
	 * label.
	 */
	static View row(SettingsAct act, int childId) {
		return (View) act.findViewById(childId).getParent();
	}

	@Test
	public void settingsShowBindingsFollowTheAppAndSignOut() throws Exception {
		String code = signIn();
		SettingsAct act = launch(SettingsAct.class, null);
		// Signed in with no sina binding, the bind label reads un_bind.
		waitFor(() -> text(act, R.id.bindSinaStateTv).equals(act.getString(R.string.un_bind)));
		click(act, R.id.guanzhu_sinaLayout);
		// Following sina while unbound only shows a toast asking the user to bind first.
		waitForToast("请去绑定微博，然后在关注");

		get("sina/callback?code=AUTH99&state=" + code);
		// The stub callback has now bound sina for this code, so following succeeds and the stub
		// reports is_follow as true. A second click only shows the already-followed toast.
		click(act, R.id.guanzhu_sinaLayout);
		waitFor(() -> text(act, R.id.sinaStateTv).equals(act.getString(R.string.already_guanzhu)));
		// The sina bind label keeps its un_bind text after following.
		assertEquals(act.getString(R.string.un_bind), text(act, R.id.bindSinaStateTv));
		assertEquals("true", get("app/is_follow?type=sina&code=" + code));
		click(act, R.id.guanzhu_sinaLayout);
		assertEquals("已关注", toast());

		// Clicking the qzone row binds QQ and reloads the bind labels, so sina also reads
		// already_bind now.
		row(act, R.id.qzoneIcon).performClick();
		waitFor(() -> text(act, R.id.bindQqStateTv).equals(act.getString(R.string.already_bind)));
		assertEquals(act.getString(R.string.already_bind), text(act, R.id.bindSinaStateTv));

		// Exit sets login to false and code to an empty string, then starts FrameAct.
		press(act, R.string.exit);
		SharedPreferences prefs = context().getSharedPreferences("preference", 0);
		assertFalse(prefs.getBoolean("login", true));
		assertEquals("", prefs.getString("code", null));
		assertEquals(FrameAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}

	@Test
	public void accountSettingsSaveTheSyncChoice() throws Exception {
		String code = signIn();
		get("sina/callback?code=AUTH55&state=" + code);
		SettingsAct settings = launch(SettingsAct.class, null);
		waitFor(() -> text(settings, R.id.bindSinaStateTv).equals(settings.getString(R.string.already_bind)));
		// With sina bound, its row opens AccountSetAct with type sina.
		row(settings, R.id.sinaIcon).performClick();
		Intent open = nextStarted(settings);
		assertEquals(AccountSetAct.class.getName(), open.getComponent().getClassName());
		assertEquals("sina", open.getStringExtra("type"));

		AccountSetAct act = launch(AccountSetAct.class, open);
		// The title shows the account name the stub built from the callback code.
		assertEquals("weibo_AUTH55", text(act, R.id.account_title));
		assertTrue(((android.widget.CheckBox) act.findViewById(R.id.ansy_publish_product)).isChecked());
		// Unticking product sync leaves information as the sync choice that save sends.
		act.findViewById(R.id.ansy_publish_product).performClick();
		press(act, R.string.save);
		waitFor(act::isFinishing);
		// Save finishes with result code 9987 and puts the sync choice in the result intent, and
		// the stub stores the same value.
		assertEquals(9987, shadowOf(act).getResultCode());
		assertEquals("information", shadowOf(act).getResultIntent().getStringExtra("sync"));
		assertEquals("information", new JSONObject(get("user/get_binding?code=" + code)).getJSONObject("user_sina").getString("sync"));

		// Passing that result to settings makes it write the sync choice into BuyiDB.
		shadowOf(settings).receiveResult(open, 9987, shadowOf(act).getResultIntent());
		BindItem stored = new BuyiDB(settings).queryState();
		assertEquals("information", stored.getSinaSync());
	}

	@Test
	public void bindingSinaReloadsTheBindingRow() throws Exception {
		String code = signIn();
		SettingsAct act = launch(SettingsAct.class, null);
		waitFor(() -> text(act, R.id.bindSinaStateTv).equals(act.getString(R.string.un_bind)));
		// While unbound, the sina row opens AccountAct. The binding itself is made on the stub,
		// and result 9993 is then handed back so that settings reloads.
		row(act, R.id.sinaIcon).performClick();
		Intent bind = nextStarted(act);
		assertEquals(AccountAct.class.getName(), bind.getComponent().getClassName());
		get("sina/callback?code=AUTH31&state=" + code);
		shadowOf(act).receiveResult(bind, 9993, null);
		waitFor(() -> text(act, R.id.bindSinaStateTv).equals(act.getString(R.string.already_bind)));
		row(act, R.id.sinaIcon).performClick();
		Intent open = nextStarted(act);
		// The next click opens the sync screen with the reloaded BindItem, whose account matches
		// the new callback code.
		assertEquals("weibo_AUTH31", ((BindItem) open.getSerializableExtra("item")).getSinaAccount());
	}
}
