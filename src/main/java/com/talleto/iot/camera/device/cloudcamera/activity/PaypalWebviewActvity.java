/*
 * Shows a web page in an in-app WebView with JavaScript and DOM storage on, using the title and
 * address from the TITLE and URL extras that start() sets. The plain WebViewClient keeps link
 * navigation inside this view. Back first steps through the view's history and only then closes
 * the screen.
 */
package com.talleto.iot.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syveren.common.activity.base.BaseActivity;
import com.talleto.iot.camera.R;

/**
 * 网页界面（PayPal支付页、帮助/FAQ页）
 */
public class PaypalWebviewActvity extends BaseActivity {
    private WebView wWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_webview);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wWebView = (WebView) findViewById(R.id.web_view);
        wWebView.getSettings().setJavaScriptEnabled(true);
        wWebView.getSettings().setDomStorageEnabled(true);
        wWebView.setWebViewClient(new WebViewClient());
        initData();
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        String url = getIntent().getStringExtra("URL");
        // A null URL leaves a blank page, but the screen stays open.
        if (url != null) {
            wWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (wWebView.canGoBack()) {
            wWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView when the screen is destroyed; the view must not be used after this
        // call.
        wWebView.destroy();
        super.onDestroy();
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PaypalWebviewActvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }
}
