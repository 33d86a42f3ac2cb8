package com.rallelia.gayeonwdirect.kakao;

import android.app.Activity;

/**
 * Base of the screens that use the Kakao session.
 */
public class KakaoBaseActivity extends Activity {
}
