/*
 * Exercises the home page and the search screen against the server stub. Home tests wait for the
 * poster pager and the four news and four product slots to fill, then click them and check the
 * detail intents. Two tests pass replies fetched with get straight to onCallbackSuccessed, which
 * controls exactly what a callback sees. Search tests launch SearchAct with the query extra q and
 * check which list shows, how a new search replaces rows, and the toast when loading more finds
 * nothing.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.yi.snys.act.HomePageAct;
import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.SearchAct;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.product.ProductDetailAct;
import com.android.yi.snys.act.zixun.ZiXunDetailAct;
import com.android.yi.snys.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page and search. */
public class HomeSearchTest extends AppTestBase {

	@Test
	public void homeShowsPostersNewsAndProductsThatOpenTheirDetail() {
		HomePageAct act = launch(HomePageAct.class, null);
		LinearLayout dots = act.findViewById(R.id.circleImagesGroup);
		// The condition waits for three poster dots plus the fourth news and product titles, so
		// every slot is filled.
		waitFor(() -> dots.getChildCount() == 3 && text(act, R.id.productTitle4).length() > 0 && text(act, R.id.zixunTitle4).length() > 0);
		assertEquals("地板行业新趋势", text(act, R.id.zixunTitle1));
		assertEquals("手动工具质量抽检", text(act, R.id.zixunTitle4));
		assertEquals("石膏线", text(act, R.id.productTitle1));
		// The dot for the shown poster is selected, and paging the pager moves the selection to
		// the next dot.
		assertTrue(dots.getChildAt(0).isSelected());
		ViewPager pager = act.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());

		// Clicking a poster opens the business it points to, here business 2.
		pager.getChildAt(0).performClick();
		Intent poster = nextStarted(act);
		assertEquals(BusinessDetailAct.class.getName(), poster.getComponent().getClassName());
		assertEquals("2", poster.getStringExtra("bId"));
		click(act, R.id.zixunImage1);
		Intent news = nextStarted(act);
		assertEquals(ZiXunDetailAct.class.getName(), news.getComponent().getClassName());
		assertEquals("13", news.getStringExtra("infoId"));
		click(act, R.id.productImage2);
		Intent product = nextStarted(act);
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals("13", product.getStringExtra("pId"));

		press(act, R.string.search_txt);
		// An empty search box only shows a toast, while text in the box is passed on as q.
		assertEquals(act.getString(R.string.search_txt_empty), toast());
		type(act, R.id.searchEdit, "电");
		press(act, R.string.search_txt);
		assertEquals("电", nextStarted(act).getStringExtra("q"));
	}

	@Test
	public void homeShowsFewerThanFourNewsAndProducts() throws Exception {
		HomePageAct act = launch(HomePageAct.class, null);
		waitFor(() -> text(act, R.id.productTitle4).length() > 0 && text(act, R.id.zixunTitle4).length() > 0);
		// Fetches two news items and one product, fewer than the four slots, and passes them to
		// the callback with request codes 10000 and 10017. The slots must take the new items even
		// though the lists are short.
		String news = get("information/public_list?count=2&category_id=2");
		String products = get("product/public_list?count=1&category_id=21");
		act.onCallbackSuccessed(10000, news);
		act.onCallbackSuccessed(10017, products);
		// An always-true condition idles the looper once, so UI work posted by the callbacks runs.
		waitFor(() -> true);
		assertEquals(JsonUtils.parseInfoMationList(news).get(1).getZiXunTitle(), text(act, R.id.zixunTitle2));
		assertEquals(JsonUtils.parseProductList(products).get(0).getProductTitle(), text(act, R.id.productTitle1));
		assertFalse(text(act, R.id.productTitle1).equals("石膏线"));
	}

	static SearchAct search(String q) {
		return launch(SearchAct.class, new Intent(context(), SearchAct.class).putExtra("q", q));
	}

	@Test
	public void searchFindsProductsElseBusinessesAndSwitchesTabs() {
		// A query that matches products fills the product list. A query that matches no product
		// but a business switches to the business tab.
		SearchAct act = search("电");
		ListViewEx products = act.findViewById(R.id.search_product_list);
		waitFor(() -> rows(products) == 2);
		clickRow(products, 0);
		assertEquals("12", nextStarted(act).getStringExtra("pId"));

		SearchAct other = search("华美");
		ListViewEx businesses = other.findViewById(R.id.search_business_list);
		waitFor(() -> rows(businesses) == 1);
		assertEquals(View.VISIBLE, businesses.getVisibility());
		assertTrue(((RadioButton) other.findViewById(R.id.rbBusinesser)).isChecked());
		// Picking the product tab shows the product list and hides the business list.
		other.findViewById(R.id.rbProduct).performClick();
		assertEquals(View.VISIBLE, other.findViewById(R.id.search_product_list).getVisibility());
		assertEquals(View.GONE, businesses.getVisibility());

		type(other, R.id.searchEdit, "");
		press(other, R.string.search_txt);
		assertEquals(other.getString(R.string.search_txt_empty), toast());
		// A query with no hits shows the empty tip, and a later query with hits hides it again.
		type(other, R.id.searchEdit, "不存在的东西");
		press(other, R.string.search_txt);
		waitFor(() -> other.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
		type(other, R.id.searchEdit, "电");
		press(other, R.string.search_txt);
		waitFor(() -> rows(other.findViewById(R.id.search_product_list)) == 2);
		assertEquals(View.GONE, other.findViewById(R.id.emptyTv).getVisibility());
	}

	@Test
	public void searchAgainShowsOnlyTheNewSearchsResults() {
		SearchAct act = search("电");
		ListViewEx products = act.findViewById(R.id.search_product_list);
		waitFor(() -> rows(products) == 2);
		type(act, R.id.searchEdit, "扳手");
		press(act, R.string.search_txt);
		// The new search replaces the two rows with its single result rather than appending to
		// them.
		waitFor(() -> rows(products) != 2);
		assertEquals(1, rows(products));
		clickRow(products, 0);
		assertEquals("1", nextStarted(act).getStringExtra("pId"));
	}

	@Test
	public void searchLoadMorePastTheEndSaysThereIsNoMore() {
		SearchAct act = search("电");
		ListViewEx products = act.findViewById(R.id.search_product_list);
		waitFor(() -> rows(products) == 2);
		scrollToEnd(products);
		waitForToast("暂无更多产品数据");
		// With no further results, the footer is hidden and the row count stays at two.
		assertEquals(View.GONE, products.getFootView().getVisibility());
		assertEquals(2, rows(products));

		type(act, R.id.searchEdit, "锤");
		press(act, R.string.search_txt);
		// Waits for the new search's load dialog to close, then counts toasts. This makes the
		// check see a fresh toast and not the earlier one with the same text.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		int shown = ShadowToast.shownToastCount();
		scrollToEnd(products);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("暂无更多产品数据", toast());
	}

	@Test
	public void aLoadMoreReplyGoesToTheListThatAskedForIt() throws Exception {
		SearchAct act = search("电");
		ListViewEx products = act.findViewById(R.id.search_product_list);
		waitFor(() -> rows(products) == 2);
		// Switches to the business tab, then delivers a product load-more reply with request code
		// 10096. The reply must still fill the product list and leave the business list empty.
		act.findViewById(R.id.rbBusinesser).performClick();
		act.onCallbackSuccessed(10096, get("product/search_list?q=%E6%89%B3%E6%89%8B&page=1"));
		waitFor(() -> rows(products) != 2);
		assertEquals(1, rows(products));
		assertEquals(0, rows(act.findViewById(R.id.search_business_list)));
		clickRow(products, 0);
		assertEquals("1", nextStarted(act).getStringExtra("pId"));
	}
}
