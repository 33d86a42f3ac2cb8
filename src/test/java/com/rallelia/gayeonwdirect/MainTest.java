/*
 * Tests ActivityMain: the first-run tutorial and its cookies, push registration against the API
 * server, the pending event link, the loading image and page titles, the top bar, the back key and
 * the page's alert and confirm dialogs. start() runs a server that reports 1.0.0 and stores REGID
 * and REFERRER; laterRun() also stores SAVE=Y, so the tutorial is skipped.
 */
package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Proxy;
import java.util.*;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Base address of the site's pages; BridgeTest reuses it.
	 */
	static final String SITE = "http://www.sample-shop.example/w_direct/";
	ApiServer server;

	@Before
	public void start() throws Exception {
		server = Host.server("1.0.0");
		// commit() writes at once, so the activity built later already reads both values.
		Host.config().edit().putString("REGID", "reg-1").putString("REFERRER", "ref").commit();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * SAVE=Y marks the tutorial as done, so setup() goes straight to the web view.
	 */
	ActivityMain laterRun() {
		Host.config().edit().putString("SAVE", "Y").commit();
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/**
	 * Reads the cookies stored for the domain string resource.
	 */
	String cookies(ActivityMain main) {
		return CookieManager.getInstance().getCookie(main.getString(R.string.domain));
	}

	@Test
	public void firstRunSavesTheTutorialAnswerAndRegistersPush() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Without SAVE, ActivityMain's first act is to start the tutorial.
		ActivityTutorial tutorial = Host.next(main, ActivityTutorial.class);
		tutorial.findViewById(R.id.ivWoman).performClick();
		tutorial.findViewById(R.id.cbMarry).performClick();
		tutorial.findViewById(R.id.ivStart).performClick();
		// Hands the tutorial's result back to main, which turns the choices into cookies and
		// stores SAVE.
		Host.answer(main, tutorial);
		assertTrue(cookies(main).contains("UserSex=female"));
		assertTrue(cookies(main).contains("MarryDate="));
		assertTrue(cookies(main).contains("MarryDateYN=0"));
		assertEquals("Y", Host.config().getString("SAVE", ""));
		Host.awaitRequests();
		// The server records reg-1 with the parameters "1", "ANDROID" and the stored referrer, and
		// after the answer the cookie PushIdx=1 is set.
		assertArrayEquals(new String[] {"1", "ANDROID", "ref"}, server.registrations.get("reg-1"));
		assertTrue(cookies(main).contains("PushIdx=1"));
	}

	@Test
	public void laterRunRegistersPushAndOpensThePendingLinkOnce() throws Exception {
		// EventLinkUrl is static; a later run opens it once as a view intent and then empties it.
		Common.EventLinkUrl = SITE + "event.asp";
		ActivityMain main = laterRun();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(SITE + "event.asp", link.getDataString());
		assertEquals("", Common.EventLinkUrl);
		Host.awaitRequests();
		assertTrue(cookies(main).contains("PushIdx=1"));

		// With no REGID stored, nothing is posted, and the emptied link starts nothing.
		Host.config().edit().remove("REGID").commit();
		server.registrations.clear();
		main = laterRun();
		Host.awaitRequests();
		assertTrue(server.registrations.isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void webViewShowsLoadingAndTitles() {
		ActivityMain main = laterRun();
		WebView wv = main.findViewById(R.id.webView);
		assertEquals(main.getString(R.string.url_main), shadowOf(wv).getLastLoadedUrl());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		View loading = main.findViewById(R.id.imgLoading);
		// onPageStarted shows the loading image with an animation running.
		client.onPageStarted(wv, SITE + "myplan.asp", null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertNotNull(loading.getAnimation());
		// The proxy request answers false to each call; the error alone hides the image.
		client.onReceivedError(wv, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> false), null);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		// Each row pairs a page path with the title it should produce; the last title is built
		// from the current month, Calendar.MONTH plus one because that field counts from 0.
		String[][] titles = {
				{"main.asp", "\ud574\ubc14\ub77c\uae30 \ud50c\ub798\ub108"},
				{"inquiry_form.asp", "\ubb34\ub8cc\uc0c1\ub2f4"},
				{"inquiry_form.asp?gubun=31", "\uc6e8\ub529\ud640 \uc608\uc57d \ubb38\uc758"},
				{"event/discount_event.asp", (Calendar.getInstance().get(Calendar.MONTH) + 1) + "\uc6d4\uc758 \ucd08\ud2b9\uac00!"}};
		for (String[] title : titles) {
			Host.page(wv, SITE + title[0]);
			assertEquals(View.INVISIBLE, loading.getVisibility());
			// A finished page hides the image and clears its animation.
			assertNull(loading.getAnimation());
			assertEquals(title[1], ((TextView) main.findViewById(R.id.tvTop)).getText().toString());
		}
	}

	@Test
	public void topBarRunsMenuLoginAndFirstPage() {
		ActivityMain main = laterRun();
		WebView wv = main.findViewById(R.id.webView);
		// Left runs showMenu() in the page, right loads the login page, and the title returns to
		// the first history entry with nothing left behind it.
		main.findViewById(R.id.llLeft).performClick();
		assertEquals("javascript:showMenu();", shadowOf(wv).getLastLoadedUrl());
		main.findViewById(R.id.llRight).performClick();
		assertEquals(main.getString(R.string.url_login), shadowOf(wv).getLastLoadedUrl());
		for (String page : new String[] {"main.asp", "myplan.asp", "notice.asp"}) shadowOf(wv).pushEntryToHistory(SITE + page);
		main.findViewById(R.id.tvTop).performClick();
		assertEquals(SITE + "main.asp", wv.getUrl());
		assertFalse(wv.canGoBack());
	}

	@Test
	public void backKeyWalksHistoryThenExitsOnTheSecondPress() {
		ActivityMain main = laterRun();
		WebView wv = main.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(wv);
		for (String page : new String[] {"main.asp", "myplan.asp", "myplan_make.asp", "notice.asp"}) web.pushEntryToHistory(SITE + page);
		// One back press steps from notice.asp to myplan_make.asp, and after 300 ms the page has
		// been reloaded once.
		main.onBackPressed();
		assertEquals(SITE + "myplan_make.asp", wv.getUrl());
		Host.idleFor(300);
		assertEquals(1, web.getReloadInvocations());
		// With a story.kakao.com page just behind setup.asp, back lands on main.asp with no
		// history left.
		web.pushEntryToHistory("https://story.kakao.com/share");
		web.pushEntryToHistory(SITE + "setup.asp");
		main.onBackPressed();
		assertEquals(SITE + "main.asp", wv.getUrl());
		assertFalse(wv.canGoBack());
		// At the root, the first press only shows the exit toast; the second finishes the activity
		// and kills the process.
		main.onBackPressed();
		assertEquals(main.getString(R.string.txt_exit), Host.toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Clicks the latest dialog's button, runs the looper, and returns the button's label so the
	 * test can check which button it was.
	 */
	String click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Host.idleFor(0);
		return dialog.getButton(button).getText().toString();
	}

	@Test
	public void pageAlertAndConfirmDialogsAnswerThePage() {
		ActivityMain main = laterRun();
		WebView wv = main.findViewById(R.id.webView);
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		List<Boolean> answers = new ArrayList<>();
		// no is held so the test can check afterwards that the negative button cancelled it.
		JsResult no = new JsResult(r -> answers.add(r.getResult()));
		chrome.onJsAlert(wv, SITE, "hello", new JsResult(r -> answers.add(r.getResult())));
		assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		chrome.onJsConfirm(wv, SITE, "sure?", new JsResult(r -> answers.add(r.getResult())));
		assertEquals("\ub124", click(DialogInterface.BUTTON_POSITIVE));
		chrome.onJsConfirm(wv, SITE, "sure?", no);
		assertEquals("\uc544\ub2c8\uc624", click(DialogInterface.BUTTON_NEGATIVE));
		// Only the alert's OK and the confirm's positive button add results; the cancelled confirm
		// adds none.
		assertEquals(List.of(true, true), answers);
		assertTrue(shadowOf(no).wasCancelled());
	}
}
