/*
 * Starts the app through the frame activity and checks what follows. Start needs two things, the
 * upgrade dialog and the stored category tree, and start waits for both. Tabs other than home send
 * a signed-out user to LoginAct and open once its result comes back. Accepting the upgrade runs
 * BuyiDownloadServer, whose done or failed notification InstallReceiver turns into an installer
 * launch or a retried download.
 */
package com.android.yi.snys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.android.yi.snys.act.FrameAct;
import com.android.yi.snys.act.LoginAct;
import com.android.yi.snys.db.BuyiDB;
import com.android.yi.snys.update.BuyiDownloadServer;
import com.android.yi.snys.update.InstallReceiver;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/** Start, the tabs' sign-in gate, the update. */
public class StartTest extends AppTestBase {

	FrameAct start() {
		FrameAct frame = launch(FrameAct.class, null);
		// Both the upgrade dialog and the stored parents are needed before a test can go on.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !new BuyiDB(frame).queryParentCategory().isEmpty());
		return frame;
	}

	@Test
	public void startShowsHomeTabStoresCategoriesAndOffersTheUpgrade() {
		FrameAct frame = start();
		TabHost tabs = frame.getTabHost();
		assertEquals("home", tabs.getCurrentTabTag());
		assertTrue(frame.findViewById(R.id.home_layout).isSelected());
		assertEquals(View.VISIBLE, frame.findViewById(R.id.homePressIv).getVisibility());
		BuyiDB db = new BuyiDB(frame);
		assertEquals(2, db.queryParentCategory().size());
		assertEquals(3, db.querySubCategory("1").size());
		// The upgrade dialog's message names the offered version.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));
	}

	@Test
	public void signedOutTabsAskForSignInAndOpenAfterIt() throws Exception {
		FrameAct frame = start();
		// Home opens while signed out, but the info tab starts LoginAct with type "info" and
		// leaves tab 0 selected.
		click(frame, R.id.home_layout);
		assertEquals(0, frame.getTabHost().getCurrentTab());
		click(frame, R.id.info_layout);
		Intent login = nextStarted(frame);
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("info", login.getStringExtra("type"));
		assertEquals(0, frame.getTabHost().getCurrentTab());

		LoginAct act = launch(LoginAct.class, login);
		type(act, R.id.login_uname, ApiServer.SEED_USER);
		type(act, R.id.login_pwd, ApiServer.SEED_PASSWORD);
		press(act, R.string.login_txt);
		waitFor(act::isFinishing);
		// Passing the sign-in result back opens the tab that was asked for, index 1. Once signed
		// in, settings opens directly.
		shadowOf(frame).receiveResult(login, shadowOf(act).getResultCode(), null);
		assertEquals(1, frame.getTabHost().getCurrentTab());
		assertTrue(frame.findViewById(R.id.info_layout).isSelected());

		click(frame, R.id.settings_layout);
		assertEquals("setting", frame.getTabHost().getCurrentTabTag());
	}

	@Test
	public void acceptedUpdateDownloadsNotifiesAndOpensTheInstaller() {
		// External storage must be mounted; otherwise accepting the upgrade only toasts, as the
		// last test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FrameAct frame = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent download = shadowOf(frame.getApplication()).getNextStartedService();
		assertEquals(BuyiDownloadServer.class.getName(), download.getComponent().getClassName());

		// The service is started by hand from the intent the dialog issued.
		Robolectric.buildService(BuyiDownloadServer.class, download).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) frame.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "下载成功".equals(n.tickerText)));
		File[] apks = new File(download.getStringExtra("apkPath")).listFiles();
		// The apkPath directory holds exactly the one downloaded file of 64 KiB.
		assertEquals(1, apks.length);
		assertEquals(64 * 1024, apks[0].length());

		Notification done = shadowOf(nm).getAllNotifications().stream().filter(n -> "下载成功".equals(n.tickerText)).findFirst().get();
		// The success notification's content intent, given to InstallReceiver, opens the installer
		// for that file with the package-archive MIME type.
		Intent success = shadowOf(done.contentIntent).getSavedIntent();
		new InstallReceiver().onReceive(frame, success);
		Intent install = shadowOf(frame.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apks[0].getPath(), install.getData().getPath());
	}

	@Test
	public void failedDownloadOffersARetry() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A missing file on the server makes the download fail.
		Intent download = new Intent(context(), BuyiDownloadServer.class)
				.putExtra("apkPath", context().getCacheDir() + "/industry")
				.putExtra("url", server.baseUrl() + "/img/missing.apk").putExtra("apkName", "x");
		Robolectric.buildService(BuyiDownloadServer.class, download).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> "下载失败".equals(n.tickerText)));
		Notification failed = shadowOf(nm).getAllNotifications().stream().filter(n -> "下载失败".equals(n.tickerText)).findFirst().get();
		new InstallReceiver().onReceive(context(), shadowOf(failed.contentIntent).getSavedIntent());
		// The failure notification's intent makes InstallReceiver start the download again with
		// the same URL.
		Intent retry = shadowOf(context()).getNextStartedService();
		assertEquals(server.baseUrl() + "/img/missing.apk", retry.getStringExtra("url"));
	}

	@Test
	public void acceptedUpdateWithoutExternalStorageSaysSo() {
		// With storage removed, accepting the upgrade shows the no_sdcard toast and starts no
		// service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		FrameAct frame = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast(frame.getString(R.string.no_sdcard));
		assertFalse(shadowOf(frame.getApplication()).getNextStartedService() != null);
	}
}
