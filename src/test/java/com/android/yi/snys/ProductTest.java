/*
 * Drives the product screens against the test API server. startApp runs the frame activity so that
 * the category tree is stored in BuyiDB, and the public list, its expandable filter and the
 * publish spinners read that stored tree. The tests cover paging and filtering, the private list
 * with its publish button, the detail screen's gallery, call and share, the publish form's
 * validation order, and the reload of the private list when publishing returns its result code.
 * Sharing reuses NewsTest.share.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.yi.snys.act.FrameAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.product.ProductListAct;
import com.android.yi.snys.act.product.PublishProductAct;
import com.android.yi.snys.db.BuyiDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product list, detail, publish. */
public class ProductTest extends AppTestBase {

	/** The category tree comes into the local database as the app starts. */
	void startApp() {
		FrameAct frame = launch(FrameAct.class, null);
		// Parent "2" having two subcategories stored marks the tree as fully saved.
		waitFor(() -> new BuyiDB(frame).querySubCategory("2").size() == 2);
	}

	@Test
	public void publicListPagesAndFiltersByTheStoredCategoryTree() {
		startApp();
		ProductListAct act = launch(ProductListAct.class, null);
		ListViewEx list = act.findViewById(R.id.product_listview);
		// Pages hold 10 rows; the second scroll brings the total to 14, and a third finds no more.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 14);
		scrollToEnd(list);
		waitForToast("暂无更多数据");

		ExpandableListView tree = act.findViewById(R.id.product_expandLv);
		assertEquals(View.VISIBLE, tree.getVisibility());
		// The tree comes from the stored categories: two parent groups, the first with three
		// children.
		assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
		assertEquals(3, tree.getExpandableListAdapter().getChildrenCount(0));
		click(act, R.id.title_category_btn);
		tree.expandGroup(0);
		// Group 0 is expanded, so flat position 0 is its header and position 1 is its first child.
		// Clicking that child filters the list to 3 rows and sets the title.
		tree.performItemClick(null, 1, 0);
		waitFor(() -> rows(list) == 3);
		assertEquals("手动工具", text(act, R.id.title_text_tv));
		// The same end-of-data toast was already shown above, so a rise in the toast count is what
		// proves the filtered list produced a new one.
		int shown = ShadowToast.shownToastCount();
		scrollToEnd(list);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂无更多数据", toast());
		clickRow(list, 0);
		// The first filtered row opens the detail screen with product id "6" as the pId extra.
		assertEquals("6", nextStarted(act).getStringExtra("pId"));
	}

	@Test
	public void myProductsListTheUsersCategoriesWithPublish() throws Exception {
		signIn();
		ProductListAct act = launch(ProductListAct.class, new Intent(context(), ProductListAct.class).putExtra("private", true));
		ListViewEx list = act.findViewById(R.id.product_listview);
		ListView left = act.findViewById(R.id.left_product_category_list);
		// The private list shows the user's 3 products, and the side list shows that user's 2
		// categories.
		waitFor(() -> rows(list) == 3 && rows(left) == 2);
		assertEquals(View.VISIBLE, act.findViewById(R.id.title_publish_btn).getVisibility());
		click(act, R.id.title_publish_btn);
		assertEquals(PublishProductAct.class.getName(), nextStarted(act).getComponent().getClassName());
	}

	/**
	 * Builds the detail screen's intent for a product id given as a string.
	 */
	static Intent detail(String id) {
		return new Intent(context(), ProductDetailAct.class).putExtra("pId", id);
	}

	@Test
	public void detailShowsTheProductItsPicturesAndCallsTheBusiness() throws Exception {
		// Product 1 has two pictures, so the gallery grid shows both. Clicking the second one
		// opens a dialog that contains the enlarged image view.
		ProductDetailAct act = launch(ProductDetailAct.class, detail("1"));
		waitFor(() -> text(act, R.id.product_title).equals("不锈钢扳手"));
		assertEquals("价格：￥20", text(act, R.id.product_price));
		assertEquals("永固五金有限公司", text(act, R.id.product_company));
		assertEquals("联系人：王经理", text(act, R.id.product_linkman));
		GridView gallery = act.findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, act.findViewById(R.id.galleryLayout).getVisibility());
		assertEquals(2, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 1, 0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.product_detail_img) != null);

		click(act, R.id.product_callPhone);
		Intent call = nextStarted(act);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call button dials the business phone through ACTION_CALL as a tel: URI.
		assertEquals("tel:0571-88001001", call.getDataString());

		// Product 2 has a single picture, so the single-image layout is shown instead of the
		// gallery.
		ProductDetailAct single = launch(ProductDetailAct.class, detail("2"));
		waitFor(() -> single.findViewById(R.id.productImgLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, single.findViewById(R.id.galleryLayout).getVisibility());
	}

	@Test
	public void detailSharesToABoundWeibo() throws Exception {
		String code = signIn();
		get("sina/callback?code=AUTH77abc&state=" + code);
		ProductDetailAct act = launch(ProductDetailAct.class, detail("3"));
		waitFor(() -> text(act, R.id.product_title).equals("角磨机"));
		click(act, R.id.product_shareBtn);
		NewsTest.share(111);
		waitForToast("分享成功！");
	}

	@Test
	public void detailOpenedOfflineCallsNobodyAndSharesOnceOnline() throws Exception {
		signIn();
		// Without a loaded product, the call has no number and only toasts, while share still
		// reaches the sina token check.
		ProductDetailAct act = launchOffline(ProductDetailAct.class, detail("3"));
		click(act, R.id.product_callPhone);
		assertEquals("电话号码为空！", toast());
		click(act, R.id.product_shareBtn);
		NewsTest.share(111);
		waitForToast("新浪微博Token失效，请重新授权");
	}

	@Test
	public void publishPicksCategoriesFromTheTreeAndNeedsANameAndIntroduction() throws Exception {
		startApp();
		signIn();
		PublishProductAct act = launch(PublishProductAct.class, null);
		Spinner parent = act.findViewById(R.id.product_category1);
		Spinner child = act.findViewById(R.id.product_category2);
		// The parent spinner reads the stored tree's 2 parents. Choosing parent 1 refills the
		// child spinner with 2 entries, and child 1 is expected to publish as category id "22".
		assertEquals(2, parent.getAdapter().getCount());
		parent.setSelection(1);
		waitFor(() -> child.getAdapter().getCount() == 2);
		child.setSelection(1);
		waitFor(() -> true);

		// The name is checked before the introduction, and no price is needed for either of those
		// two checks.
		press(act, R.string.publish_txt);
		assertEquals("产品名称不能为空", toast());
		type(act, R.id.product_name, "智能马桶");
		press(act, R.string.publish_txt);
		assertEquals("企业介绍不能为空", toast());
		type(act, R.id.product_price, "1999");
		type(act, R.id.product_introduce, "即热式智能马桶。");
		press(act, R.string.publish_txt);
		waitForToast("发布信息成功");
		// After a successful publish the name field is emptied, ready for the next entry.
		assertEquals("", text(act, R.id.product_name));
		JSONObject newest = new JSONObject(get("product/public_list?count=1")).getJSONArray("datas").getJSONObject(0);
		assertEquals("智能马桶", newest.getString("product_name"));
		assertEquals("1999", newest.getString("product_price"));
		assertEquals("22", newest.getJSONObject("product_cat").getString("product_cat_id"));
	}

	@Test
	public void publishingFromMyProductsReloadsThatList() throws Exception {
		startApp();
		String code = signIn();
		ProductListAct mine = launch(ProductListAct.class, new Intent(context(), ProductListAct.class).putExtra("private", true));
		ListViewEx list = mine.findViewById(R.id.product_listview);
		waitFor(() -> rows(list) == 3);
		click(mine, R.id.title_publish_btn);
		Intent open = nextStarted(mine);
		PublishProductAct act = launch(PublishProductAct.class, open);
		type(act, R.id.product_name, "淋浴房");
		type(act, R.id.product_introduce, "钢化玻璃淋浴房。");
		press(act, R.string.publish_txt);
		waitForToast("发布信息成功");
		// When opened from the private list, a successful publish sets result code 9988.
		assertEquals(9988, shadowOf(act).getResultCode());
		ListView left = mine.findViewById(R.id.left_product_category_list);
		click(mine, R.id.title_category_btn);
		// The list is first narrowed to category row 1 and paged to its end, so that the reload
		// below is seen to return the full list.
		clickRow(left, 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		scrollToEnd(list);
		waitForToast("暂无更多数据");
		// Passing 9988 back reloads the unfiltered private list, now 4 rows with the new product,
		// and resets the title.
		shadowOf(mine).receiveResult(open, shadowOf(act).getResultCode(), null);
		waitFor(() -> rows(list) == 4);
		assertEquals(mine.getString(R.string.product_list), text(mine, R.id.title_text_tv));

		// An empty private page for category 99 is fed into the callback under id 10017; it must
		// empty the list and toast.
		mine.onCallbackSuccessed(10017, get("product/private_list?category_id=99&page=1&code=" + code));
		waitForToast("暂无数据");
		assertEquals(0, rows(list));
	}
}
