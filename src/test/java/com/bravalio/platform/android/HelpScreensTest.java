/*
 * Drives the FAQ, help center and two forum activities end to end against a local PlatformServer,
 * asserting on the visible screen, the requests the server received and each activity's final
 * result code and extras. Every test first calls init for a game, then opens a screen by Intent
 * through start, which records each controller so tearDown can close it. The helpers read the live
 * view tree: shown and row search only visible views, tap and press click and then advance the
 * main looper, and waitFor both advances the looper and sleeps for background work.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.forum.GrandForumActivity;
import com.bravalio.platform.android.forum.MafiaForumActivity;
import com.bravalio.platform.android.helpcenter.GameHelpCenterActivity;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.helper.widget.FragmentDocumentShareButton;
import com.bravalio.platform.android.helper.widget.FragmentDocumentYesButton;
import com.bravalio.platform.android.helper.widget.GameHelperBackButton;
import com.bravalio.platform.android.helper.widget.GameHelperSearchButton;
import com.bravalio.platform.android.helper.widget.GameHelperTitleTextView;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import platformstub.PlatformServer;

/** The FAQ, help center and forum screens, started by Intent as Android starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {HelpScreensTest.AndroidTabHost.class, HelpScreensTest.AndroidTabSpec.class})
public class HelpScreensTest {
    /** Android's own TabHost: Robolectric's stand-in tells of a tab change even when the tab stays. */
    @Implements(TabHost.class)
    public static class AndroidTabHost extends ShadowViewGroup {
    }

    // An empty shadow, like the TabHost one above, so the framework's TabSpec methods run as well.
    @Implements(TabHost.TabSpec.class)
    public static class AndroidTabSpec {
    }

    // Started again for each test, so the requests it records belong to that test alone.
    private PlatformServer server;
    // Every controller built by start, so tearDown can close the activities in lifecycle order.
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Uses the same secret string that init passes to Xinyd.init.
        server = PlatformServer.start("YOUR_APP_SECRET");
        // Must follow the server start because it takes that server's base URL.
        testsupport.AndroidState.reset(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Each started activity is paused, stopped and destroyed in that order before the server
        // goes, so none is left running into the next test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Xinyd.init as the game calls it, for the given game's look. */
    private void init(int gameID) {
        // A plain activity built and set up as the host that Xinyd.init receives.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Xinyd.init(game, gameID, "en_EN", 29, "YOUR_APP_KEY", "YOUR_APP_SECRET", false,
                "anonymous_only", "com.eldero.moemoegirls", "com.eldero.moemoegirls");
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass aims the caller's Intent at the type, so callers pass only extras; setup runs
        // the activity through its lifecycle up to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        started.add(controller);
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 200 rounds, each moving looper time on 50 ms and sleeping 20 ms of real time, so
        // background threads get up to about 4 s before the check.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition that never became true fails the test
        // here.
        assertTrue(done.getAsBoolean());
    }

    /** The shown view of that type whose text is text, or null. */
    private static <V extends View> V shown(View view, Class<V> type, String text) {
        // A hidden view hides its whole subtree, so nothing under it is returned.
        if (!view.isShown()) {
            return null;
        }
        // With a text, only TextViews can match, and their text is trimmed first, so padded labels
        // still match; with null text the first visible view of the type wins.
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())))) {
            return type.cast(view);
        }
        // Depth first in child order, so the first match in layout order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = shown(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView text(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), TextView.class, text);
    }

    /** The shown list row holding the text, or null. */
    private static View row(View view, String text) {
        // A row is a visible direct child of a ListView with a matching visible TextView somewhere
        // inside it.
        if (view.isShown() && view.getParent() instanceof ListView && shown(view, TextView.class, text) != null) {
            return view;
        }
        // The visibility check in the loop condition stops descent into hidden branches.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the list row that shows the text. */
    private static void tap(Activity activity, String text) throws Exception {
        waitFor(() -> row(activity.getWindow().getDecorView(), text) != null);
        // Looked up again after waitFor, because the view found by the lambda is not kept.
        row(activity.getWindow().getDecorView(), text).performClick();
        // Lets click handlers and posted UI work run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void press(Activity activity, Class<? extends View> type) {
        // Throws NullPointerException if no visible view of the type exists, which fails the test
        // at that point.
        shown(activity.getWindow().getDecorView(), type, null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String title(Activity activity) {
        // Finds the first visible GameHelperTitleTextView and reads its text untrimmed.
        return shown(activity.getWindow().getDecorView(), GameHelperTitleTextView.class, null).getText().toString();
    }

    private static void type(Activity activity, String text) {
        // Setting the text fires the field's listeners; idling the looper then lets the list
        // update.
        shown(activity.getWindow().getDecorView(), EditText.class, null).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faqListsOpensSearchesCountsAndGoesBack() throws Exception {
        // Each test passes its own game ID to init.
        init(128);
        GameHelperDocumentActivity faq = start(GameHelperDocumentActivity.class, new Intent());
        // The list is loaded asynchronously, so waitFor polls until the first entry shows.
        waitFor(() -> row(faq.getWindow().getDecorView(), "[?] Account") != null);
        for (String item : new String[]{"Payment", "[!] Events", "Contact us"}) {
            assertNotNull(item, row(faq.getWindow().getDecorView(), item));
        }

        // The lowercase query is expected to bring up the matching article.
        type(faq, "password");
        waitFor(() -> row(faq.getWindow().getDecorView(), "I forgot my password") != null);
        // The same word in capitals must match nothing, so the filter is treated as
        // case-sensitive.
        type(faq, "Password");
        assertNull(row(faq.getWindow().getDecorView(), "I forgot my password"));
        // An empty query brings back the full list that the following taps use.
        type(faq, "");

        // Opening a category sets the title to it, while the Account entry stays visible beside
        // it.
        tap(faq, "Payment");
        assertEquals("Payment", title(faq));
        assertNotNull(text(faq, "[?] Account"));
        tap(faq, "Refunds");
        assertEquals("Refunds", title(faq));
        TabHost tabs = shown(faq.getWindow().getDecorView(), TabHost.class, null);
        // The third tab of this article view is expected to be hidden.
        assertEquals(View.GONE, tabs.getTabWidget().getChildTabViewAt(2).getVisibility());
        // Switching to tab 0 shows the first article, so the title becomes that article's name.
        tabs.setCurrentTab(0);
        assertEquals("My purchase did not arrive", title(faq));
        // The pager is already on item 0, so the title must stay unchanged; the real TabHost
        // behaviour set by the shadows above keeps this from counting as a tab change.
        ViewPager pager = shown(faq.getWindow().getDecorView(), ViewPager.class, null);
        pager.setCurrentItem(0);
        assertEquals("My purchase did not arrive", title(faq));
        tap(faq, "Asking for a refund");
        waitFor(() -> text(faq, "Refunds are made by the store you paid in.") != null);
        assertEquals("Refunds", title(faq));

        // The yes button sends add_help_system_accessnum, and afterwards the thank-you text
        // appears.
        press(faq, FragmentDocumentYesButton.class);
        waitFor(() -> !server.received("add_help_system_accessnum").isEmpty());
        // 211 is the article_id sent for the refund article that is open.
        assertEquals("211", server.received("add_help_system_accessnum").get(0).getString("article_id"));
        waitFor(() -> text(faq, XinydUtils.getMessage("document_thank_textview")) != null);

        // Each back press climbs one level: article to Refunds, then Payment, then the root titled
        // Help.
        for (String parent : new String[]{"Refunds", "Payment", "Help"}) {
            press(faq, GameHelperBackButton.class);
            assertEquals(parent, title(faq));
        }
        // One more back press at the root ends the activity with RESULT_OK.
        press(faq, GameHelperBackButton.class);
        assertTrue(faq.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(faq).getResultCode());
    }

    @Test
    public void helpCenterOpensSearchesAndShares() throws Exception {
        init(134);
        // The listener does nothing; the test waits instead for Constant.currentUser to be set.
        Xinyd.mafiaLogin(new Xinyd.XydLoginListener() {
            public void onComplete(XinydResponse response, XinydUser user) {
            }

            public void onFail(int errorCode, String errorMsg) {
            }

            public void onException(XinydLoginException e) {
            }
        }, false);
        // The help center is started only after a user exists, because the share record below
        // carries that user's ID.
        waitFor(() -> Constant.currentUser != null);
        GameHelpCenterActivity center = start(GameHelpCenterActivity.class, new Intent());
        waitFor(() -> row(center.getWindow().getDecorView(), "Payment") != null);

        // The keyword is typed in capitals and must reach search_content_by_keyword as typed.
        type(center, "REFUND");
        press(center, GameHelperSearchButton.class);
        tap(center, "Asking for a refund");
        waitFor(() -> text(center, "Refunds are made by the store you paid in.") != null);
        assertEquals("REFUND", server.received("search_content_by_keyword").get(0).getString("keyword"));

        // The first back returns from the article to its category Refunds, and the second leaves
        // that category before tapping another article.
        press(center, GameHelperBackButton.class);
        assertEquals("Refunds", title(center));
        press(center, GameHelperBackButton.class);
        tap(center, "My purchase did not arrive");
        waitFor(() -> text(center, "Restart the game to receive a purchase.") != null);
        // Sharing records a desc_share event for article 201 and finishes the screen with result
        // code 1014 and a jump_params JSON extra.
        press(center, FragmentDocumentShareButton.class);

        waitFor(() -> !server.received("record_share_data").isEmpty());
        JSONObject record = server.received("record_share_data").get(0);
        assertEquals("desc_share", record.getString("event_name"));
        assertEquals("201", record.getString("value_1"));
        assertEquals(Constant.currentUser.getUserID(), record.getString("uid"));
        assertTrue(center.isFinishing());
        // The jump_params extra holds type shareGuide, the article ID 201 and a title map keyed by
        // language code.
        assertEquals(1014, shadowOf(center).getResultCode());
        JSONObject jump = new JSONObject(shadowOf(center).getResultIntent().getStringExtra("jump_params"));
        assertEquals("shareGuide", jump.getString("type"));
        assertEquals(201, jump.getInt("articleId"));
        assertEquals("My purchase did not arrive", jump.getJSONObject("allLangsTitle").getString("en_EN"));
    }

    @Test
    public void failedLoadsCancelBothHelpScreens() throws Exception {
        init(127);
        // From here on the server fails every request, so neither screen can load its content.
        server.setFailing(true);
        // Both help screens are checked in turn; each waits until it finishes by itself.
        for (Class<? extends Activity> type : new Class[]{GameHelperDocumentActivity.class, GameHelpCenterActivity.class}) {
            Activity screen = start(type, new Intent());
            waitFor(screen::isFinishing);
            // The class name is the assertion message, so a failure shows which screen did not
            // cancel.
            assertEquals(type.getSimpleName(), Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }

    @Test
    public void forumsShowTheirPageAndAnswerThePage() throws Exception {
        init(107);
        // The two forum activities must behave the same, so one loop body checks both.
        for (Class<? extends Activity> type : new Class[]{GrandForumActivity.class, MafiaForumActivity.class}) {
            String url = server.baseUrl() + "forum/index.html";
            Activity forum = start(type, new Intent().putExtra("url", url).putExtra("title", "Forum"));
            assertNotNull(text(forum, "Forum"));
            WebView web = shown(forum.getWindow().getDecorView(), WebView.class, null);
            ShadowWebView page = shadowOf(web);
            assertEquals(url, page.getLastLoadedUrl());

            // Two history entries give the WebView a page to go back from.
            page.pushEntryToHistory(url);
            page.pushEntryToHistory(url + "?topic=1");
            // The toolbar is found by view ID 2; child 0 goes back, child 1 clears the cache and
            // reloads, child 2 goes forward.
            ViewGroup bar = forum.findViewById(2);
            bar.getChildAt(0).performClick();
            assertEquals(1, page.getGoBackInvocations());
            bar.getChildAt(2).performClick();
            assertEquals(1, page.getGoForwardInvocations());
            bar.getChildAt(1).performClick();
            assertTrue(page.wasClearCacheCalled());
            assertEquals(1, page.getReloadInvocations());

            // The object the activity registered as the JavaScript interface named android.
            Object android = page.getJavascriptInterface("android");
            // Called by name through reflection, the way page script would call it; it finishes
            // the activity with result 1007 and passes the JSON string back unchanged in the
            // params extra.
            android.getClass().getMethod("closeAndJumpTo", String.class).invoke(android, "{\"to\":\"shop\"}");
            assertTrue(forum.isFinishing());
            assertEquals(1007, shadowOf(forum).getResultCode());
            assertEquals("{\"to\":\"shop\"}", shadowOf(forum).getResultIntent().getStringExtra("params"));

            // A fresh activity for each way of closing: the ImageButton and the back key must both
            // end with RESULT_CANCELED.
            Activity closed = start(type, new Intent().putExtra("url", url));
            shown(closed.getWindow().getDecorView(), ImageButton.class, null).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
            Activity keyed = start(type, new Intent().putExtra("url", url));
            keyed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(keyed.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(keyed).getResultCode());

            // An empty url is rejected: after the looper idles, the activity is finishing,
            // canceled, and has shown the Invalid Url toast.
            Activity invalid = start(type, new Intent().putExtra("url", ""));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(invalid.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(invalid).getResultCode());
            assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
        }
    }
}
