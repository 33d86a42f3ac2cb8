/*
 * Drives ActivityMain's JavaScript bridge, its web view clients and the pop-up screen under
 * Robolectric, and checks how codes and links from the page become started intents, web view
 * moves, downloads and file picks. Every test begins in start(), which stores SAVE=Y so
 * ActivityMain skips the tutorial it opens on a first run. Codes go in through call(), which
 * invokes callAndroid by reflection and then advances the main looper so posted work runs. Results
 * are read from the shadow activity's queue of started intents and from the shadow web view's
 * history and load records.
 */
package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.webkit.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * Shared with MainTest; history() appends page paths to it.
	 */
	static final String SITE = MainTest.SITE;
	ActivityMain main;
	WebView wv;
	ShadowWebView web;

	@Before
	public void start() {
		// commit() writes at once, so ActivityMain already sees the value when setup() creates it.
		Host.config().edit().putString("SAVE", "Y").commit();
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		wv = main.findViewById(R.id.webView);
		web = shadowOf(wv);
	}

	/** The page calls android.callAndroid(codeMessage). */
	void call(String codeMessage) throws Exception {
		// "android" is the name the page uses for the bridge object, and reflection reaches
		// callAndroid without a compile-time type for it.
		Object bridge = web.getJavascriptInterface("android");
		Method callAndroid = bridge.getClass().getMethod("callAndroid", String.class);
		callAndroid.setAccessible(true);
		callAndroid.invoke(bridge, codeMessage);
		// 300 ms of looper time lets anything the bridge posted run before the test asserts.
		Host.idleFor(300);
	}

	/**
	 * Takes the next queued intent off the queue; null means nothing was started, which some
	 * asserts rely on to show that a code was ignored.
	 */
	Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Pages are pushed in order, so the last one becomes wv.getUrl() and the earlier ones are what
	 * back steps walk over.
	 */
	void history(String... pages) {
		for (String page : pages) web.pushEntryToHistory(SITE + page);
	}

	@Test
	public void bridgeHandsCodesToOtherApps() throws Exception {
		// Each row holds the code message in the form _Code_&argument, the expected intent action
		// and the expected data string.
		String[][] calls = {
				{"_Tel_&0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
				{"_Mail_&help@sample-shop.example", Intent.ACTION_SENDTO, "mailto:help@sample-shop.example"},
				{"_Web_&" + SITE + "event.asp", Intent.ACTION_VIEW, SITE + "event.asp"}};
		for (String[] c : calls) {
			call(c[0]);
			Intent intent = started();
			assertEquals(c[1], intent.getAction());
			assertEquals(c[2], intent.getDataString());
		}
		// "&0" fills the argument slot for codes that take none.
		call("_FACEBOOK_&0");
		assertEquals(ActivityFaceBook.class.getName(), started().getComponent().getClassName());
		call("_KAKAOSTORY_&0");
		assertEquals(ActivityKakao.class.getName(), started().getComponent().getClassName());
		// _Calendar_ starts no activity at all.
		call("_Calendar_&0");
		assertNull(started());
		// Once the current page is off the site, the same tel code that dialed above starts
		// nothing, so codes are acted on only while a site page is showing.
		web.pushEntryToHistory("http://other.example/a.asp");
		call("_Tel_&0212345678");
		assertNull(started());
	}

	@Test
	public void bridgeMovesThroughTheWebView() throws Exception {
		// Five pages are pushed and d.asp is current; _Back1_ steps one back to c.asp, and _Back2_
		// steps two more to a.asp.
		history("main.asp", "a.asp", "b.asp", "c.asp", "d.asp");
		call("_Back1_&0");
		assertEquals(SITE + "c.asp", wv.getUrl());
		call("_Back2_&0");
		assertEquals(SITE + "a.asp", wv.getUrl());
		history("b.asp", "c.asp", "d.asp");
		// _Back3_ steps three back from d.asp to a.asp.
		call("_Back3_&0");
		assertEquals(SITE + "a.asp", wv.getUrl());
		call("_Reload_&0");
		call("_Main_&0");
		assertEquals(SITE + "main.asp", wv.getUrl());
		// The count of 5 covers every reload since setup across the back, reload and main codes
		// above, not only the one _Reload_ asked for.
		assertEquals(5, web.getReloadInvocations());
		history("a.asp");
		// _INVIT_ clears the history and loads the invitation page, so no back step remains.
		call("_INVIT_&0");
		assertFalse(wv.canGoBack());
		assertEquals(SITE + "sub/wd_invit01.asp", web.getLastLoadedUrl());
		history("a.asp");
		// _URL_ clears the history before it loads the given address.
		call("_URL_&" + SITE + "b.asp");
		assertTrue(web.wasClearHistoryCalled());
		assertEquals(SITE + "b.asp", web.getLastLoadedUrl());
	}

	@Test
	public void couponIsSavedAndOpensTheGallery() throws Exception {
		ApiServer server = Host.server("1.0.0");
		try {
			// The coupon is fetched from the local API server, and Host.await keeps running the
			// looper until the dialog that follows the finished download shows.
			call("_DOWNLOAD_&" + "http://localhost:18321/w_direct/coupon.jpg");
			Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			server.stop();
		}
		// The saved name is eight digits, an underscore, six digits and .jpg, and exactly one such
		// file must appear.
		File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("\\d{8}_\\d{6}\\.jpg"));
		assertEquals(1, saved.length);
		// The file must hold the server's bytes unchanged.
		assertArrayEquals(Host.COUPON, Files.readAllBytes(saved[0].toPath()));
		// Pressing the positive button sends the media scan broadcast for the saved file and then
		// opens the internal image gallery.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleFor(0);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("content://media/internal/images/media", started().getDataString());
	}

	/** The phone's WebView provider, which parses a file chooser's result. */
	static Field phoneWebView() throws Exception {
		ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
		Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
				(p, m, a) -> (int) a[0] == Activity.RESULT_OK && a[1] != null ? new Uri[] {((Intent) a[1]).getData()} : null);
		Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
		provider.setAccessible(true);
		provider.set(null, Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class}, (p, m, a) -> statics));
		return provider;
	}

	@Test
	public void fileChooserHandsThePickOrTheCameraFileToThePage() throws Exception {
		// Registers MediaProvider under the "media" authority, so content resolver calls to that
		// authority reach the class below.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Field webViewProvider = phoneWebView();
		WebChromeClient chrome = web.getWebChromeClient();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		List<Uri[]> answers = new ArrayList<>();
		// Three rounds: the first two get RESULT_OK because answers holds 0 and then 1 entries
		// when the result arrives, and the third gets RESULT_CANCELED at size 2. The first round
		// carries the gallery pick, the second has no data so the app answers with its camera
		// file, and the third is a cancel.
		for (Intent data : new Intent[] {new Intent().setData(picked), null, null}) {
			chrome.onShowFileChooser(wv, answers::add, null);
			Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser offers camera capture as an initial intent beside the picker.
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
			shadowOf(main).receiveResult(chooser, answers.size() < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		}
		assertArrayEquals(new Uri[] {picked}, answers.get(0));
		// With no data, the page gets a file Uri under Pictures/AndroidExampleFolder named IMG_,
		// digits and .jpg.
		assertTrue(answers.get(1)[0].toString().matches("file:.*/Pictures/AndroidExampleFolder/IMG_\\d+\\.jpg"));
		// A cancel still reaches the page's callback, as an empty array rather than the provider's
		// null.
		assertEquals(0, answers.get(2).length);

		List<Uri> older = new ArrayList<>();
		// openFileChooser with a single-Uri callback is not part of WebChromeClient's public API,
		// so it is looked up on the app's own client class.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		for (Intent data : new Intent[] {new Intent().setData(picked), null}) {
			// The cast picks the single-Uri ValueCallback overload; the arguments are the accept
			// type and an empty capture value.
			open.invoke(chrome, (ValueCallback<Uri>) older::add, "image/*", "");
			Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(chooser, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		}
		assertEquals(picked, older.get(0));
		// On this older path a cancel reaches the page as null.
		assertNull(older.get(1));
		// Clears the static provider so the proxy does not reach later code in the same process.
		webViewProvider.set(null, null);
	}

	/**
	 * isDefault lets the entry match lookups that are limited to default activities.
	 */
	static ResolveInfo app(String pkg) {
		ResolveInfo app = ShadowResolveInfo.newResolveInfo(pkg, pkg);
		app.isDefault = true;
		return app;
	}

	/** The phone's media provider: a scanned file gets a content Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// hashCode gives each path its own number, so different files get different Uris.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + path.hashCode()));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void linksOpenAppsStorePagesPopUpsAndTheInvitation() {
		WebViewClient client = web.getWebViewClient();
		// With checkActivities on, startActivity throws when nothing resolves the intent, so a
		// kakaolink intent can work only after its app is registered.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String link = "intent:kakaolink://send#Intent;com.kakao.talk;end;";
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, app("com.android.vending"));
		// Only the store resolves at this point, so the link opens the store page and
		// shouldOverrideUrlLoading returns true.
		assertTrue(client.shouldOverrideUrlLoading(wv, link));
		assertEquals(store.getDataString(), started().getDataString());
		Intent talk = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://send"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(talk, app("com.kakao.talk"));
		assertTrue(client.shouldOverrideUrlLoading(wv, link));
		assertEquals("kakaolink://send", started().getDataString());
		// Without the #Intent; part, and for a page of the site, the web view keeps the load.
		assertFalse(client.shouldOverrideUrlLoading(wv, "intent:kakaolink://send"));
		assertFalse(client.shouldOverrideUrlLoading(wv, SITE + "main.asp"));

		// onCreateWindow puts a new child WebView into the transport; the child's client then
		// sends its URL to ActivityPopUp as the "URL" extra instead of loading it.
		Message opened = Message.obtain(new Handler());
		opened.obj = wv.new WebViewTransport();
		web.getWebChromeClient().onCreateWindow(wv, false, true, opened);
		WebView child = ((WebView.WebViewTransport) opened.obj).getWebView();
		assertTrue(shadowOf(child).getWebViewClient().shouldOverrideUrlLoading(child, "https://www.facebook.com/sharer"));
		Intent popup = started();
		assertEquals(ActivityPopUp.class.getName(), popup.getComponent().getClassName());
		assertEquals("https://www.facebook.com/sharer", popup.getStringExtra("URL"));

		history("main.asp", "a.asp");
		// The close dialog page makes the main view clear its history and load the invitation
		// page; 50 ms lets the posted load run.
		Host.page(wv, "https://m.facebook.com/dialog/close");
		Host.idleFor(50);
		assertFalse(wv.canGoBack());
		assertEquals(SITE + "sub/wd_invit01.asp", web.getLastLoadedUrl());
	}

	@Test
	public void popUpShowsTheUrlAndClosesWhenTheShareEnds() {
		// Three ways to end the share: loading the return/close page, the page closing its window,
		// or tapping textView1. The dialog/close page alone must not finish the pop-up.
		for (int way = 0; way < 3; way++) {
			Intent intent = new Intent(main, ActivityPopUp.class).putExtra("URL", "https://www.facebook.com/sharer");
			ActivityPopUp popup = Robolectric.buildActivity(ActivityPopUp.class, intent).setup().get();
			WebView wv2 = popup.findViewById(R.id.webView2);
			assertEquals("https://www.facebook.com/sharer", shadowOf(wv2).getLastLoadedUrl());
			Host.page(wv2, "https://www.facebook.com/dialog/close");
			assertFalse(popup.isFinishing());
			if (way == 0) Host.page(wv2, "https://www.facebook.com/v2/return/close");
			if (way == 1) shadowOf(wv2).getWebChromeClient().onCloseWindow(wv2);
			if (way == 2) popup.findViewById(R.id.textView1).performClick();
			assertTrue(popup.isFinishing());
			// Only the first two ways show the share toast.
			if (way < 2) assertEquals("공유하였습니다!", ShadowToast.getTextOfLatestToast());
		}
	}
}
