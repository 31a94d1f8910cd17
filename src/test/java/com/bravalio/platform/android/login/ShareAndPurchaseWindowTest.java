/*
 * Checks the share helpers and the purchase window on a fresh SdkHost. Each share call is expected
 * to start one activity, either a browser view of the network's share URL or a chooser wrapping a
 * send intent, and started() takes them one at a time in order. The listener writes each share
 * outcome into told, and the server's record_share_data requests are counted afterwards. The
 * purchase test checks that showing the window adds exactly one window and that its image button
 * takes it away again.
 */
package com.bravalio.platform.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydInterface;
import com.bravalio.platform.android.zombie.purchase.PurchaseWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPurchaseWindowTest {
    /**
     * Built in setUp and stopped in tearDown, so each test gets its own server and its own
     * records.
     */
    private SdkHost host;
    /**
     * Outcomes in arrival order; the test counts them and does not check which word each one is.
     */
    private final List<String> told = new ArrayList<>();
    private final XinydInterface.onThirdPartyShareListener listener = new XinydInterface.onThirdPartyShareListener() {
        @Override
        public void onSuccessed() {
            told.add("shared");
        }

        @Override
        public void onFailed() {
            told.add("failed");
        }

        @Override
        public void onCanceled() {
            told.add("canceled");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The activity the share started; a result one is answered as the app would hand it on. */
    private Intent started() {
        // Each call takes the next pending started activity. A share that starts nothing leaves
        // started null, and the test then fails here with a NullPointerException.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(host.activity).getNextStartedActivityForResult();
        // For request code 1015 the result is handed to Xinyd.xinydOnActivityResult with RESULT_OK
        // and no data, as a host app would forward it. Any other started activity gets no result.
        if (started.requestCode == 1015) {
            Xinyd.xinydOnActivityResult(1015, Activity.RESULT_OK, null);
        }
        return started.intent;
    }

    @Test
    public void eachShareOpensItsPageOrChooserAndIsRecorded() throws Exception {
        // The space and the URL characters test the encoding: the expected tweet URL shows ':' '/'
        // '?' '=' as percent escapes and the space as '+'.
        String link = "https://game.example/invite?from=a b";
        XinydShareUtils.sdkShare("twitter", link, "invite", listener);
        assertEquals("https://twitter.com/intent/tweet?url=https%3A%2F%2Fgame.example%2Finvite%3Ffrom%3Da+b", started().getDataString());
        XinydShareUtils.sdkShare("vk", link, "invite", listener);
        assertTrue(started().getDataString().startsWith("https://vk.com/share.php?url=https%3A%2F%2Fgame.example"));
        XinydShareUtils.sdkShare("line", link, "invite", listener);
        assertTrue(started().getDataString().startsWith("https://social-plugins.line.me/lineit/share?url=https%3A%2F%2Fgame.example"));
        XinydShareUtils.sdkShare("mobile", link, "invite", listener);
        // The mobile share is a chooser, and the send intent inside it carries the raw link
        // unencoded as EXTRA_TEXT.
        assertEquals(link, started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Four shares have started at this point, but the test expects only three outcomes.
        assertEquals(3, told.size());

        XinydShareUtils.share("twitter", "award", "Title", "text", "https://cdn.example/a.png", "https://game.example", "#fun", listener);
        String tweet = started().getDataString();
        // The tweet lists the text, then the hashtag without its '#', then a url whose encoded
        // value points at a home/twitter_share page.
        assertTrue(tweet.startsWith("https://twitter.com/intent/tweet?text=text&hashtags=fun&url="));
        assertTrue(tweet.contains("home%2Ftwitter_share"));
        XinydShareUtils.share("vk", "award", "Title", "text", "https://cdn.example/a.png", "https://game.example", "", listener);
        assertTrue(started().getDataString().contains("home%2Fvk_share"));
        XinydShareUtils.share("line", "award", "Title", "text", "https://cdn.example/a.png", "https://game.example", "", listener);
        assertTrue(started().getDataString().contains("home%2Fline_share%3F%26title%3DTitle"));
        // A real file in the activity's files directory, because the image shares take a path; its
        // three bytes are arbitrary.
        File image = new File(host.activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        XinydShareUtils.share("instagram", "award", "", "", image.getPath(), "", "", listener);
        assertEquals("image/*", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // shareImageToOtherApp takes no listener, so the count reaching seven comes only from the
        // four listener shares above.
        XinydShareUtils.shareImageToOtherApp(image.getPath());
        assertNotNull(started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(7, told.size());

        // An unknown platform starts no activity, so started() is not called after it.
        XinydShareUtils.sdkShare("unknown", link, "invite", listener);
        // The records reach the server over HTTP, so the test waits up to 10 s for eight of them
        // before reading the list.
        SdkHost.await(() -> host.server.received("record_share_data").size() >= 8);
        List<JSONObject> recorded = host.server.received("record_share_data");
        assertEquals(8, recorded.size());
        JSONObject first = recorded.get(0);
        assertEquals("share:send", first.getString("event_name"));
        // SdkHost signs no one in, so the first record has an empty uid.
        assertEquals("", first.getString("uid"));
        StringBuilder platforms = new StringBuilder();
        for (JSONObject record : recorded) {
            platforms.append(record.getString("value_3")).append(' ');
        }
        for (String platform : new String[]{"twitter", "vk", "line", "mobile", "instagram"}) {
            assertTrue(platforms.toString().contains(platform));
        }
        // None of the eight records names unknown in value_3.
        assertFalse(platforms.toString().contains("unknown"));
    }

    @Test
    public void purchaseWindowShowsAndCloses() throws Exception {
        // Counted before showing, because the activity's own window is already in the list.
        int before = host.windows().size();
        new PurchaseWindow(host.activity).showWindow(true);
        assertEquals(before + 1, host.windows().size());
        assertNotNull(host.find(TextView.class, "您需要支付"));
        // The new window is at index before, the first one added after the count. Its first
        // ImageButton in depth-first order is clicked as the close control.
        SdkHost.first(host.windows().get(before), ImageButton.class).performClick();
        assertEquals(before, host.windows().size());
    }
}
