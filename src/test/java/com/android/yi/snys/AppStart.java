package com.android.yi.snys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.yi.snys.act.FrameAct;
import com.android.yi.snys.act.HomePageAct;
import com.android.yi.snys.db.BuyiDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start as its host does it: FrameAct (the launcher) against the server stub, then the
 * home tab's screen, HomePageAct, which Robolectric's TabHost does not start by itself. Prints what
 * each shows. Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() {
		// Launches the launcher screen against the server stub started in the base class's setup.
		FrameAct frame = launch(FrameAct.class, null);
		// The stored categories and the upgrade dialog both arrive from the server on other
		// threads, so wait for both before printing either.
		waitFor(() -> !new BuyiDB(frame).queryParentCategory().isEmpty()
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("== FrameAct (" + server.baseUrl() + ")");
		print(frame.getWindow().getDecorView(), "");
		System.out.println("product categories stored: " + new BuyiDB(frame).queryParentCategoryByExpandable());
		System.out.println("upgrade dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		HomePageAct home = launch(HomePageAct.class, null);
		// Waits for the fourth news and product titles and at least one poster indicator.
		waitFor(() -> text(home, R.id.productTitle4).length() > 0 && text(home, R.id.zixunTitle4).length() > 0
				&& ((ViewGroup) home.findViewById(R.id.circleImagesGroup)).getChildCount() > 0);
		System.out.println("== HomePageAct");
		print(home.getWindow().getDecorView(), "");
		System.out.println("posters: " + ((ViewGroup) home.findViewById(R.id.circleImagesGroup)).getChildCount());
	}

	/**
	 * Prints each non-empty text, indented two spaces per level; an invisible view hides its whole
	 * subtree.
	 */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
