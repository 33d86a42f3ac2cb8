/*
 * Stand-in for the Kakao SDK's ISessionCallback (Kakao sign-in is not rebuilt).
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
