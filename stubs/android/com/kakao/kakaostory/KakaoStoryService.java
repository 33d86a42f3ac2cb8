/*
 * Stand-in for the Kakao SDK's KakaoStoryService (KakaoStory is not rebuilt). A link post is
 * answered on the main thread from what was sent: with a new story id while the session is open
 * and its token valid, a failure when the token has expired, session-closed without a session.
 */
package com.kakao.kakaostory;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.request.PostRequest;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.util.KakaoParameterException;

import java.util.UUID;

public class KakaoStoryService {
    public enum StoryType { NOTE }

    public static void requestPostLink(final StoryResponseCallback<MyStoryInfo> callback, String scrapUrl, String content,
            PostRequest.StoryPermission permission, boolean sharable, String androidExecParam, String iosExecParam,
            String androidMarketParam, String iosMarketParam) throws KakaoParameterException {
        if (scrapUrl == null || scrapUrl.isEmpty()) {
            throw new KakaoParameterException("scrapUrl is empty");
        }
        final Session session = Session.getCurrentSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!session.isOpened()) {
                    callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                } else if (session.hasExpired()) {
                    callback.onFailure(new ErrorResult(-401, "access token has expired"));
                } else {
                    callback.onSuccess(new MyStoryInfo(UUID.randomUUID().toString()));
                }
            }
        });
    }
}
