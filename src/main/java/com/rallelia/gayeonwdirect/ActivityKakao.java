/*
 * Posts a fixed link note to KakaoStory for the signed-in user, and opens the store page first
 * when the KakaoStory app is missing. onCreate registers a session callback and tries to reopen a
 * stored session. Once the session is open, the callback posts the note; the post result shows a
 * toast and finishes the activity. When no stored session can be opened, or opening fails, the
 * login layout is shown. Login results then reach the session through onActivityResult.
 */
package com.rallelia.gayeonwdirect;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.rallelia.gayeonwdirect.kakao.KakaoBaseActivity;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

public class ActivityKakao extends KakaoBaseActivity
{
    private SessionCallback callback;

    private String lastMyStoryId;

    /**
     * Gives every story request the same failure handling, so each request only has to supply
     * onSuccess. A general failure shows the error and finishes. A non-KakaoStory user only gets a
     * toast, and the activity stays open. Not signed up and session closed do nothing.
     */
    private abstract class KakaoStoryResponseCallback<T> extends StoryResponseCallback<T> {

        @Override
        public void onNotKakaoStoryUser() {
            Toast.makeText(getApplicationContext(), "not KakaoStory user", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(ErrorResult errorResult) {
            String message = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onNotSignedUp() {
        }

        @Override
        public void onSessionClosed(final ErrorResult errorResult) {
        }
    }

    /**
     * Fixed content for the post: the link, the note text, and the exec and market parameters,
     * each of which is passed twice to requestPostLink.
     */
    private final String scrapUrl = "http://direct.weddingapp.example/event_ks.asp?ref_code=01av0500001";
    private final String noteContent = "[해담혼례 App] 스·드·메 다이렉트 견적 확인, 웨딩홀 검색 및 예약까지 어플로 한 번에! 회원가입 없이 무료로 이용 가능!";
    private final String execParam = "place=1111";
    private final String marketParam = "referrer=kakaostory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the app, only the store page is opened; no session callback is registered and
        // this activity is not finished here.
        if (isPackageInstalled(this, "com.kakao.story")) {
            callback = new SessionCallback();
            Session.getCurrentSession().addCallback(callback);
            // A false result means no stored session can be opened implicitly, so the login layout
            // is shown; otherwise the session callback decides what happens.
            if (!Session.getCurrentSession().checkAndImplicitOpen()) {
                setContentView(R.layout.viewkakao);
            }
        } else {
            Intent market = new Intent(Intent.ACTION_VIEW);
            market.setData(Uri.parse("market://details?id=com.kakao.story"));
            startActivity(market);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Login results that the session consumes stop here; all others go to the superclass.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback so the session no longer calls back into a destroyed activity.
        Session.getCurrentSession().removeCallback(callback);
    }

    private void requestPostNote() {
        try
        {
            // Posts the link and note with public permission; a success passes the returned story
            // to handleStoryPostResult.
            KakaoStoryService.requestPostLink(new KakaoStoryResponseCallback<MyStoryInfo>(){
                @Override
                public void onSuccess(MyStoryInfo result) {
                    handleStoryPostResult(KakaoStoryService.StoryType.NOTE, result);
                }
            }, scrapUrl, noteContent, PostRequest.StoryPermission.PUBLIC, true, execParam, execParam, marketParam, marketParam);
        }
        catch (KakaoParameterException e)
        {
            // A rejected parameter is only logged, and the activity stays open with no toast.
            Log.i("kakao", e.toString());
        }
    }

    private void handleStoryPostResult(final KakaoStoryService.StoryType storyType, final MyStoryInfo result) {
        // A returned story without an id counts as a failed post; both outcomes end the activity.
        if (result.getId() != null) {
            lastMyStoryId = result.getId();

            Toast.makeText(this, "공유가 완료 되었습니다", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, "공유가 실패 되었습니다", Toast.LENGTH_SHORT).show();
        }

        finish();
    }

    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which maps to
            // false; any other return means installed.
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            requestPostNote();
        }

        @Override
        public void onSessionOpenFailed(final KakaoException exception) {
            if (exception != null) {
                Logger.e(exception);
            }
            // On failure the login layout is shown so the user can sign in by hand.
            setContentView(R.layout.viewkakao);
        }
    }
}
