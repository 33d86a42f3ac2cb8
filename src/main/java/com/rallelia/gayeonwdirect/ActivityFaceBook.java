/*
 * Logs the user in to Facebook shortly after the screen opens, reads the user's id with a Graph
 * "me" request, then opens a share dialog for a fixed link and closes once the share result comes
 * back. onCreate initialises the SDK and posts a delayed message whose handler starts the login.
 * The login result comes back through onActivityResult into the static callback manager, which
 * calls fbCallback. On success the Graph callback stores the id and calls postfacebook; a
 * cancelled or failed login finishes the activity.
 */
package com.rallelia.gayeonwdirect;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFaceBook extends Activity {
    /**
     * Static so other classes can read it without an instance; set only when the Graph response
     * contains an id, otherwise it keeps its previous value.
     */
    public static String sFacebookID		= "";
    public static String sFacebookAccessToken 	= "";

    /**
     * Static so onActivityResult can reach it; loginfacebook must create it before any result is
     * forwarded to it.
     */
    public static CallbackManager fbCallbackManager;

    ShareDialog shareDialog;

    Button login;
    Button post;

    /**
     * Created on the activity's thread, so the login runs there once the delayed message from
     * onCreate arrives; the message's content is ignored.
     */
    Handler handlerLoad = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            loginfacebook();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.viewfacebook);

        // A 100 ms delay, so the login starts only after onCreate has returned and the layout is
        // set.
        handlerLoad.sendEmptyMessageDelayed(0, 100);
    }

    FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken fbAccessToken = loginResult.getAccessToken();

            GraphRequest.GraphJSONObjectCallback callBack = new GraphRequest.GraphJSONObjectCallback() {

                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A Graph error returns silently, so no share dialog opens and the activity
                    // stays on screen.
                    if(response.getError() != null){
                        return;
                    } else {
                        try {
                            // The id is stored only when present, but postfacebook runs either
                            // way.
                            if (object.has("id")) {
                                sFacebookID	= object.getString("id");
                            }

                            postfacebook();
                        } catch (JSONException e) {
                        }
                    }
                }
            };

            GraphRequest request = GraphRequest.newMeRequest(fbAccessToken, callBack);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email"); // 가져오고 싶은 데이터

            request.setParameters(parameters);
            // Asynchronous, so onCompleted and the share dialog come later, after onSuccess has
            // returned.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            finish();
        }

        @Override
        public void onError(FacebookException e) {
            finish();
        }
    };

    public void loginfacebook() {
        // A new manager is made on every login, replacing the static one that onActivityResult
        // forwards to.
        fbCallbackManager = CallbackManager.Factory.create();

        List<String> permissionNeeds = Arrays.asList("public_profile", "email");

        LoginManager.getInstance().logInWithReadPermissions(ActivityFaceBook.this, permissionNeeds);  //원하는 권한 뭔지 설정.
        // Registered after the login call; it still gets the result because that result only
        // arrives later through onActivityResult.
        LoginManager.getInstance().registerCallback(fbCallbackManager, fbCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded first, so the login callback fires before the share check
        // below.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Results with request code 64207 are treated as the share dialog's outcome: RESULT_OK
        // shows the completed toast, any other code shows the cancelled toast.
        if(requestCode == 64207) {
            if(resultCode == RESULT_OK) {
                Toast.makeText(ActivityFaceBook.this, "공유가 완료 되었습니다", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActivityFaceBook.this, "공유가 취소 되었습니다", Toast.LENGTH_SHORT).show();
            }
        }

        // 공유 결과를 받은 후 화면 종료
        if(requestCode == 64207) {
            finish();
        }
    }

    public void postfacebook() {
        shareDialog = new ShareDialog(this);

        // When a link share cannot be shown, nothing happens and the activity stays open.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("해담혼례 App") // 옵션. 제목
                    .setContentDescription("[해담혼례 App] 스·드·메 다이렉트 견적 확인, 웨딩홀 검색 및 예약까지 어플로 한 번에! 회원가입 없이 무료로 이용 가능!") // 옵션, 내용
                    .setContentUrl(Uri.parse("http://direct.weddingapp.example/event_ks.asp?ref_code=07292000001")) // 옵션.링크
                    .build();
            // The user's choice returns through onActivityResult, which shows a toast and
            // finishes.
            shareDialog.show(content);
        }
    }
}
