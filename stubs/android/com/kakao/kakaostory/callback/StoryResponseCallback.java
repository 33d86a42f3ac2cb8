/*
 * Stand-in for the Kakao SDK's StoryResponseCallback.
 */
package com.kakao.kakaostory.callback;

import com.kakao.network.ErrorResult;

public abstract class StoryResponseCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onNotKakaoStoryUser();

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onNotSignedUp();

    public abstract void onSessionClosed(ErrorResult errorResult);
}
