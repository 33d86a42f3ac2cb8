/*
 * Tests ActivityLoading: the permission request, push registration, the version check against the
 * API server, and the delay before ActivityMain opens. launch() builds the usual start: an
 * optional server, the Google services package, both permissions granted, 300 ms of looper time,
 * the started push services delivered, and every DataRequest waited out. stop() closes whatever
 * server the test left running.
 */
package com.rallelia.gayeonwdirect;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
	ApiServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	/** Starts the launcher screen on a device with Google services, the permissions granted, until the version check is answered. */
	ActivityLoading launch(String serverVersion) throws Exception {
		// A null version starts no server, so the check's request fails as if the server were
		// unreachable.
		if (serverVersion != null) server = Host.server(serverVersion);
		// Without this package the screen shows a toast and registers no push id, as
		// goesOnWithoutGoogleServicesOrStoresAHeldPushId shows.
		Host.install("com.google.android.gsf");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE);
		ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
		Host.idleFor(300);
		Host.deliverPush();
		Host.awaitRequests();
		return loading;
	}

	@Test
	public void launchOpensMainThreeSecondsAfterTheCheck() throws Exception {
		ActivityLoading loading = launch(Host.installedVersion());
		// The analytics library logs under GAv4, and the screen-view hit carries
		// &cd=ActivityLoading.
		assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(l -> l.msg.contains("&cd=ActivityLoading")));
		// 2900 ms start nothing and 100 ms more start ActivityMain, so the delay is 3000 ms after
		// the check.
		Host.idleFor(2900);
		assertNull(shadowOf(loading).getNextStartedActivity());
		Host.idleFor(100);
		ActivityMain main = Host.next(loading, ActivityMain.class);
		assertTrue(loading.isFinishing());
		WebView wv = main.findViewById(R.id.webView);
		assertEquals(main.getString(R.string.url_main), shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void deniedPermissionsShowTheHintAndGoOn() throws Exception {
		server = Host.server(Host.installedVersion());
		Host.install("com.google.android.gsf");
		ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
		Host.idleFor(300);
		String[] asked = shadowOf(loading).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] {GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE}, asked);
		// Drops whatever intent is queued at this point, so Host.next later reads the one that
		// opens ActivityMain.
		shadowOf(loading).getNextStartedActivity();
		// Request code 100; one denial is enough to show the settings hint, yet the start still
		// goes on to ActivityMain.
		loading.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
		assertEquals("설정/권한에서 앱권한을 활성화해주세요.", Host.toast());
		Host.deliverPush();
		Host.awaitRequests();
		Host.idleFor(3000);
		Host.next(loading, ActivityMain.class);
	}

	@Test
	public void registersThePushIdWhenNoneIsStored() throws Exception {
		launch(null);
		String regId = Host.config().getString("REGID", "");
		// The stored id begins with the sender string and a colon, and GCMRegistrar reports the
		// same id.
		assertTrue(regId.startsWith("YOUR_GCM_SENDER_ID:"));
		assertEquals(regId, GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void goesOnWithoutGoogleServicesOrStoresAHeldPushId() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GET_ACCOUNTS, WRITE_EXTERNAL_STORAGE);
		ActivityLoading loading = Robolectric.buildActivity(ActivityLoading.class).setup().get();
		Host.idleFor(300);
		assertEquals("해당 기기는 푸쉬서비스를 받을수 없습니다", Host.toast());
		Host.idleFor(3000);
		Host.next(loading, ActivityMain.class);

		// With an id already held in the GCM preferences, the launch copies it into REGID and
		// starts no registration service.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "held").commit();
		launch(null);
		assertEquals("held", Host.config().getString("REGID", ""));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void newerServerVersionAsksToUpdate() throws Exception {
		// 99.0.0 is above the installed version, so an update dialog shows and ActivityMain stays
		// unopened even after 3 s.
		ActivityLoading loading = launch("99.0.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		Host.idleFor(3000);
		assertNull(shadowOf(loading).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		Intent market = shadowOf(loading).getNextStartedActivity();
		// The positive button opens the app's store page and finishes the screen.
		assertEquals("market://details?id=com.rallelia.gayeonwdirect", market.getDataString());
		assertTrue(loading.isFinishing());
		// Stopped here because the next launch binds a new server to the same port; stop() closes
		// that one.
		server.stop();

		loading = launch("99.0.0");
		// The negative button finishes the screen without ever opening ActivityMain.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleFor(0);
		assertTrue(loading.isFinishing());
		Host.idleFor(3000);
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void unreachableServerLetsMainOpen() throws Exception {
		// With no server the check fails quietly: no dialog, and ActivityMain still opens after
		// the delay.
		ActivityLoading loading = launch(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.idleFor(3000);
		Host.next(loading, ActivityMain.class);
	}
}
