/*
 * Tests the push path and DataRequest. push() sends a com.google.android.c2dm broadcast to the
 * app, lets its receiver start the service, and then runs GCMIntentService.onHandleIntent for each
 * started intent. foreground() sets the app's process importance, which decides whether a message
 * becomes a notification. request() runs a DataRequest that posts the id, the OS name and the
 * referrer, and records each answer as what and Result.
 */
package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app = RuntimeEnvironment.getApplication();
	List<String> answers = new ArrayList<>();
	/**
	 * Passed through unchanged as the referrer parameter.
	 */
	static final String REFERRER = "utm_source=google&utm_medium=cpc";

	/** The push server's broadcast, handed on by the GCM receiver to GCMIntentService. */
	void push(String action, String... extras) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action).setPackage(app.getPackageName());
		// Extras come as key and value pairs, so an odd count runs past the end of the array.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		// Running the looper first lets the receiver start its service before deliverPush looks
		// for it.
		Host.idleFor(0);
		Host.deliverPush();
	}

	void foreground(boolean shown) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// IMPORTANCE_CACHED makes the app count as not shown.
		process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushInTheBackgroundNotifiesAndKeepsTheLink() {
		foreground(false);
		// Messages arrive URL-encoded. Two background pushes leave a single notification showing
		// the later message, while the link kept is the first push's, since the second push has
		// none.
		push("RECEIVE", "MSGCONTENT", "%EC%B4%88%ED%8A%B9%EA%B0%80+%EC%9D%B4%EB%B2%A4%ED%8A%B8", "LINKURL", "http://www.sample-shop.example/event.asp");
		push("RECEIVE", "MSGCONTENT", "%EC%BF%A0%ED%8F%B0%21");
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("쿠폰!", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(ActivityLoading.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("http://www.sample-shop.example/event.asp", Common.EventLinkUrl);
		// Emptied so later tests start with no pending link.
		Common.EventLinkUrl = "";
	}

	@Test
	public void pushInTheForegroundShowsNothing() {
		foreground(true);
		// In the foreground there is neither a notification nor a stored link.
		push("RECEIVE", "MSGCONTENT", "hello", "LINKURL", "http://www.sample-shop.example/event.asp");
		assertTrue(notifications().isEmpty());
		assertEquals("", Common.EventLinkUrl);
	}

	@Test
	public void registrationStoresTheId() {
		// The new registration id is stored as REGID.
		push("REGISTRATION", "registration_id", "reg-9");
		assertEquals("reg-9", Host.config().getString("REGID", ""));
	}

	@Test
	public void unregistrationRemovesTheStoredIdFromTheServer() throws Exception {
		ApiServer server = Host.server("1.0.0");
		server.registrations.put("reg-9", new String[] {"1", "ANDROID", ""});
		Host.config().edit().putString("REGID", "reg-9").commit();
		// An "unregistered" extra makes the app post removal of the stored id, which empties the
		// server's map.
		push("REGISTRATION", "unregistered", "reg-9");
		Host.awaitRequests();
		server.stop();
		assertTrue(server.registrations.isEmpty());
	}

	@Test
	public void errorsAreLogged() {
		push("REGISTRATION", "error", "ACCOUNT_MISSING");
		push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// ACCOUNT_MISSING reaches the library's onError log, while SERVICE_NOT_AVAILABLE goes to
		// the app's onRecoverableError under Common.TAG.
		assertEquals("onError. errorId : ACCOUNT_MISSING", ShadowLog.getLogsForTag("GCMBaseIntentService").get(0).msg);
		assertTrue(ShadowLog.getLogsForTag(Common.TAG).stream().anyMatch(l -> l.msg.equals("onRecoverableError. errorId : SERVICE_NOT_AVAILABLE")));
	}

	void request(String url) throws InterruptedException {
		// The handler runs on the main looper, so Host.awaitRequests idling that looper delivers
		// the answer.
		DataRequest request = new DataRequest(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answers.add(msg.what + " " + msg.getData().getString("Result"));
			}
		});
		// Setting must come before start(); DataRequest runs as its own thread, which
		// awaitRequests waits out.
		request.Setting(url, "reg-5", "ANDROID", REFERRER);
		request.start();
		Host.awaitRequests();
	}

	@Test
	public void dataRequestPostsTheParamsAndHandsBackTheBody() throws Exception {
		ApiServer server = Host.server("1.0.0");
		request(app.getString(R.string.push_reg));
		server.stop();
		// A success comes back as what 1000 with the body "1", and the server holds the posted
		// parameters.
		assertEquals(List.of("1000 1"), answers);
		assertArrayEquals(new String[] {"1", "ANDROID", REFERRER}, server.registrations.get("reg-5"));
	}

	@Test
	public void dataRequestHandsBackTheError() throws Exception {
		// Failures come back as -1000 plus the exception's message: a refused connection on port
		// 1, and "no protocol: not a url" for the malformed address.
		request("http://localhost:1/none");
		request("not a url");
		assertTrue(answers.get(0).startsWith("-1000 "));
		assertEquals("-1000 no protocol: not a url", answers.get(1));
	}
}
