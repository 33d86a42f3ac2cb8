/*
 * Hosts the site in one WebView and links page scripts to native features. onCreate sets up the
 * WebView and loads the main URL. On first run it then starts the tutorial; on later runs it
 * registers the stored push id. onActivityResult turns the tutorial answers into cookies and hands
 * file-picker results back to the waiting page callback. Page scripts call
 * AndroidBridge.callAndroid with "code&message": the code becomes a message number, and the
 * handler field maps it to dialing, mail, history jumps, downloads or other activities. The
 * mMessage field is shared by that handler and handlerURL. The small delayed handlers reload or
 * load pages after history has been moved.
 */
package com.rallelia.gayeonwdirect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.rallelia.gayeonwdirect.kakao.GlobalApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Single-activity WebView shell. Back presses, header taps and bridge calls all end in history
 * moves on wv or in loads into it.
 */
public class ActivityMain extends Activity
{
    WebView wv;
    ImageView ivback;
    LinearLayout llleft, llright;
    TextView tvtop;
    ImageView ivLoading;
    ImageView ivsetting;

    /**
     * Written on the main thread by the bridge Runnable and the handler. handlerURL reads mMessage
     * when it fires, so a bridge message handled inside its 60 ms delay changes the URL it loads.
     */
    String mCode;
    String mMessage;

    static ActivityMain am;

    private ValueCallback<Uri> mUploadMessage = null; // file upload callback (openFileChooser)
    private ValueCallback<Uri[]> filePathCallbackLollipop=null; // file upload callback (onShowFileChooser)
    /**
     * These two request codes, plus HOW_ACT, tell onActivityResult whether a result belongs to the
     * tutorial, the Lollipop-style chooser or the legacy chooser.
     */
    private static final int FILECHOOSER_RESULTCODE = 2822;
    private static final int FILECHOOSER_LOLLIPOP_REQ_CODE = 2833;
    /**
     * File URI the camera intent is told to write to. It becomes the single upload result when the
     * chooser returns OK with no data Intent.
     */
    private Uri mCapturedImageURI;

    private static final int HOW_ACT = 0x00; // request code of the tutorial activity

    private long backKeyPressedTime = 0; // time of the last back press, for the double-press exit

    /**
     * Parts of an intent: URL that shouldOverrideUrlLoading splits apart. For
     * intent:abc#Intent;p.q;end; the text between the prefix and #Intent; ("abc") is opened
     * directly, and the text between #Intent; and ;end; ("p.q") is used as the store package.
     */
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";

    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with reportActivityStart in onStart, so Google Analytics records the span during
        // which the activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Steps back one page when history exists. If the URL reported afterwards is on a Kakao or
     * Facebook domain, it unwinds all history. On the plan-making page it schedules a reload
     * through handlerL. With no history left, ExitDo runs the double-press exit.
     */
    @Override
    public void onBackPressed()
    {
        if (wv.canGoBack() == true)
        {
            wv.goBack();
            String url_tm = wv.getUrl();

            // Social login and share pages are not left in the back stack: the loop keeps stepping
            // back for as long as canGoBack reports history.
            if(url_tm.contains("kakao.com") || url_tm.contains("facebook.com"))
            {
                while(wv.canGoBack() == true)
                {
                    wv.goBack();
                }
            }

            if(url_tm.contains("myplan_make.asp"))
            {
                // The reload is posted 300 ms later instead of being run at once, so it is queued
                // behind the back step just requested.
                handlerL.sendEmptyMessageDelayed(0, 300);
            }
        }else{
            ExitDo(ActivityMain.this);
        }
    }

    @Override
    protected void onPause()
    {
        // Cookie syncing runs here and in onResume. The Facebook app-event session is deactivated
        // and activated in step with the pause and resume.
        CookieSyncManager.getInstance().startSync();
        super.onPause();
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onResume()
    {
        CookieSyncManager.getInstance().startSync();

        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewmain);

        ivLoading = (ImageView)findViewById(R.id.imgLoading);
        ivback = (ImageView)findViewById(R.id.ivBack);
        tvtop = (TextView)findViewById(R.id.tvTop);
        tvtop.setOnClickListener(clickListener);
        // Adds the fake-bold paint flag to the existing flags rather than replacing them, so the
        // title keeps its other paint settings.
        tvtop.setPaintFlags(tvtop.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
        ivsetting = (ImageView)findViewById(R.id.ivSetting);
        llleft = (LinearLayout)findViewById(R.id.llLeft);
        llleft.setOnClickListener(clickListener);
        llright = (LinearLayout)findViewById(R.id.llRight);
        llright.setOnClickListener(clickListener);

        // The CookieSyncManager instance is created here, before the handlers and lifecycle
        // methods in this class call getInstance.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

        // WebView setup
        wv = (WebView) findViewById(R.id.webView);

        wv.getSettings().setDefaultTextEncodingName("UTF-8");

        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(false);

        wv.setWebChromeClient(new WebChromeClientJava());
        // Page scripts see AndroidBridge as window.android. Its calls take effect only through the
        // handler field, which first compares the page host with the configured domain.
        wv.addJavascriptInterface(new AndroidBridge(),"android");

        wv.setWebViewClient(new WebViewClientBg());
        // Together with multiple-window support, this routes window.open calls to onCreateWindow
        // in WebChromeClientJava.
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.setBackgroundColor(Color.rgb(240, 238, 242));

        wv.loadUrl(getString(R.string.url_main));

        am = this;

        // first run shows the tutorial
        String sData = CommonUtils.getSP(this, "SAVE", "");
        // An empty SAVE preference means the tutorial has not yet returned. onActivityResult sets
        // SAVE to Y, after which this branch is skipped and push registration runs instead.
        if(sData.equals(""))
        {
            startActivityForResult(new Intent(getApplicationContext(), ActivityTutorial.class), HOW_ACT);
        }else{
            // push registration
            String strRegId = CommonUtils.getSP(this, "REGID", "");
            String strReferrer = CommonUtils.getSP(this, "REFERRER", "");
            // With no stored registration id, no request is sent. A reply is acted on by
            // handlerPushReg only when its what is 1000.
            if(!strRegId.equals(""))
            {
                DataRequest request = new DataRequest(handlerPushReg);
                request.Setting(getString(R.string.push_reg), strRegId, "ANDROID", strReferrer);
                request.start();
            }

            // A pending event link kept in Common is opened once in an external viewer. It is then
            // cleared so a later onCreate does not open it again.
            if(!Common.EventLinkUrl.equals(""))
            {
                Uri uri = Uri.parse(Common.EventLinkUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                Common.EventLinkUrl = "";
            }
        }

        // GA
        Tracker t = ((GlobalApplication) getApplication()).getDefaultTracker();
        t.setScreenName("ActivityMain");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each branch tests a different view id, so one click runs one action. The left area calls the
     * page's showMenu script, the title unwinds history to the first page, and the right area
     * loads the login URL.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId() == R.id.llLeft)
            {
                wv.loadUrl("javascript:showMenu();");
            }
            if(v.getId() == R.id.tvTop)
            {
                while(wv.canGoBack() == true)
                {
                    wv.goBack();
                }
            }
            if(v.getId() == R.id.llRight)
            {
                wv.loadUrl(getString(R.string.url_login));
            }
        }
    };

    /**
     * Reacts to the push-registration reply. A non-empty Result is stored as the PushIdx cookie
     * for the site domain, and sync is called so the page can send it.
     */
    Handler handlerPushReg = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 1000)
            {
                Bundle bd  =msg.getData();
                String strResultPushIdx = bd.getString("Result");
                if(!strResultPushIdx.equals(""))
                {
                    CookieManager cookieManager = CookieManager.getInstance();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 300);

                    cookieManager.setCookie(getString(R.string.domain), "PushIdx=" + strResultPushIdx);

                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    };

    /**
     * Handles the tutorial, the Lollipop chooser and the legacy chooser by request code. The
     * RESULT_CANCELED block at the end then runs whatever the code was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode==HOW_ACT)
        {
            Bundle b = data.getExtras();
            String exit = b.getString("exit");
            // A tutorial answer of exit=Y finishes the activity and kills the process, skipping
            // everything below, including the cookie setup and push registration.
            if(exit.equals("Y"))
            {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            String UserSex = b.getString("usersex");
            String MarryDate = b.getString("marrydate");
            String MarryDateYn = b.getString("marrydateyn");
            CookieManager cookieManager = CookieManager.getInstance();
            // All existing cookies are removed before the three tutorial cookies are set, so only
            // the new answers remain for the domain.
            cookieManager.removeAllCookie();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 300);

            cookieManager.setCookie(getString(R.string.domain), "UserSex=" + UserSex);
            cookieManager.setCookie(getString(R.string.domain), "MarryDate=" + MarryDate);
            cookieManager.setCookie(getString(R.string.domain), "MarryDateYN=" + MarryDateYn);

            CookieSyncManager.getInstance().sync();

            // From now on onCreate takes the push-registration branch instead of showing the
            // tutorial.
            CommonUtils.setSP(ActivityMain.this, "SAVE", "Y");

            // push registration
            String strRegId = CommonUtils.getSP(ActivityMain.this, "REGID", "");
            String strReferrer = CommonUtils.getSP(ActivityMain.this, "REFERRER", "");
            if(!strRegId.equals(""))
            {
                DataRequest request = new DataRequest(handlerPushReg);
                request.Setting(getString(R.string.push_reg), strRegId, "ANDROID", strReferrer);
                request.start();
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE)
        {
            if (filePathCallbackLollipop == null) return;

            // Starts empty, so a cancelled pick still answers the pending page callback, with zero
            // files.
            Uri[] results = new Uri[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    // no data means the camera wrote the picture to mCapturedImageURI
                    if (data == null)
                        results = new Uri[]{mCapturedImageURI};
                    else
                        results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                }

                // The callback is not nulled here. The RESULT_CANCELED block below clears it on
                // cancel, and otherwise the next onShowFileChooser replaces it.
                filePathCallbackLollipop.onReceiveValue(results);
            }
        }
        else if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == this.mUploadMessage)
                return;

            // Stays null unless the result is OK and carries data. The callback is answered once
            // and then dropped.
            Uri result = null;

            if (data != null
                    && resultCode == Activity.RESULT_OK)
            {
                result = data.getData();
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        // By the time this runs, the legacy branch has already nulled mUploadMessage. For a
        // cancelled Lollipop pick, the callback has already received the empty array and is now
        // discarded.
        if(resultCode == RESULT_CANCELED)
        {
            if(mUploadMessage != null)
            {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = null;
            filePathCallbackLollipop = null;
        }
    }

    private class WebViewClientBg extends WebViewClient
    {
        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // intent: scheme, falls back to the Play Store page of the package
            if(url.startsWith(INTENT_PROTOCOL_START))
            {

                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

                if (customUrlEndIndex < 0)
                {
                    // Without the #Intent; marker there is no package to fall back to, so the
                    // WebView is left to load the URL.
                    return false;
                } else
                {
                    final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);

                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    } catch (ActivityNotFoundException e)
                    {

                        final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                        final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);
                        final int packageNameIndex;
                        // When ;end; is missing, the package runs to the end of the URL. For
                        // intent:abc#Intent;p.q that gives "p.q".
                        if(packageEndIndex < 0)
                        {
                            packageNameIndex = url.length();
                        }else{
                            packageNameIndex = packageEndIndex;
                        }

                        final String packageName = url.substring(packageStartIndex, packageNameIndex);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));

                    }
                    return true;
                }

            }else{
                // Every other URL, http ones included, loads inside this WebView.
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading image is shown and animated on each page start. onPageFinished,
            // onReceivedError and onJsAlert hide it again.
            ivLoading.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.loading);
            ivLoading.startAnimation(a);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.INVISIBLE);

            // The title follows the finished URL. Every pattern is tested and each match
            // overwrites the previous one, so later, more specific patterns win. For a URL
            // containing inquiry_form.asp?gubun=31, the general inquiry title is set first and
            // then the gubun=31 title. String.matches needs a whole-string match, hence the
            // leading and trailing .*, and the unescaped dots match any character. A URL that
            // matches nothing keeps the previous title.
            if(url.matches(".*main.asp.*"))
                tvtop.setText("\ud574\ubc14\ub77c\uae30 \ud50c\ub798\ub108");

            if(url.matches(".*main_new.asp.*"))
                tvtop.setText("\ud574\ubc14\ub77c\uae30 \ud50c\ub798\ub108");

            if(url.matches(".*main_renew.asp.*"))
                tvtop.setText("\ud574\ubc14\ub77c\uae30 \ud50c\ub798\ub108");

            if(url.matches(".*myplan.asp.*"))
                tvtop.setText("\ub9c8\uc774\uc6e8\ub529\ud50c\ub79c");

            if(url.matches(".*inquiry_form.asp.*"))
                tvtop.setText("\ubb34\ub8cc\uc0c1\ub2f4");

            // These query-specific patterns come after the general inquiry_form.asp pattern so
            // they override it.
            if(url.matches(".*inquiry_form.asp\\?S_gubun=.*"))
                tvtop.setText("\uc2a4\ub4dc\uba54 \uacac\uc801 \ubb38\uc758");

            if(url.matches(".*inquiry_form.asp\\?gubun=29.*"))
                tvtop.setText("\uc2a4\ub4dc\uba54 \uc0c1\ub2f4");

            if(url.matches(".*inquiry_form.asp\\?gubun=31.*"))
                tvtop.setText("\uc6e8\ub529\ud640 \uc608\uc57d \ubb38\uc758");

            if(url.matches(".*inquiry_form.asp\\?gubun=39.*"))
                tvtop.setText("\ucd08\ud2b9\uac00 \ud61c\ud0dd \ubc1b\uae30");

            if(url.matches(".*inquiry_form.asp\\?gubun=40.*"))
                tvtop.setText("\ucd08\ud2b9\uac00 \ud61c\ud0dd \ubc1b\uae30");

            if(url.matches(".*gnb.asp.*"))
                tvtop.setText("\uba54\ub274");

            if(url.matches(".*notice.asp.*"))
                tvtop.setText("\uacf5\uc9c0\uc0ac\ud56d");

            if(url.matches(".*setup.asp.*"))
                tvtop.setText("\uc124\uc815");

            if(url.matches(".*coupon_list.asp.*"))
                tvtop.setText("\ucfe0\ud3f0\ubd81");

            if(url.matches(".*wd_invit01.asp.*"))
                tvtop.setText("\uccad\ucca9\uc7a5");

            if(url.matches(".*wd_invit02.asp\\?ModeType=INSERT.*"))
                tvtop.setText("\uccad\ucca9\uc7a5 \uc0c8\ub85c\ub9cc\ub4e4\uae30");

            if(url.matches(".*wd_invit02.asp\\?ModeType=MODIT.*"))
                tvtop.setText("\ub0b4 \uccad\ucca9\uc7a5 \ubd88\ub7ec\uc624\uae30");

            if(url.matches(".*template01.asp.*"))
                tvtop.setText("\ub0b4 \uccad\ucca9\uc7a5 \ubd88\ub7ec\uc624\uae30");

            if(url.matches(".*wd_invit03.asp.*"))
                tvtop.setText("\ub2e4\ub978 \uc0d8\ud50c \ubcf4\uae30");

            if(url.matches(".*login.asp.*"))
                tvtop.setText("\ub85c\uadf8\uc778");

            if(url.matches(".*join01.asp.*"))
                tvtop.setText("\ud68c\uc6d0\uac00\uc785");

            if(url.matches(".*join02.asp.*"))
                tvtop.setText("\ud68c\uc6d0\uac00\uc785");

            if(url.matches(".*join03.asp.*"))
                tvtop.setText("\ud68c\uc6d0\uac00\uc785");

            if(url.matches(".*per_info2.asp.*"))
                tvtop.setText("\ud68c\uc6d0\uac00\uc785");

            if(url.matches(".*cp_number.asp.*"))
                tvtop.setText("\uc544\uc774\ub514,\ube44\ubc00\ubc88\ud638 \ucc3e\uae30");

            if(url.matches(".*cp_cert.asp.*"))
                tvtop.setText("\uc544\uc774\ub514,\ube44\ubc00\ubc88\ud638 \ucc3e\uae30");

            if(url.matches(".*find_id.asp.*"))
                tvtop.setText("\uc544\uc774\ub514,\ube44\ubc00\ubc88\ud638 \ucc3e\uae30");

            if(url.matches(".*change_pw.asp.*"))
                tvtop.setText("\uc544\uc774\ub514,\ube44\ubc00\ubc88\ud638 \ucc3e\uae30");

            if(url.matches(".*sdm_estimate.asp.*"))
                tvtop.setText("\uc2a4\ub4dc\uba54 \uacac\uc801");

            if(url.matches(".*estimate_list.asp\\?S_gubun=1.*"))
                tvtop.setText("\uc2a4\ud29c\ub514\uc624");

            if(url.matches(".*estimate_list.asp\\?S_gubun=2.*"))
                tvtop.setText("\ub4dc\ub808\uc2a4");

            if(url.matches(".*estimate_list.asp\\?S_gubun=3.*"))
                tvtop.setText("\ud5e4\uc5b4&\uba54\uc774\ud06c\uc5c5");

            if(url.matches(".*sdm_gallery.asp\\?S_gubun=1.*"))
                tvtop.setText("\uc2a4\ud29c\ub514\uc624");

            if(url.matches(".*sdm_gallery.asp\\?S_gubun=2.*"))
                tvtop.setText("\ub4dc\ub808\uc2a4");

            if(url.matches(".*sdm_gallery.asp\\?S_gubun=3.*"))
                tvtop.setText("\ud5e4\uc5b4&\uba54\uc774\ud06c\uc5c5");

            if(url.matches(".*wdhall_search.asp.*"))
                tvtop.setText("\uc6e8\ub529\ud640 \uac80\uc0c9");

            if(url.matches(".*wdhall_list.asp.*"))
                tvtop.setText("\uc6e8\ub529\ud640 \uac80\uc0c9");

            if(url.matches(".*wdhall_view.asp.*"))
                tvtop.setText("\uc6e8\ub529\ud640");

            if(url.matches(".*wdhall_estimate.asp.*"))
                tvtop.setText("\uc6e8\ub529\ud640 \uacac\uc801\ub0b4\uae30");

            if(url.matches(".*sdm_collection.asp.*"))
                tvtop.setText("\uc2a4\ub4dc\uba54 \uceec\ub809\uc158 \ubcf4\uae30");

            if(url.matches(".*collection_list.asp\\?S_gubun=1.*"))
                tvtop.setText("\uc2a4\ud29c\ub514\uc624");

            if(url.matches(".*collection_list.asp\\?S_gubun=2.*"))
                tvtop.setText("\ub4dc\ub808\uc2a4");

            if(url.matches(".*collection_list.asp\\?S_gubun=3.*"))
                tvtop.setText("\ud5e4\uc5b4&\uba54\uc774\ud06c\uc5c5");

            if(url.matches(".*sdm_gallery2.asp\\?S_gubun=1.*"))
                tvtop.setText("\uc2a4\ud29c\ub514\uc624");

            if(url.matches(".*sdm_gallery2.asp\\?S_gubun=2.*"))
                tvtop.setText("\ub4dc\ub808\uc2a4");

            if(url.matches(".*sdm_gallery2.asp\\?S_gubun=3.*"))
                tvtop.setText("\ud5e4\uc5b4&\uba54\uc774\ud06c\uc5c5");

            // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, which is put in front of the
            // fixed discount-event title.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get ( Calendar.MONTH ) + 1 ;
            if (url.matches(".*discount_event.*")) {
                tvtop.setText(month+"\uc6d4\uc758 \ucd08\ud2b9\uac00!");
            }

            // closing a Facebook share page returns to the invitation page
            if(url.matches(".*facebook.*") && url.matches(".*close.*"))
            {
                while(wv.canGoBack() == true)
                {
                    wv.goBack();
                }
                // The invitation-page load is posted 50 ms later, so it is queued behind the back
                // steps requested above.
                handlerInvit.sendEmptyMessageDelayed(0, 50);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Hides the loading image so a failed load does not leave it animating.
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.INVISIBLE);

            super.onReceivedError(view, req, rerr);
        }
    }

    private class AndroidBridge
    {
        // called from the page as "code&message"
        @JavascriptInterface
        public void callAndroid(final String code)
        {
            // Splits on &. For "_Tel_&0123&x", str[0] is the code and str[1] is the message
            // "0123"; any further pieces are dropped. A code without & has no str[1], so the call
            // throws before anything is posted.
            final String[] str = code.split("\\&");
            final String message = str[1];

            // The code string is copied into mCode inside the Runnable. The actual work is then
            // passed on to the handler field as a numbered message.
            new Handler().post(new Runnable() {
                public void run()
                {
                    mCode = str[0];
                    Message msg = handler.obtainMessage();
                    msg.obj = message;

                    // The comparison ignores case, so "_tel_" also gives 1011. An unknown code
                    // leaves what at 0, which no case in the handler handles, although mMessage is
                    // still overwritten there.
                    if(mCode.equalsIgnoreCase("_Calendar_"))
                        msg.what = 1010;
                    else if(mCode.equalsIgnoreCase("_Tel_"))
                        msg.what = 1011;
                    else if(mCode.equalsIgnoreCase("_Mail_"))
                        msg.what = 1012;
                    else if(mCode.equalsIgnoreCase("_Main_"))
                        msg.what = 1013;
                    else if(mCode.equalsIgnoreCase("_Back1_"))
                        msg.what = 1014;
                    else if(mCode.equalsIgnoreCase("_Back2_"))
                        msg.what = 1015;
                    else if(mCode.equalsIgnoreCase("_Back3_"))
                        msg.what = 1016;
                    else if(mCode.equalsIgnoreCase("_Reload_"))
                        msg.what = 1017;
                    else if(mCode.equalsIgnoreCase("_Web_"))
                        msg.what = 1018;
                    else if(mCode.equalsIgnoreCase("_FACEBOOK_"))
                        msg.what = 1019;
                    else if(mCode.equalsIgnoreCase("_KAKAOSTORY_"))
                        msg.what = 1020;
                    else if(mCode.equalsIgnoreCase("_DOWNLOAD_"))
                        msg.what = 1021;
                    else if(mCode.equalsIgnoreCase("_INVIT_"))
                        msg.what = 1022;
                    else if(mCode.equalsIgnoreCase("_URL_"))
                        msg.what = 1023;

                    handler.sendMessage(msg);
                }

            });
        }
    }

    //This methods will be run from the same thread where the WebView was created
    Handler handler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            // only the site's own pages may use the bridge
            if(!Uri.parse(getString(R.string.domain)).getHost().equals(Uri.parse(wv.getUrl()).getHost()))
                return;
            mMessage = (String) msg.obj;
            switch(msg.what)
            {
                // Calendar requests are accepted but do nothing.
                case 1010:
                    break;
                case 1011: // dial
                    Intent tel = new Intent(Intent.ACTION_DIAL);
                    // The message becomes the number in a tel: URI for the dialer; nothing is
                    // dialed until the user confirms there.
                    tel.setData(Uri.parse("tel:"+mMessage));
                    ActivityMain.this.startActivity(tel);
                    break;
                case 1012: // mail
                    Uri uri = Uri.parse("mailto:" + mMessage);
                    Intent email = new Intent(Intent.ACTION_SENDTO, uri);

                    ActivityMain.this.startActivity(email);
                    break;
                case 1013: // back to the first page
                    // Unwinds to the oldest entry, then reloads it 200 ms later through handlerL.
                    while (wv.canGoBack())
                        wv.goBack();

                    handlerL.sendEmptyMessageDelayed(0, 200);
                    break;
                case 1014: // back one page
                    if (wv.canGoBack())
                        wv.goBack();

                    handlerL.sendEmptyMessageDelayed(0, 200);
                    break;

                // Each step is guarded on its own, so with only one entry of history this goes
                // back one page and stops. The reload follows either way.
                case 1015: // back two pages
                    if (wv.canGoBack())
                        wv.goBack();
                    if (wv.canGoBack())
                        wv.goBack();

                    handlerL.sendEmptyMessageDelayed(0, 200);
                    break;

                case 1016: // back three pages
                    if (wv.canGoBack())
                        wv.goBack();
                    if (wv.canGoBack())
                        wv.goBack();
                    if (wv.canGoBack())
                        wv.goBack();

                    handlerL.sendEmptyMessageDelayed(0, 200);
                    break;

                case 1017: // reload
                    wv.reload();
                    break;

                case 1018: // external browser
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The message is parsed as the URI to view in whichever app handles it.
                    intent.setData(Uri.parse(mMessage));
                    startActivity(intent);
                    break;

                case 1019: // facebook link
                    Intent itFB = new Intent(ActivityMain.this, ActivityFaceBook.class);
                    startActivity(itFB);
                    break;

                case 1020: // kakaostory link
                    Intent itKakao = new Intent(ActivityMain.this, ActivityKakao.class);
                    startActivity(itKakao);
                    break;

                case 1021:
                    // The message is the image URL. ImageDownload saves it off the main thread and
                    // then shows the completion dialog.
                    ImageDownload mTask = new ImageDownload();
                    mTask.execute(mMessage);
                    break;

                case 1022:
                    // Unwinds history, then handlerInvit loads the invitation list 50 ms later.
                    while (wv.canGoBack())
                        wv.goBack();

                    handlerInvit.sendEmptyMessageDelayed(0, 50);

                    break;

                case 1023:
                    // goBackOrForward with minus the current index jumps straight to entry 0; at
                    // index 3 it steps -3. History is then cleared, and handlerURL loads mMessage
                    // 60 ms later.
                    WebBackForwardList mWebBackForwardList = wv.copyBackForwardList();
                    if( mWebBackForwardList.getCurrentIndex() > 0 || wv.canGoBack()) {
                        wv.goBackOrForward(-mWebBackForwardList.getCurrentIndex());
                        wv.clearHistory();
                    }
                    handlerURL.sendEmptyMessageDelayed(0, 60);
                    break;
            }
        }
    };

    /**
     * Saves one image URL into the external storage root under a timestamp name. When done, it
     * shows a dialog whose button asks the media scanner to index the file and opens the image
     * list.
     */
    private class ImageDownload extends AsyncTask<String, Void, Void>
    {

        private String fileName;

        @Override
        protected Void doInBackground(String... arg0)
        {
            // The name has second resolution, so two downloads started within the same second
            // write to the same file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
            Date currentTime = new Date();
            String mTime = sdf.format(currentTime);

            fileName = mTime + ".jpg";

            String urlImage = arg0[0];

            try {
                URL url = new URL(urlImage);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                byte[] buffer = new byte[8192];

                InputStream is = urlConnection.getInputStream();

                File files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);

                FileOutputStream fos = new FileOutputStream(files);

                // Copies in 8192-byte chunks until read returns -1 at end of stream; a 0 return
                // also ends the loop.
                while(true)
                {
                    int read = is.read(buffer);

                    if(read <= 0)
                        break;

                    fos.write(buffer, 0, read);
                }

                is.close();
                fos.close();
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result)
        {

            super.onPostExecute(result);

            {
                AlertDialog.Builder alert_ex = new AlertDialog.Builder(ActivityMain.this);

                alert_ex.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // fileName was set in doInBackground, which always runs before
                        // onPostExecute, so this is the same path that was written.
                        File files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName);

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(files)));

                        // Opens the media store's internal image listing after the scan request is
                        // sent.
                        Uri uri = Uri.parse("content://media/internal/images/media");

                        Intent intentView = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(intentView);

                    }
                });

                alert_ex.setTitle("\ud574\ubc14\ub77c\uae30");
                alert_ex.setMessage("\ucfe0\ud3f0 \uc774\ubbf8\uc9c0 \ub2e4\uc6b4\ub85c\ub4dc \uc644\ub8cc");
                alert_ex.show();
            }
        }
    }

    private class WebChromeClientJava extends WebChromeClient
    {
        // javascript alert()
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Hides the loading image so it does not stay visible behind the alert.
            ivLoading.setVisibility(View.INVISIBLE);
            new AlertDialog.Builder(ActivityMain.this)
                    .setTitle("\ud574\ubc14\ub77c\uae30")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            // Returning true tells the WebView that the dialog is handled here. The page stays
            // blocked until result.confirm is called from the button.
            return true;
        }

        // javascript confirm()
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            // With setCancelable(false), the dialog can only be closed through a button, so every
            // confirm() gets either confirm or cancel.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("\uc54c\ub9bc")
                    .setMessage(message)
                    .setPositiveButton("\ub124",
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })

                    .setNegativeButton("\uc544\ub2c8\uc624",
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        // hidden file chooser callbacks of older WebViews
        public void openFileChooser(ValueCallback<Uri> uploadMsg)
        {
            Log.d("MainActivity", "3.0 <");

            // All three legacy overloads end in the two-argument one. It ignores acceptType and
            // always asks for images, storing the callback for the FILECHOOSER_RESULTCODE branch
            // of onActivityResult.
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
        {
            Log.d("MainActivity", "3.0+");

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
        {
            Log.d("MainActivity", "4.1+");

            openFileChooser(uploadMsg, acceptType);
        }

        // offers the camera next to the image picker
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // A still-pending callback from an earlier chooser is dropped and never answered;
                // only the newest one is kept.
                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;

                // The camera target sits in a Pictures subfolder created on demand. Its file name
                // uses the current milliseconds, so each chooser opening gets a new path.
                File imageStorageDir = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                File file = new File( imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                mCapturedImageURI = Uri.fromFile(file);

                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                // EXTRA_INITIAL_INTENTS puts the camera capture next to the gallery picker in the
                // same chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

                startActivityForResult(chooserIntent, FILECHOOSER_LOLLIPOP_REQ_CODE);
            }
            // Returning true means the WebView waits for filePathCallback, which onActivityResult
            // answers.
            return true;
        }

        // window.open: links of the new window open in ActivityPopUp
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new WebView is attached to the calling view and handed back through the
            // transport message, which completes window.open. It never shows pages itself: each
            // navigation in it starts ActivityPopUp with the URL in the URL extra and returns
            // true.
            final WebView newWebView = new WebView(ActivityMain.this);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent it = new Intent(ActivityMain.this, ActivityPopUp.class);
                    it.putExtra("URL", url);
                    startActivity(it);
                    return true;
                }
            });
            return true;
        }

        public void onCloseWindow(WebView window)
        {
            super.onCloseWindow(window);
            // When a page closes a window, a fixed toast is shown and this activity is finished.
            Toast.makeText(ActivityMain.this, "\uacf5\uc720\ud558\uc600\uc2b5\ub2c8\ub2e4!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void ExitDo(Context context)
    {
        // A press outside the 2-second window only records the time and shows the exit toast. For
        // a first press at time t, a second press at t+1500 is within t+2000, so cookies are
        // synced and the process is killed. A second press at t+2500 just starts a new window.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000)
        {
            backKeyPressedTime = System.currentTimeMillis();
            CommonUtils.ToastShow(getBaseContext(), getString(R.string.txt_exit), Toast.LENGTH_SHORT);
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000)
        {
            CookieSyncManager.getInstance().sync();
            ((Activity) context).finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    long nTimerCnt = 0;

    Handler handlerTimer = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every message takes the default branch. When the current URL matches one of the
            // main-page patterns, the back image is switched to the menu icon.
            switch(msg.what)
            {
                default:
                    if(wv.getUrl().matches(".*main.asp.*") || wv.getUrl().matches(".*main.asp#.*") ||
                            wv.getUrl().matches(".*main_new.asp#.*") || wv.getUrl().matches(".*main_renew.asp#.*"))
                    {
                        ivback = (ImageView)findViewById(R.id.ivBack);
                        ivback.setImageResource(R.drawable.menu);
                    }
                    break;
            }// end of switch
        }// end of handle message
    };

    Handler handlerL = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Reloads whatever page the WebView shows when the delayed message arrives, that is,
            // after the queued back steps.
            wv.reload();
        }
    };

    Handler handlerInvit = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Loads the fixed invitation list page after the history unwinding that precedes it.
            wv.loadUrl("http://www.sample-shop.example/w_direct/sub/wd_invit01.asp");
        }
    };

    Handler handlerURL = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Reads mMessage when the message fires, not when it was posted, so the URL is
            // whatever the last handled bridge call stored.
            wv.loadUrl(mMessage);
        }
    };
}
