/*
 * Walks the app from the launcher intent through every screen it opens, with an API server that
 * reports the installed version, and prints each screen's title and URL. It grants whatever
 * permissions the loading screen asks for, delivers push registration, waits for DataRequest
 * threads, and passes the loading delay. After that it builds each started activity in turn from
 * the current screen's queue of started intents.
 */
package com.rallelia.gayeonwdirect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import apiserver.ApiServer;

/** Starts the app as the launcher would on a phone with Google services and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		ApiServer server = Host.server(Host.installedVersion());
		Host.install("com.google.android.gsf");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.rallelia.gayeonwdirect");
		Activity screen = Robolectric.buildActivity(ActivityLoading.class, launcher).setup().get();
		show(screen);
		Host.idleFor(300);
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		if (asked != null) {
			System.out.println("grants " + Arrays.toString(asked.requestedPermissions));
			// Granting in the shadow application as well makes later permission checks agree with
			// the result passed below.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			// all zeros: PERMISSION_GRANTED
			screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		}
		Host.idleFor(0);
		Host.deliverPush();
		Host.awaitRequests();
		// 3000 ms covers the loading screen's delay before it starts ActivityMain.
		Host.idleFor(3000);
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
			// Intents with no component, such as plain link views, name no screen to build and are
			// skipped.
			if (next.getComponent() == null) {
				continue;
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			WebView wv = screen.findViewById(R.id.webView);
			if (wv != null) {
				// Plays the load of the last loaded URL, so the page-finished handling sets the
				// title that show() prints.
				Host.page(wv, shadowOf(wv).getLastLoadedUrl());
			}
			show(screen);
		}
		server.stop();
	}

	static void show(Activity screen) {
		TextView title = screen.findViewById(R.id.tvTop);
		WebView wv = screen.findViewById(R.id.webView);
		System.out.println("screen " + screen.getClass().getSimpleName()
				+ " | title " + (title != null ? title.getText() : screen.getTitle())
				+ (wv != null ? " | url " + shadowOf(wv).getLastLoadedUrl() : ""));
	}
}
