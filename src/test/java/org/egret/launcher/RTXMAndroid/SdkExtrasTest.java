package org.egret.launcher.RTXMAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.TextView;

import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.autoupdate.AutoUpdater;
import com.bravalio.platform.android.privacy.ConfirmDialogView;
import com.bravalio.platform.android.utils.RecaptchaUtils;
import com.bravalio.platform.android.utils.XinydAFUtils;
import com.bravalio.platform.android.vibrator.VibratorUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The SDK's public calls that no screen of the tree reaches: a game calls them itself. */
@RunWith(RobolectricTestRunner.class)
public class SdkExtrasTest {
    private EgretHost host;

    @Before
    public void setUp() {
        host = new EgretHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Each round runs the pending main-looper tasks, then gives background threads 50 ms.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void updateDownloadsTheApkResumingAPartialOneAndInstallsIt() throws Exception {
        // The partial download is the first 1000 bytes of the expected APK. The server's last apk
        // request must start from byte 1000, and the final file must equal all 65536 bytes, so a
        // resume that restarts or misplaces the offset fails.
        File dir = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk");
        dir.mkdirs();
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "game-2.apk.tmp"))) {
            partial.write(java.util.Arrays.copyOf(platformApk(), 1000));
        }
        AutoUpdater.updateApp();
        Intent install = null;
        // Polls up to 100 rounds (about 5 s) for the install activity, which must carry the APK
        // MIME type.
        for (int i = 0; i < 100 && install == null; i++) {
            idle(1);
            install = Shadows.shadowOf(host.activity).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1000, host.server.received("apk").get(host.server.received("apk").size() - 1).getInt("from"));
        assertArrayEquals(platformApk(), Files.readAllBytes(new File(dir, "game-2.apk").toPath()));
    }

    private static byte[] platformApk() {
        // 65536 bytes repeating the 10 bytes of "game-2.apk": byte 10 restarts at 'g', so any
        // offset error changes the content.
        byte[] bytes = new byte[65536];
        byte[] name = "game-2.apk".getBytes();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = name[i % name.length];
        }
        return bytes;
    }

    @Test
    public void recaptchaScoresTheTokenOfTheAction() throws Exception {
        // A static reset so that scoring before init reports "init failed.".
        RecaptchaUtils.initSuccess = false;
        final List<String> results = new ArrayList<>();
        XinydInterface.onRecaptchaListener listener = new XinydInterface.onRecaptchaListener() {
            @Override
            public void onSuccess(double score, JSONArray reasons) {
                results.add(score + " " + reasons);
            }

            @Override
            public void onFailed(String errorMsg) {
                results.add(errorMsg);
            }
        };
        RecaptchaUtils.getInitScore(listener);
        assertEquals("init failed.", results.get(0));

        // Init with a site key and the action login. The second result must be the score and
        // reasons joined as "0.9 []", and the server's recaptcha request must expect action login.
        RecaptchaUtils.init("site-key", false, "login");
        idle(2);
        RecaptchaUtils.getInitScore(listener);
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            idle(1);
        }
        assertEquals("0.9 []", results.get(1));
        assertEquals("login", host.server.received("recaptcha").get(0).getString("expected_action"));
    }

    @Test
    public void inviterInfoReachesTheGameOnce() throws Exception {
        final List<String> infos = new ArrayList<>();
        // Info sent before any listener is stored and handed over at once by getInviterInfo, as
        // the next line asserts. A second send must not reach the listener again.
        XinydAFUtils.sendInviterInfoToGame("{\"inviter\":\"p1\"}", false);
        XinydAFUtils.getInviterInfo(new XinydInterface.onGetInviterInfoListener() {
            @Override
            public void onSuccessed(String info) {
                infos.add(info);
            }
        });
        assertEquals("p1", new JSONObject(infos.get(0)).getString("inviter"));
        XinydAFUtils.sendInviterInfoToGame("{\"inviter\":\"p2\"}", false);
        assertEquals(1, infos.size());
    }

    @Test
    public void confirmDialogShowsAndItsButtonCallsBack() {
        final List<String> clicks = new ArrayList<>();
        ConfirmDialogView.show(host.activity, "Update", "A new version is ready", v -> clicks.add("accept"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The Accept text view sits two levels below the ConfirmDialogView. Clicking its accept
        // button must close the dialog and call back once.
        ConfirmDialogView view = (ConfirmDialogView) ((TextView) findText(dialog, "Accept")).getParent().getParent();
        view.acceptBtn.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicks.size());
    }

    private static android.view.View findText(Dialog dialog, String text) {
        ArrayList<android.view.View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException if no view shows the text.
        return found.get(0);
    }

    @Test
    public void vibratorFollowsItsSwitch() {
        Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // 0 switches vibration off and 1 on. Off, a single 200 ms vibration is ignored.
        // cancelLoopVibrator also stops a single one, and a loop started while on ends after the
        // switch goes off and it is cancelled.
        VibratorUtils.openORCloseVibrator(0);
        VibratorUtils.startSingleVibrator(200);
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        VibratorUtils.openORCloseVibrator(1);
        VibratorUtils.startSingleVibrator(200);
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        VibratorUtils.cancelLoopVibrator();
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        VibratorUtils.startLoopVibrator("[0,200,100]");
        VibratorUtils.openORCloseVibrator(0);
        VibratorUtils.cancelLoopVibrator();
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
    }
}
