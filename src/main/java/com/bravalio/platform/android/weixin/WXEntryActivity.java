package com.bravalio.platform.android.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Where the WeChat app answers (the manifest names it &lt;package&gt;.wxapi.WXEntryActivity, as
 * WeChat expects): hands the answer to WeixinFunction and closes.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinFunction.handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeixinFunction.handleIntent(intent);
        finish();
    }
}
