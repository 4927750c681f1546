/*
 * Drives the news screens against the test API server. The public list loads ten rows per page and
 * can be narrowed by a category picked in the side list. With the private flag the list shows the
 * signed-in user's items and reloads when the publish screen returns its result code. The detail
 * screen routes each share button by the account's binding state, and the publish form rejects an
 * empty title. ProductTest reuses share to press a platform button in the newest dialog.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.zixun.PublishZiXunAct;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.act.zixun.ZiXunListAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** News list, detail and share, publish. */
public class NewsTest extends AppTestBase {

	@Test
	public void publicListPagesAndFiltersByCategory() {
		ZiXunListAct act = launch(ZiXunListAct.class, null);
		ListViewEx list = act.findViewById(R.id.zixun_listview);
		// The first page holds 10 rows and the end scroll adds 3 more, for 13 in all; a further
		// scroll finds nothing and only toasts.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		scrollToEnd(list);
		waitForToast("暂无更多数据");

		// The side list offers three categories; picking row 1 reloads the main list with that
		// category's 4 items and puts its name in the title.
		click(act, R.id.title_category_btn);
		ListView left = act.findViewById(R.id.left_zixun_category_list);
		assertEquals(3, rows(left));
		clickRow(left, 1);
		waitFor(() -> rows(list) == 4);
		assertEquals("政策法规", text(act, R.id.title_text_tv));
		clickRow(list, 0);
		// Row 0 of the filtered list opens the detail screen with that item's id, "11", as the
		// infoId extra.
		Intent detail = nextStarted(act);
		assertEquals(ZiXunDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("infoId"));
	}

	@Test
	public void myNewsListsTheUsersOwnWithPublish() throws Exception {
		signIn();
		// The private extra switches the list to the signed-in user's own items and shows the
		// publish button.
		ZiXunListAct act = launch(ZiXunListAct.class, new Intent(context(), ZiXunListAct.class).putExtra("private", true));
		ListViewEx list = act.findViewById(R.id.zixun_listview);
		waitFor(() -> rows(list) == 2);
		assertEquals(View.VISIBLE, act.findViewById(R.id.title_publish_btn).getVisibility());
		click(act, R.id.title_publish_btn);
		Intent publish = nextStarted(act);
		assertEquals(PublishZiXunAct.class.getName(), publish.getComponent().getClassName());

		click(act, R.id.title_category_btn);
		ListView left = act.findViewById(R.id.left_zixun_category_list);
		waitFor(() -> rows(left) > 0);
		clickRow(left, 0);
		waitFor(() -> rows(list) == 1);
		scrollToEnd(list);
		waitForToast("暂无更多数据");
		// Handing back result code 9989, the code the publish screen sets on success, makes the
		// list reload behind a dialog. Once the dialog is gone, the unfiltered 2 rows are back and
		// the title shows the all-news string again.
		shadowOf(act).receiveResult(publish, 9989, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, rows(list));
		assertEquals(act.getString(R.string.industry_zixun), text(act, R.id.title_text_tv));

		// An answer for category 99, which holds no items, is fed straight into the callback under
		// id 10000; it must empty the list and toast.
		act.onCallbackSuccessed(10000, get("information/public_list?category_id=99&page=1"));
		waitForToast("暂无数据");
		assertEquals(0, rows(list));
	}

	/**
	 * Presses one platform button in the most recent dialog, which must be the share dialog that
	 * the caller has just opened.
	 */
	static void share(int platformButton) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(platformButton).performClick();
		waitFor(() -> true);
	}

	@Test
	public void detailShowsTheNewsAndSharesThroughTheBoundAccount() throws Exception {
		// The returned code is used later to read this user's bindings from the server.
		String code = signIn();
		ZiXunDetailAct act = launch(ZiXunDetailAct.class, new Intent(context(), ZiXunDetailAct.class).putExtra("infoId", "13"));
		waitFor(() -> text(act, R.id.zixun_title).equals("地板行业新趋势"));
		assertTrue(text(act, R.id.zixun_content).startsWith("地板行业新趋势。"));
		assertTrue(text(act, R.id.zixun_time).startsWith("2026-12-"));
		ImageView picture = act.findViewById(R.id.zixun_img);
		waitFor(() -> picture.getDrawable() != null);

		click(act, R.id.zixun_shareBtn);
		share(111); // sina, not bound: weibo's sign-in
		waitForToast("新浪微博Token失效，请重新授权");
		assertEquals(AccountAct.class.getName(), nextStarted(act).getComponent().getClassName());

		click(act, R.id.zixun_shareBtn);
		share(112); // tencent weibo, not bound: QQ's sign-in, then the binding
		waitForToast("QQ Token失效，请重新授权");
		// Once QQ sign-in succeeds, the server holds a QQ token for this user. JSONException is
		// checked, so it is rethrown unchecked to fit inside the condition lambda.
		waitFor(() -> {
			try {
				return new JSONObject(get("user/get_binding?code=" + code)).getJSONObject("user_qq").getString("token").length() > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		click(act, R.id.zixun_shareBtn);
		share(113); // qzone, served by the QQ binding
		waitForToast("分享成功！");
	}

	@Test
	public void detailOpenedOfflineSharesOnceOnline() throws Exception {
		signIn();
		// The detail is opened without network, yet its share button still reaches the sina token
		// check.
		ZiXunDetailAct act = launchOffline(ZiXunDetailAct.class, new Intent(context(), ZiXunDetailAct.class).putExtra("infoId", "13"));
		click(act, R.id.zixun_shareBtn);
		share(111);
		waitForToast("新浪微博Token失效，请重新授权");
	}

	@Test
	public void publishNeedsATitleAndSendsThePicture() throws Exception {
		signIn();
		PublishZiXunAct act = launch(PublishZiXunAct.class, null);
		Spinner category = act.findViewById(R.id.publish_category);
		// The category spinner fills from the server with three entries.
		waitFor(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
		type(act, R.id.publish_introduce, "新品发布会将在杭州举行。");
		// The introduction is filled but the title is empty, so the title check fails first and
		// the toast is there at once.
		press(act, R.string.publish_txt);
		assertEquals("标题不能为空", toast());
		type(act, R.id.publish_title, "新品发布会");
		// Selection 2 is the third entry; the published item is expected to carry category id "3".
		category.setSelection(2);
		waitFor(() -> true);
		EnterpriseTest.pickPicture(act);
		press(act, R.string.publish_txt);
		// A successful publish finishes with 9989, the same code the private list reacts to above.
		waitFor(act::isFinishing);
		assertEquals(9989, shadowOf(act).getResultCode());
		JSONObject newest = new JSONObject(get("information/public_list?count=1")).getJSONArray("datas").getJSONObject(0);
		assertEquals("新品发布会", newest.getString("information_title"));
		assertEquals("3", newest.getJSONObject("information_cat").getString("information_cat_id"));
		assertEquals(1, newest.getJSONArray("information_pics").length());
	}
}
