package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Plays the phone around the app for the tests and the runner. */
class Host {
	static final byte[] COUPON = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

	/** The stand-in API server on the port that the app's strings name. */
	static ApiServer server(String version) throws Exception {
		Path coupon = Files.createTempFile("coupon", ".jpg");
		Files.write(coupon, COUPON);
		return new ApiServer(18321, version, coupon);
	}

	static String installedVersion() throws Exception {
		return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.rallelia.gayeonwdirect", 0).versionName;
	}

	/** Installs a package on the device, such as Google services (com.google.android.gsf). */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Runs the main looper, and waits for the app's worker threads, until done or 5 s pass. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < deadline);
	}

	/** Waits until no DataRequest runs and its answer is handled. */
	static void awaitRequests() throws InterruptedException {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DataRequest));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the screen that the activity started, as the phone would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the screen's result back to the activity that started it for result. */
	static void answer(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Hands the services that the GCM receiver started to GCMIntentService. */
	static void deliverPush() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		}
	}

	static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** The text of the last toast, the app's own layout or a plain one. */
	static String toast() {
		View view = ShadowToast.getLatestToast().getView();
		return view != null ? ((TextView) view.findViewById(R.id.tv_message)).getText().toString().trim() : ShadowToast.getTextOfLatestToast();
	}

	/** Plays a page load in the web view: started, then finished. */
	static void page(WebView wv, String url) {
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, url, null);
		client.onPageFinished(wv, url);
	}
}
