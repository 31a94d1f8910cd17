/*
 * Hosts the web game. onCreate stacks the game WebView, a welcome image and a loading text in one
 * FrameLayout in that order, so the later two are drawn over the page, and then initialises
 * MicroEnd for the application and for this activity. Each lifecycle callback, new intent and
 * activity result is passed to MicroEnd after the framework's own handling, which keeps MicroEnd
 * in step with the activity.
 */
package com.bravalio.platform.android.microend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bravalio.platform.android.microend.widget.GameWebView;
import com.bravalio.platform.android.microend.widget.LoadingTextView;
import com.bravalio.platform.android.microend.widget.WelcomeImageView;

/**
 * Example host of the web-game kit: builds the game WebView with its welcome image and loading
 * text, starts MicroEnd and hands it the activity's lifecycle.
 */
public class MicroEndHostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application-level init runs before the views are built and before initInActivity
        // below.
        MicroEnd.initInApplication(getApplication());
        FrameLayout root = new FrameLayout(this);
        GameWebView webView = new GameWebView(this);
        root.addView(webView);
        root.addView(new WelcomeImageView(this));
        root.addView(new LoadingTextView(this));
        setContentView(root);
        // platform 29, language zh_TW, game 115, display mode, package, debug, client id and secret
        MicroEnd.initInActivity(root, webView, this, "", "", 29, "zh_TW", 115, "anonymous_only",
                getPackageName(), true, "YOUR_APP_KEY", "YOUR_APP_SECRET", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        MicroEnd.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MicroEnd.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MicroEnd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicroEnd.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MicroEnd.onstop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicroEnd.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() up to date, so later reads see the deep link or notification
        // tap and not the launch intent.
        setIntent(intent);
        MicroEnd.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that MicroEnd started reach it only through this forward.
        MicroEnd.onActivityResult(requestCode, resultCode, data);
    }
}
