/*
 * Shows the page named in the intent's URL extra in a WebView with JavaScript enabled. It closes
 * itself when sharing ends or when the user taps the text view. Sharing counts as finished when a
 * loaded page's URL contains both "facebook" and "return/close", or when the page closes its
 * window. Both cases show the same "shared" toast.
 */
package com.rallelia.gayeonwdirect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityPopUp extends Activity{

    WebView wv;
    TextView tv;
    String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewpopup);

        // Intent에서 넘겨 받은 데이터
        url = getIntent().getStringExtra("URL");

        // TextView 클릭을 해서 종료 할수있게 리스너 붙이기
        tv = (TextView)findViewById(R.id.textView1);
        // The listener below handles only this view's id, so a tap closes the pop-up.
        tv.setOnClickListener(clickListener);

        wv = (WebView)findViewById(R.id.webView2);
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // JavaScript is required for the page's window.close to reach onCloseWindow.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClientJava());
        wv.setWebViewClient(new WebViewClientBg());

        wv.loadUrl(url);
    }

    // facebook Event쪽..
    private class WebViewClientBg extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // String.matches tests the whole URL, so the leading and trailing .* make these
            // substring checks; both parts must appear before the activity finishes.
            if(url.matches(".*facebook.*")) {
                if (url.matches(".*return/close.*")) {
                    Toast.makeText(ActivityPopUp.this, "공유하였습니다!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    private class WebChromeClientJava extends WebChromeClient{
        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);

            // 창닫기 여기다가 해야함.
            Toast.makeText(ActivityPopUp.this, "공유하였습니다!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Only the close text view is registered with this listener, so any other id does
                // nothing.
                case R.id.textView1:
                    finish();
                    break;
            }
        }
    };
}
