/*
 * Covers the signed-in user's own enterprise screens against the server stub: the tab's tile grid
 * and follower news, the introduction and its edit screen with a picked logo, the contact card,
 * and the category ticks. Tests fill fields with type and save through a titled button or the
 * title submit button. They then wait for the screen to finish and read the stub back with get,
 * which proves the change was sent. Picking a picture is simulated by answering the gallery intent
 * the screen started with a file URI.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yi.snys.act.ContactsAct;
import com.android.yi.snys.act.EnterpriseInfoAct;
import com.android.yi.snys.act.business.BusinessDetailAct;
import com.android.yi.snys.act.enterprise.EditEnterpriseAct;
import com.android.yi.snys.act.enterprise.EnterpriseCategoryAct;
import com.android.yi.snys.act.enterprise.EnterpriseIntroduceAct;
import com.android.yi.snys.act.product.ProductListAct;
import com.android.yi.snys.act.zixun.ZiXunListAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My enterprise tab, its introduction and edit, my card, its categories. */
public class EnterpriseTest extends AppTestBase {

	/**
	 * Writes a 40 by 30 PNG of one solid colour to the app cache as pick.png. Each call overwrites
	 * the same file from the same bitmap, and the logo check below relies on this when it compares
	 * bytes.
	 */
	static File picture() throws Exception {
		File f = new File(context().getCacheDir(), "pick.png");
		Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Picks a picture in the gallery that the screen opened for its result. */
	static void pickPicture(Activity act) throws Exception {
		pickPicture(act, picture());
	}

	/**
	 * Presses the re-upload button and checks that it asked the gallery for an image with
	 * ACTION_PICK on external images. It then hands the given file back as the picked result.
	 */
	static void pickPicture(Activity act, File file) {
		press(act, R.string.repeat_upload);
		Intent pick = nextStarted(act);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void enterpriseTabOpensItsTilesAndShowsFollowers() throws Exception {
		signIn();
		EnterpriseInfoAct act = launch(EnterpriseInfoAct.class, null);
		GridView grid = act.findViewById(R.id.enterpriseInfoGrid);
		// The grid has five tiles. The loop clicks each one by position and checks which screen it
		// opens, with the private extra true only for the first two.
		assertEquals(5, grid.getAdapter().getCount());
		Class<?>[] opens = {ZiXunListAct.class, ProductListAct.class, ContactsAct.class, EnterpriseIntroduceAct.class,
				EnterpriseCategoryAct.class};
		for (int i = 0; i < opens.length; i++) {
			grid.performItemClick(null, i, i);
			Intent started = nextStarted(act);
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
			assertEquals(i < 2, started.getBooleanExtra("private", false));
		}
		LinearLayout news = act.findViewById(R.id.newsLayout);
		// Follower news arrives from the stub asynchronously, and the seed user has exactly one
		// entry.
		waitFor(() -> news.getChildCount() == 1);
		TextView line = news.getChildAt(0).findViewById(R.id.advisory_title);
		assertEquals("恒通电动工具厂关注了您的企业", line.getText().toString());
		news.getChildAt(0).performClick();
		Intent detail = nextStarted(act);
		assertEquals(BusinessDetailAct.class.getName(), detail.getComponent().getClassName());
		// The follower line opens that business's detail, id 2.
		assertEquals("2", detail.getStringExtra("bId"));
	}

	@Test
	public void introductionEditsNameIntroductionAndLogo() throws Exception {
		String code = signIn();
		EnterpriseIntroduceAct intro = launch(EnterpriseIntroduceAct.class, null);
		waitFor(() -> text(intro, R.id.enterprise_company).equals("永固五金有限公司"));
		assertEquals("联系人：王经理", text(intro, R.id.enterprise_linkman));
		press(intro, R.string.editInfo);
		Intent editIntent = nextStarted(intro);

		EditEnterpriseAct edit = launch(EditEnterpriseAct.class, editIntent);
		assertEquals("永固五金有限公司", text(edit, R.id.enterprise_name));
		// With an empty introduction, save is refused with a toast.
		type(edit, R.id.enterprise_introduce, "");
		press(edit, R.string.save);
		assertEquals("企业介绍不能为空", toast());
		type(edit, R.id.enterprise_name, "永固五金集团");
		type(edit, R.id.enterprise_introduce, "专业五金，三十年品质。");
		// A PNG is picked first. A file whose bytes begin GIF89a is then rejected with a toast,
		// and the byte check below shows the PNG stays the logo.
		pickPicture(edit);
		File gif = new File(context().getCacheDir(), "pick.gif");
		Files.write(gif.toPath(), "GIF89a".getBytes());
		pickPicture(edit, gif);
		assertEquals("暂不支持gif图片，请关注版本升级", toast());
		press(edit, R.string.save);
		waitFor(edit::isFinishing);
		// Save finishes the edit screen with result code 9991. The introduction screen reloads
		// when it receives that code, as shown at the end of this test.
		assertEquals(9991, shadowOf(edit).getResultCode());
		JSONObject mine = new JSONObject(get("business/private_detail?code=" + code));
		assertEquals("专业五金，三十年品质。", mine.getString("business_intro"));
		// The stored logo is a .jpg URL, yet its bytes equal the PNG written by picture, so the
		// upload passes the file bytes through unchanged.
		assertTrue(mine.getString("business_logo").endsWith(".jpg"));
		try (InputStream logo = new URL(mine.getString("business_logo")).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture().toPath()), logo.readAllBytes());
		}

		// The edit result is delivered to the introduction screen by hand, because the two
		// activities were launched separately here.
		shadowOf(intro).receiveResult(editIntent, 9991, null);
		waitFor(() -> text(intro, R.id.enterprise_company).equals("永固五金集团"));
	}

	@Test
	public void cardIsLoadedEditedAndShownOnTheBusiness() throws Exception {
		signIn();
		ContactsAct card = launch(ContactsAct.class, null);
		// Waits for the seed card to load into the fields before the typed values replace them.
		waitFor(() -> text(card, R.id.contact_man).equals("王经理"));
		assertEquals("10001", text(card, R.id.contact_qq));
		type(card, R.id.contact_man, "周经理");
		type(card, R.id.contact_phone, "13800001111");
		type(card, R.id.contact_addres, "杭州市滨江区");
		click(card, R.id.title_submit_btn);
		waitFor(card::isFinishing);

		// Business 1's public detail shows the edited contact and phone, which proves the save
		// reached the stub.
		BusinessDetailAct detail = launch(BusinessDetailAct.class,
				new Intent(context(), BusinessDetailAct.class).putExtra("bId", "1"));
		waitFor(() -> text(detail, R.id.bdetail_linkman).equals("联系人：周经理"));
		assertEquals("电    话：13800001111", text(detail, R.id.bdetail_phone));
	}

	/**
	 * Builds a fresh row view for the position and returns its checkbox. The box state therefore
	 * comes from the adapter's data on every call, not from a view kept between calls.
	 */
	static CheckBox box(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.enterprise_category_cb);
	}

	@Test
	public void categoriesWithProductsStayTickedAndTheRestAreSaved() throws Exception {
		String code = signIn();
		EnterpriseCategoryAct act = launch(EnterpriseCategoryAct.class, null);
		ListView list = act.findViewById(R.id.enterprise_sort);
		// Waits until the adapter exists and the stub's ticks are applied. Box 1 being ticked
		// marks the end of loading.
		waitFor(() -> list.getAdapter() != null && box(list, 1).isChecked());
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(box(list, 0).isChecked());
		assertFalse(box(list, 2).isChecked());

		CheckBox withProducts = box(list, 0);
		// Unticking a category that already has products snaps the box back to ticked and shows a
		// toast.
		withProducts.setChecked(false);
		assertTrue(withProducts.isChecked());
		waitForToast("此分类不能取消，已经发布了数据！");
		box(list, 1).setChecked(false);
		box(list, 3).setChecked(true);
		// Fresh views show the new ticks, so the change is held in the adapter's data and not only
		// in the views clicked.
		assertTrue(box(list, 3).isChecked());
		assertFalse(box(list, 1).isChecked());
		click(act, R.id.title_submit_btn);
		waitFor(act::isFinishing);
		// The stub now holds exactly two categories, 11 then 21.
		JSONArray cats = new JSONArray(get("business/private_category?code=" + code));
		assertEquals(2, cats.length());
		assertEquals("11", cats.getJSONObject(0).getString("product_cat_id"));
		assertEquals("21", cats.getJSONObject(1).getString("product_cat_id"));
	}

	@Test
	public void savingNoCategorySaysSo() throws Exception {
		// A screen launched offline has no ticked categories, so saving shows the toast that at
		// least one is needed.
		EnterpriseCategoryAct offline = launchOffline(EnterpriseCategoryAct.class, null);
		click(offline, R.id.title_submit_btn);
		assertEquals("至少选中一个分类", toast());
		// A newly registered user has no categories. Once the load dialog has closed, saving still
		// finds nothing ticked.
		String code = new JSONObject(get("user/register?user_name=empty@example.com&user_password=123456")).getString("code");
		context().getSharedPreferences("preference", 0).edit().putBoolean("login", true).putString("code", code).commit();
		EnterpriseCategoryAct act = launch(EnterpriseCategoryAct.class, null);
		ListView list = act.findViewById(R.id.enterprise_sort);
		waitFor(() -> list.getAdapter() != null && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		click(act, R.id.title_submit_btn);
		assertEquals("至少选中一个分类", toast());
	}
}
