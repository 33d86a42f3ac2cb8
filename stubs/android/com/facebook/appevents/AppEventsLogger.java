/*
 * Stand-in for the Facebook SDK's AppEventsLogger: app activation is logged in place of being
 * sent to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activate " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivate " + context.getPackageName());
    }
}
