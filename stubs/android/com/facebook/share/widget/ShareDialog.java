/*
 * Stand-in for the Facebook SDK's ShareDialog (Facebook is not rebuilt): it starts the share
 * activity for result with request code 64207 and the content as extras.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareLinkContent content) {
        Intent share = new Intent("com.facebook.SHARE")
                .putExtra("link", String.valueOf(content.getContentUrl()))
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription());
        activity.startActivityForResult(share, REQUEST_CODE);
    }
}
