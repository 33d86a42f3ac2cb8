/*
 * Robolectric tests for the Facebook and KakaoStory share activities, run against the stub SDKs.
 * Each test builds the activity and answers the sign-in or share screen it started for result with
 * a crafted intent. It then checks the latest toast and whether the activity finishes. The Kakao
 * Session is a process-wide static, so every test starts from a fresh one, and a later activity in
 * the same test sees the session an earlier one opened.
 */
package com.rallelia.gayeonwdirect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kakao.auth.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The success toast that both the Facebook and the KakaoStory share paths must show.
	 */
	static final String SHARED = "공유가 완료 되었습니다";

	@Before
	public void noKakaoSession() throws Exception {
		// Session keeps its current session in a private static field that lives as long as the
		// test process. Replacing it before each test stops one test's Kakao sign-in from opening
		// the session in the next.
		Field session = Session.class.getDeclaredField("currentSession");
		session.setAccessible(true);
		session.set(null, new Session());
	}

	/** The sign-in or share screen that the activity started answers it. */
	static void answer(Activity activity, int result, Intent data) {
		// This consumes the oldest intent still queued from startActivityForResult. Calls must
		// therefore follow the order in which the activity started its screens: sign-in first,
		// then share.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
		Host.idleFor(0);
	}

	static ActivityFaceBook facebook() {
		ActivityFaceBook facebook = Robolectric.buildActivity(ActivityFaceBook.class).setup().get();
		Host.idleFor(100);
		return facebook;
	}

	static ActivityFaceBook facebookSignedIn() {
		ActivityFaceBook facebook = facebook();
		// The stub LoginManager succeeds only on RESULT_OK with a non-null access_token. user_id
		// becomes the token's user id, which the Graph "me" request then reports.
		answer(facebook, Activity.RESULT_OK, new Intent().putExtra("user_id", "1234").putExtra("access_token", "token"));
		return facebook;
	}

	@Test
	public void facebookSignsInAndSharesTheLink() {
		ActivityFaceBook facebook = facebookSignedIn();
		assertEquals("1234", ActivityFaceBook.sFacebookID);
		ShadowActivity.IntentForResult share = shadowOf(facebook).getNextStartedActivityForResult();
		// 64207 is the request code of the stub ShareDialog, so this checks that the share dialog,
		// not another screen, was started.
		assertEquals(64207, share.requestCode);
		assertEquals("http://direct.weddingapp.example/event_ks.asp?ref_code=07292000001", share.intent.getStringExtra("link"));
		// There is no idle step before the asserts, so the toast and finish must come straight
		// from handling the share result.
		shadowOf(facebook).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertEquals(SHARED, ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void facebookCancelsOrFailsClose() {
		ActivityFaceBook facebook = facebookSignedIn();
		answer(facebook, Activity.RESULT_CANCELED, null);
		assertEquals("공유가 취소 되었습니다", ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
		// The stub LoginManager turns a cancelled sign-in into onCancel, and OK with no data into
		// onError. Either way the activity must close.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			facebook = facebook();
			answer(facebook, result, null);
			assertTrue(facebook.isFinishing());
		}
	}

	static ActivityController<ActivityKakao> kakao() {
		ActivityController<ActivityKakao> kakao = Robolectric.buildActivity(ActivityKakao.class).setup();
		Host.idleFor(0);
		return kakao;
	}

	static void signInToKakao(ActivityKakao kakao, long expiresIn) {
		kakao.findViewById(R.id.com_kakao_login).performClick();
		// The stub Session sets expiresAt to now plus 1000 × expiresIn milliseconds. A value of
		// 3600 gives a token valid for an hour, while 0 makes hasExpired true at once because its
		// check uses >=.
		answer(kakao, Activity.RESULT_OK, new Intent().putExtra("access_token", "token").putExtra("expires_in", expiresIn));
	}

	@Test
	public void kakaoStorySignsInPostsAndKeepsTheSession() {
		assertEquals("market://details?id=com.kakao.story", shadowOf(kakao().get()).getNextStartedActivity().getDataString());
		Host.install("com.kakao.story");
		ActivityController<ActivityKakao> first = kakao();
		signInToKakao(first.get(), 3600);
		assertEquals(SHARED, ShadowToast.getTextOfLatestToast());
		assertTrue(first.get().isFinishing());
		// The first activity is destroyed, but the static session stays open, so the next activity
		// skips sign-in and shares at once. That second share is the second toast counted below.
		first.destroy();
		ActivityKakao kakao = kakao().get();
		assertNull(kakao.findViewById(R.id.com_kakao_login));
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(kakao.isFinishing());
	}

	@Test
	public void kakaoFailedSignInAsksAgainAndFailedPostCloses() {
		Host.install("com.kakao.story");
		ActivityKakao kakao = kakao().get();
		View login = kakao.findViewById(R.id.com_kakao_login);
		login.performClick();
		answer(kakao, Activity.RESULT_CANCELED, null);
		// After a cancelled sign-in, the login view is a different object and the activity stays
		// open for another try.
		assertNotSame(login, kakao.findViewById(R.id.com_kakao_login));
		assertFalse(kakao.isFinishing());
		// With expires_in 0, the session opens, but KakaoStoryService sees an expired token and
		// calls onFailure, which gives the failure toast.
		signInToKakao(kakao, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("MyKakaoStoryHttpResponseHandler : failure : "));
		assertTrue(kakao.isFinishing());
	}
}
