/*
 * Checks the helpers the screens are built on, mostly against the test API server. JsonUtils
 * parsers are fed full answers, malformed input and error objects. BuyiDB keeps the category tree
 * and a single binding row. AsyncImageLoader fills its disk cache, and NetWorkUtils rewrites
 * request hosts and reports failures through OnDataCallBack. The remaining tests cover retrying a
 * failed page and comparing the built package's resource ids with R.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;

import com.android.yi.snys.act.ListViewEx;
import com.android.yi.snys.act.business.BusinessItem;
import com.android.yi.snys.act.category.ProductAllCategoryItem;
import com.android.yi.snys.act.category.ProductCategoryItem;
import com.android.yi.snys.act.friend.FriendItem;
import com.android.yi.snys.act.product.ProductItem;
import com.android.yi.snys.act.product.ProductListAct;
import com.android.yi.snys.act.zixun.ZiXunItem;
import com.android.yi.snys.bean.BaseInfo;
import com.android.yi.snys.bean.BindItem;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.interfaces.OnDataCallBack;
import com.android.yi.snys.utils.AsyncImageLoader;
import com.android.yi.snys.utils.JsonUtils;
import com.android.yi.snys.utils.NetWorkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import server.ApiServer;

/** The rules the screens rest on: parsing, the local database, the network layer, paging, resources. */
public class RulesTest extends AppTestBase {

	@Test
	public void parsersReadFullAnswers() throws Exception {
		// count=11 asks for eleven items; index 10, the last one, is product "4", with two
		// pictures and a nested category and business.
		ProductItem p = JsonUtils.parseProductList(get("product/public_list?count=11")).get(10);
		assertEquals("4", p.getProductId());
		assertEquals("六角螺栓", p.getProductTitle());
		assertEquals(2, p.getProductPicture().size());
		assertEquals("120", p.getPicInfo().get(1).get("width"));
		assertEquals("紧固件", p.getCategory().getCatName());
		assertEquals("0571-88004004", p.getBusiness().getBusinessPhone());
		// The three picture entries contain "a" twice, and only two pictures remain, so repeated
		// addresses are collapsed.
		ProductItem detail = JsonUtils.parseProductDetail("{\"product_pics\":[\"a\",\"b\",\"a\"],\"product_intro\":\"x\"}");
		assertEquals(2, detail.getProductPicture().size());
		assertEquals("x", detail.getProductContent());

		BusinessItem b = JsonUtils.parseBusinessDetail(get("business/detail?business_id=3"));
		assertEquals("华美卫浴", b.getBusinessName());
		assertEquals("false", b.getFollow());
		assertEquals(3, b.getActions().size());
		// An empty object still yields "false" for follow.
		assertEquals("false", JsonUtils.parseBusinessDetail("{}").getFollow());

		List<ProductAllCategoryItem> all = JsonUtils.parseProductAllCategory(get("product/category_relation"));
		assertEquals(7, all.size());
		// The relation list is flat, 7 entries in all; parent "0" marks a top-level category.
		assertEquals("0", all.get(0).getParentId());
		assertEquals("1", all.get(1).getParentId());
		assertEquals("21", all.get(5).getCategoryId());
	}

	@Test
	public void parsersKeepWhatPrecedesAFaultAndSkipPartialEntries() {
		// The first entry has a null business and is kept. The second entry's partial picture info
		// ends the parse, so the third entry is lost as well and only one item comes back.
		ArrayList<ZiXunItem> news = JsonUtils.parseInfoMationList("{\"datas\":[{\"information_id\":\"1\",\"business\":null},"
				+ "{\"information_id\":\"2\",\"information_pics_info\":[{\"width\":\"1\"}]},{\"information_id\":\"3\"}]}");
		assertEquals(1, news.size());
		assertNull(news.get(0).getBusiness());
		assertTrue(JsonUtils.parseInfoMationList("{\"other\":[]}").isEmpty());
		// Product entries with a null business or with missing fields are both kept, and text that
		// is not JSON gives an empty list.
		ArrayList<ProductItem> products = JsonUtils.parseProductList("{\"datas\":[{\"product_id\":\"1\",\"business\":null},{\"product_id\":\"2\"}]}");
		assertEquals(2, products.size());
		assertNull(products.get(0).getBusiness());
		assertTrue(JsonUtils.parseProductList("not json").isEmpty());

		// The first entry has no content and is skipped. Each of the other three is read by its
		// action: a price from a product, a title from news, an id from a business.
		ArrayList<FriendItem> friends = JsonUtils.parseFriends("{\"datas\":[{\"action\":\"2\"},"
				+ "{\"action\":\"2\",\"content\":{\"product_id\":\"7\",\"product_price\":\"9\"}},"
				+ "{\"action\":\"4\",\"content\":{\"information_id\":\"8\",\"information_title\":\"t\"}},"
				+ "{\"action\":\"1\",\"content\":{\"business_id\":\"5\"}}]}");
		assertEquals(3, friends.size());
		assertEquals("9", friends.get(0).getPrise());
		assertEquals("t", friends.get(1).getTitle());
		assertEquals("5", friends.get(2).getId());

		// A sina key sent as an array gives its first element. An absent secret reads as null, and
		// so does the callback URL even though app_sina_callback is present.
		BaseInfo base = JsonUtils.parseBaseInfos("{\"data\":{\"app_id\":\"1\",\"app_sina_key\":[\"k\"],\"app_sina_callback\":\"c\"}}");
		assertEquals("k", base.getSinaKey());
		assertNull(base.getSinaSecret());
		assertNull(base.getSinaCallbackUrl());
	}

	@Test
	public void errorsAndCodesAreToldApart() {
		// checkError is true only for an error object. checkInvalid is true for codes 11, 7 and 3,
		// and false for 21 and for non-error input.
		assertTrue(JsonUtils.checkError("{\"error\":{\"code\":\"1\"}}"));
		assertFalse(JsonUtils.checkError("true"));
		assertFalse(JsonUtils.checkError("{\"product_id\":\"3\"}"));
		for (String code : new String[] {"11", "7", "3"})
			assertTrue(JsonUtils.checkInvalid("{\"error\":{\"code\":\"" + code + "\"}}"));
		assertFalse(JsonUtils.checkInvalid("{\"error\":{\"code\":\"21\"}}"));
		assertFalse(JsonUtils.checkInvalid("true"));
		// parseRegistResult gives the code field, or "" for an error or a non-object answer.
		assertEquals("abc", JsonUtils.parseRegistResult("{\"code\":\"abc\"}"));
		assertEquals("", JsonUtils.parseRegistResult("{\"error\":{\"code\":\"21\"}}"));
		assertEquals("", JsonUtils.parseRegistResult("false"));
	}

	@Test
	public void databaseKeepsTheCategoryTreeAndTheFirstBindingRow() throws Exception {
		BuyiDB db = new BuyiDB(context());
		db.addCategory(JsonUtils.parseProductAllCategory(get("product/category_relation")));
		assertEquals(2, db.queryParentCategory().size());
		assertEquals("卫浴洁具", db.querySubCategory("2").get(0).getCatName());
		assertTrue(db.querySubCategory("99").isEmpty());
		// The two expandable lists run in parallel: groups[i] names the parent whose children are
		// in children[i].
		ArrayList<String> groups = db.queryParentCategoryByExpandable();
		ArrayList<ProductCategoryItem> children = db.queryChildCategoryByExpandable();
		assertEquals(groups.size(), children.size());
		assertEquals("建材家居", groups.get(1));
		assertEquals("装饰材料", children.get(1).getChildCategory().get(1).getProductCatName());
		db.deleteCategory();
		assertTrue(db.queryParentCategory().isEmpty());

		BindItem first = new BindItem();
		first.setSinaToken("t1");
		first.setSinaAccount("a1");
		// Adding a second state does not replace the first: queryState still reads t1 and a1. Only
		// after delState can the second row be read.
		db.addState(first);
		BindItem second = new BindItem();
		second.setSinaToken("t2");
		db.addState(second);
		BindItem read = db.queryState();
		assertEquals("t1", read.getSinaToken());
		assertEquals("a1", read.getSinaAccount());
		db.delState();
		db.addState(second);
		assertEquals("t2", db.queryState().getSinaToken());
	}

	@Test
	public void imageCacheKeepsEachAddressApartAndNoFailedDownload() {
		// Arrays hold the results because a lambda can only write into an effectively final
		// holder.
		Drawable[] got = new Drawable[2];
		boolean[] done = new boolean[2];
		AsyncImageLoader loader = new AsyncImageLoader();
		loader.loadDrawable(context(), server.baseUrl() + "/img/p1.png", (d, url) -> {
			got[0] = d;
			done[0] = true;
		});
		waitFor(() -> done[0]);
		assertNotNull(got[0]);
		Set<String> cached = new HashSet<>(Arrays.asList(context().getCacheDir().list()));
		// The file name matches the first download but the path differs. The answer is null and
		// the cache directory is unchanged, so addresses are kept apart and a failed download
		// leaves no file.
		loader.loadDrawable(context(), server.baseUrl() + "/other/p1.png", (d, url) -> {
			got[1] = d;
			done[1] = true;
		});
		waitFor(() -> done[1]);
		assertNull(got[1]);
		assertEquals(cached, new HashSet<>(Arrays.asList(context().getCacheDir().list())));
	}

	/**
	 * Records each answer as "id:result" or "id:failed"; the synchronized methods guard the list
	 * so that callbacks and the test's checks share it.
	 */
	static class Answers implements OnDataCallBack {
		final List<String> got = new ArrayList<>();

		public synchronized void onCallbackSuccessed(int id, String result) {
			got.add(id + ":" + result);
		}

		public synchronized void onCallbackFailed(int id) {
			got.add(id + ":failed");
		}

		synchronized boolean has(String s) {
			return got.contains(s);
		}
	}

	@Test
	public void networkGoesToTheSetServerAndReportsFailures() throws Exception {
		// mapUrl swaps the host of an /api/app address for the server named in SERVER_PROPERTY.
		// Without that property the address is unchanged, and the property is set again so later
		// requests reach the test server.
		assertEquals(server.baseUrl() + "/api/app/poster/index?app_id=1",
				NetWorkUtils.mapUrl("http://203.0.113.10/api/app/poster/index?app_id=1"));
		System.clearProperty(NetWorkUtils.SERVER_PROPERTY);
		assertEquals("http://203.0.113.10/api/app/x", NetWorkUtils.mapUrl("http://203.0.113.10/api/app/x"));
		System.setProperty(NetWorkUtils.SERVER_PROPERTY, server.baseUrl());

		Answers answers = new Answers();
		NetWorkUtils net = new NetWorkUtils(context(), answers);
		// The hosts are made up; request 1's answer is "false" for the existing seed user, and
		// request 2 must be reported as failed.
		net.requestDoGet("http://203.0.113.1/api/app/user/verify_name?user_name=" + ApiServer.SEED_USER, 1);
		net.requestDoGet("http://203.0.113.1/img/no-such-picture.png", 2);
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("type", "qq"));
		params.add(new BasicNameValuePair("account", "小王"));
		params.add(new BasicNameValuePair("token", "tok"));
		params.add(new BasicNameValuePair("code", signIn()));
		net.requestDoPost("http://203.0.113.67/api/app/user/create_binding", 3, params);
		waitFor(() -> answers.got.size() == 3);
		assertTrue(answers.has("1:false"));
		assertTrue(answers.has("2:failed"));
		// substring(2) strips the "3:" prefix. The code returned by create_binding then shows the
		// stored QQ account.
		String code = JsonUtils.parseRegistResult(answers.got.stream().filter(s -> s.startsWith("3:")).findFirst().get().substring(2));
		assertEquals("小王", new JSONObject(get("user/get_binding?code=" + code)).getJSONObject("user_qq").getString("account"));

		// With the server stopped, the request can only fail, and this must be reported through
		// onCallbackFailed.
		server.stop();
		net.requestDoGet("http://203.0.113.1/api/app/poster/index", 4);
		waitFor(() -> answers.has("4:failed"));
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		ProductListAct act = launch(ProductListAct.class, null);
		ListViewEx list = act.findViewById(R.id.product_listview);
		waitFor(() -> rows(list) == 10);
		// The port is kept so that the restarted server answers at the same address.
		int port = URI.create(server.baseUrl()).getPort();
		server.stop();
		scrollToEnd(list);
		// A failed page toasts and hides the footer. After the restart the same scroll asks for
		// the page again, and the list reaches 14 rows.
		waitForToast("加载更多数据失败");
		assertEquals(android.view.View.GONE, list.getFootView().getVisibility());
		server = new ApiServer(port);
		server.start();
		scrollToEnd(list);
		waitFor(() -> rows(list) == 14);
	}

	@Test
	public void everyBuiltResourceHasTheNumberRJavaGivesIt() throws Exception {
		Process aapt = new ProcessBuilder("aapt", "dump", "resources", "target/resources.ap_").start();
		// Groups capture the hex id, the resource type and the name, for example 0x7f030000 with
		// layout/activity_main, which is looked up as R$layout.activity_main.
		Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]{8}) com\\.android\\.yi\\.snys:(\\w+)/(\\w+):");
		int checked = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
			for (String line; (line = in.readLine()) != null;) {
				Matcher m = spec.matcher(line);
				if (!m.find())
					continue;
				Class<?> type = Class.forName("com.android.yi.snys.R$" + m.group(2));
				assertEquals(m.group(2) + "/" + m.group(3), type.getField(m.group(3)).getInt(null),
						(int) Long.parseLong(m.group(1), 16));
				checked++;
			}
		}
		assertEquals(0, aapt.waitFor());
		// Requiring more than 300 matches keeps the test from passing when the dump yields no
		// matching lines at all.
		assertTrue(checked > 300);
		assertEquals(R.layout.activity_main, context().getResources().getIdentifier("activity_main", "layout", "com.android.yi.snys"));
	}
}
