package com.rallelia.gayeonwdirect.kakao;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. It keeps the one Google Analytics tracker that every screen reports to.
 */
public class GlobalApplication extends Application {
    private Tracker mTracker;

    /**
     * Creates the tracker on first use and returns the same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return mTracker;
    }
}
