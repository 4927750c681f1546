/*
 * Drives the business list and detail screens against the in-process server stub and checks them
 * against the seed data it serves. Each test launches a screen and runs the main looper until the
 * stub's replies fill a list or a field. It then clicks rows, title buttons or side-menu entries
 * and checks the text shown, the next intent started or what the server now holds. Sign-in comes
 * only from the preferences that signIn writes, so tests that skip it run signed out.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.yi.snys.act.AccountAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.LoginAct;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.business.BusinessListAct;
import com.android.yi.snys.act.product.ProductAdapter;
import com.android.yi.snys.act.product.ProductDetailAct;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Business list and detail. */
public class BusinessTest extends AppTestBase {

	@Test
	public void listShowsContactsAndActionsByCategory() {
		BusinessListAct act = launch(BusinessListAct.class, null);
		ListViewEx list = act.findViewById(R.id.business_listview);
		// The seed list gives five rows, and rows leaves out the load-more footer, so this counts
		// businesses only.
		waitFor(() -> rows(list) == 5);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("恒通电动工具厂", ((android.widget.TextView) row.findViewById(R.id.business_title_tv)).getText().toString());
		assertEquals("电    话：0571-88002002", ((android.widget.TextView) row.findViewById(R.id.business_phone_tv)).getText().toString());
		assertEquals(3, ((LinearLayout) row.findViewById(R.id.business_actions)).getChildCount());
		// Every row is already loaded, so scrolling to the end asks for more, and the list answers
		// with its toast for no further data.
		scrollToEnd(list);
		waitForToast("暂无更多数据");

		click(act, R.id.title_category_btn);
		ListView left = act.findViewById(R.id.left_business_category_list);
		waitFor(() -> rows(left) == 5);
		// Side-menu row 3 is a category with three businesses, and picking it also sets the title
		// to that category's name.
		clickRow(left, 3);
		waitFor(() -> rows(list) == 3);
		assertEquals("卫浴洁具", text(act, R.id.title_text_tv));
		clickRow(list, 0);
		// A list row starts the detail with the business id as the String extra bId, here 3 for
		// the first business of that category.
		assertEquals("3", nextStarted(act).getStringExtra("bId"));
	}

	/**
	 * Builds a detail intent the same way the list rows do, with the id as the String extra bId.
	 */
	static Intent detail(String id) {
		return new Intent(context(), BusinessDetailAct.class).putExtra("bId", id);
	}

	@Test
	public void signedOutDetailAsksForSignInToFollowOrShare() {
		BusinessDetailAct act = launch(BusinessDetailAct.class, detail("2"));
		waitFor(() -> text(act, R.id.bdetail_company).equals("恒通电动工具厂"));
		assertEquals("联系人：李先生", text(act, R.id.bdetail_linkman));
		assertTrue(text(act, R.id.bdetail_introduce).startsWith("恒通电动工具厂专业经营"));
		// Signed out, following starts the sign-in screen.
		click(act, R.id.bdetail_attention);
		assertEquals(LoginAct.class.getName(), nextStarted(act).getComponent().getClassName());
		click(act, R.id.business_share);
		NewsTest.share(111);
		// After the share step, a signed-out user is sent to AccountAct.
		assertEquals(AccountAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}

	@Test
	public void detailOpenedOfflineNeitherFollowsNorCalls() throws Exception {
		signIn();
		// The screen is created while offline, and the network returns only after launch has
		// finished. The assertions below pin that follow and call then start no screen and open no
		// dialog.
		BusinessDetailAct act = launchOffline(BusinessDetailAct.class, detail("4"));
		click(act, R.id.bdetail_attention);
		click(act, R.id.bdetail_callPhone);
		assertNull(nextStarted(act));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailFollowsShowsItsProductsAndNewsAndCalls() throws Exception {
		String code = signIn();
		BusinessDetailAct act = launch(BusinessDetailAct.class, detail("4"));
		// The follow label reading attention shows that the detail reply has arrived and the
		// business is not yet followed.
		waitFor(() -> text(act, R.id.business_detail_attention).equals(act.getString(R.string.attention)));
		click(act, R.id.bdetail_attention);
		waitFor(() -> text(act, R.id.business_detail_attention).equals(act.getString(R.string.cancelAttention)));
		// Reading the detail back for this user shows follow as the string true, so the toggle
		// reached the stub and did not only change the label.
		assertEquals("true", new JSONObject(get("business/detail?business_id=4&code=" + code)).getString("follow"));
		click(act, R.id.bdetail_attention);
		waitFor(() -> text(act, R.id.business_detail_attention).equals(act.getString(R.string.attention)));
		assertEquals("false", new JSONObject(get("business/detail?business_id=4&code=" + code)).getString("follow"));

		click(act, R.id.title_category_btn);
		ListView side = act.findViewById(R.id.left_bdetail_category_list);
		ListViewEx list = act.findViewById(R.id.bdetail_listview);
		// Side-menu row 0 switches the list to this business's products, and row 1 switches it to
		// its news. Each pick replaces the rows and the title.
		clickRow(side, 0);
		waitFor(() -> rows(list) == 3);
		assertEquals(act.getString(R.string.bus_product_list), text(act, R.id.title_text_tv));
		click(act, R.id.title_category_btn);
		clickRow(side, 1);
		waitFor(() -> text(act, R.id.title_text_tv).equals(act.getString(R.string.bus_infomation_list)));
		assertEquals(3, rows(list));
		clickRow(list, 0);
		// The first news row of business 4 carries infoId 13.
		assertEquals("13", nextStarted(act).getStringExtra("infoId"));

		click(act, R.id.bdetail_callPhone);
		// Calling starts an intent whose data is a tel: URI built from the business phone number.
		assertEquals("tel:0571-88004004", nextStarted(act).getDataString());
	}

	@Test
	public void aCategoryWithNoBusinessesEmptiesTheList() {
		BusinessListAct act = launch(BusinessListAct.class, null);
		ListViewEx list = act.findViewById(R.id.business_listview);
		waitFor(() -> rows(list) == 5);
		click(act, R.id.title_category_btn);
		ListView left = act.findViewById(R.id.left_business_category_list);
		waitFor(() -> rows(left) == 5);
		// Row 2 is a category with no businesses: the list empties and a no-data toast appears,
		// while the title still changes.
		clickRow(left, 2);
		waitForToast("暂无数据");
		assertEquals("紧固件", text(act, R.id.title_text_tv));
		assertEquals(0, rows(list));
	}

	@Test
	public void detailSideMenuPutsEachKindsOwnRowsBack() {
		BusinessDetailAct act = launch(BusinessDetailAct.class, detail("4"));
		waitFor(() -> text(act, R.id.bdetail_company).length() > 0);
		ListView side = act.findViewById(R.id.left_bdetail_category_list);
		ListViewEx list = act.findViewById(R.id.bdetail_listview);
		// The sequence product, news, product checks that switching back restores product rows. It
		// does so by testing whether the adapter wrapped under the footer is a ProductAdapter
		// exactly when kind is 0.
		for (int kind : new int[] {0, 1, 0}) {
			click(act, R.id.title_category_btn);
			clickRow(side, kind);
			waitFor(() -> rows(list) == 3 && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
					instanceof ProductAdapter == (kind == 0));
		}
		assertEquals(act.getString(R.string.bus_product_list), text(act, R.id.title_text_tv));
		clickRow(list, 0);
		// After returning to products, a row click opens the product detail and not a news detail.
		assertEquals(ProductDetailAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}
}
