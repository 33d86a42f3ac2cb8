/*
 * Stand-in for the Kakao SDK's Session (Kakao sign-in is not rebuilt). Login starts the sign-in
 * activity for result; an OK answer with "access_token" (valid for "expires_in" seconds) opens
 * the session, any other answer fails it. The session is kept for the life of the process.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final int REQUEST_CODE = 0xCA0;
    private static Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;
    private long expiresAt;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens a stored session; the callbacks hear of it afterwards on the main thread. */
    public boolean checkAndImplicitOpen() {
        if (!isOpened()) {
            return false;
        }
        notifyCallbacks(null);
        return true;
    }

    public void open(Activity activity) {
        activity.startActivityForResult(new Intent("com.kakao.auth.LOGIN"), REQUEST_CODE);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            accessToken = data.getStringExtra("access_token");
            expiresAt = System.currentTimeMillis() + 1000L * data.getLongExtra("expires_in", 0);
            notifyCallbacks(null);
        } else {
            accessToken = null;
            notifyCallbacks(new KakaoException(resultCode == Activity.RESULT_CANCELED ? "login canceled" : "login failed"));
        }
        return true;
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    private void notifyCallbacks(final KakaoException failure) {
        final List<ISessionCallback> listeners = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (ISessionCallback callback : listeners) {
                    if (failure == null) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(failure);
                    }
                }
            }
        });
    }
}
