/*
 * Stand-in for the Kakao SDK's login button (Kakao sign-in is not rebuilt): a tap opens the
 * current session.
 */
package com.kakao.usermgmt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.Session;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session.getCurrentSession().open((Activity) getContext());
            }
        });
    }
}
