/*
 * Test activity that plays the Unity game's host: onCreate starts the SDK with Xinyd.init and
 * requests the game package info. Each lifecycle, new-intent and activity-result callback is then
 * forwarded to the matching Xinyd hook.
 */
package com.bravalio.platform.android.unitygame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;

/** The Unity game's activity: starts the SDK and loads the package info as a Unity game does, and hands on what it must see. */
public class UnityGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Xinyd.init(this, 138, "en_US", 29, "YOUR_APP_KEY", "YOUR_APP_SECRET", true, "anonymous_only",
                getPackageName(), getPackageName());
        // Both listener methods are empty; UnityHost instead polls
        // XinydConfig.isGetGamePackageInfoing until the request ends.
        Xinyd.getGamePackageInfomation(new XinydInterface.onGetGamePackageInfoListener() {
            @Override
            public void onSuccessed() {
            }

            @Override
            public void onFailed() {
            }
        });
        Xinyd.xinydOnCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Xinyd.xinydOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Xinyd.xinydOnPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // followBrowser's deep link arrives here through controller.newIntent, and pick's result
        // arrives through onActivityResult below.
        Xinyd.xinydOnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
    }
}
