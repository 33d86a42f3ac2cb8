/*
 * Stand-in for the GCM client's GCMBaseIntentService: it dispatches the c2dm intents to
 * onMessage, onRegistered, onUnregistered, onError and onRecoverableError.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /** Answers whether the error may be retried; the stand-in's push server does not retry. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, unregistered);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // The answer is ignored. Unlike the GCM library, false never goes on to onError,
                // and true schedules no registration retry.
                onRecoverableError(context, error);
            } else {
                onError(context, error);
            }
        }
    }
}
