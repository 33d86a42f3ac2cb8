/*
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread,
 * the requested fields that the signed-in token knows (its user id).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    // Only the id field is ever filled in, unlike the Graph API, which can also
                    // return fields such as name or email when asked.
                    if (Arrays.asList(parameters.getString("fields", "id").split(",")).contains("id")) {
                        me.put("id", accessToken.getUserId());
                    }
                } catch (JSONException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
                    return;
                }
                callback.onCompleted(me, new GraphResponse(null));
            }
        });
    }
}
