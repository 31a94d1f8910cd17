/*
 * Drives the pay windows that Xinyd.pay opens, through Robolectric, against the PlatformServer
 * that EgretHost starts. setUp logs in through the autoLogin JS call and waits until a pay URL is
 * known. Each test then opens a window and presses rows and buttons by the text they show. It
 * checks what the windows display and which requests the server received. Windows are the
 * non-decor views in the activity's window manager, with the newest last, and await polls them
 * because server replies arrive off the main thread. Words fetched through w come from
 * PurchaseUtils.getWords, so the assertions follow the app's own wording.
 */
package org.egret.launcher.RTXMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.database.ThirdPartyOrderDBManager;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The pay windows, opened through Xinyd.pay in the Egret app, pressed as a player would. */
@RunWith(RobolectricTestRunner.class)
public class PayWindowsTest {
    private EgretHost host;
    private String uid;

    @Before
    public void setUp() throws Exception {
        // With external storage mounted, the downloaded pay icons can land under
        // getExternalFilesDir, which the horizontal test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a player touches the screen: lists select no row by themselves
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // These static fields survive between tests in one process. Clearing them means the await
        // below passes only once this login sets payURL again.
        Constant.payURL = null;
        Constant.currentUser = null;
        host = new EgretHost();
        // The uid is kept for redeem's orders and for the invoice assertion.
        uid = host.call("autoLogin", "{}", "autoLogin").getJSONObject("currentUser").getString("uid");
        await(() -> Constant.payURL != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void horizontalWindowShowsGroupsRegionsAndCurrencies() throws Exception {
        // This is a one-element array because the listener lambda can only capture an effectively
        // final variable.
        final boolean[] closed = {false};
        Constant.onClosePayViewListener = () -> closed[0] = true;
        View window = open(false);
        // list returns the first ListView found depth first, and texts returns one joined string
        // per row.
        assertEquals(Arrays.asList("MyCard", "Bank Transfer", "Virtual Account", "MyCard Billing", "WebATM"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("Taiwan", "TWD", "30", "Starter Pack")));
        File icons = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image");
        // The icons arrive asynchronously, so the test waits for the files instead of checking
        // once.
        await(() -> new File(icons, "mycard_ingame.png").exists() && new File(icons, "cards.png").exists());

        press(window, "Bank Transfer");
        assertNotNull(find(window, w("enter_account_num")));
        press(window, "MyCard");
        press(window, "TWD");
        // Pressing the currency opens a picker window on top. Choosing USD there turns the price
        // 30 into 1 and shows 1.0.
        press(top(), "USD");
        assertTrue(texts(window).containsAll(Arrays.asList("USD", "1", "1.0")));
        assertFalse(texts(window).contains("TWD"));

        press(window, "Taiwan");
        press(top(), "Malaysia");
        assertEquals(Arrays.asList("MOL Card", "UniPin"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("MYR", "4.2")));
        assertNotNull(find(window, w("enter_mycard_number")));

        // The first ImageButton, in depth-first order, closes the window. The listener fires and
        // the view leaves the window manager.
        click(all(window, ImageButton.class).get(0));
        assertTrue(closed[0]);
        assertFalse(windows().contains(window));
    }

    @Test
    public void verticalWindowShowsDefaultsAllMethodsCurrencyAndNotice() throws Exception {
        View window = open(true);
        // Each row's text views are joined, so the MyCard row reads its name, the balance word and
        // a balance of 0.
        assertEquals(Arrays.asList("MyCard" + w("show_balance") + "0 )", "MyCard Billing", "Google Play"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("TWD", "30", "Starter Pack")));
        // Here the second ImageButton opens the currency picker.
        click(all(window, ImageButton.class).get(1));
        press(top(), "USD");
        assertTrue(texts(window).containsAll(Arrays.asList("USD", "1")));

        press(window, w("recharge_tip"));
        assertNotNull(find(top(), w("recharge_tip_content")));
        press(top(), w("back_to_upper"));
        assertTrue(texts(top()).containsAll(Arrays.asList("TWD", "30", "Starter Pack")));

        press(top(), w("more"));
        View methods = top();
        // "more" lists 11 methods before any region filter is applied.
        assertEquals(11, list(methods).getCount());
        press(methods, w("all"));
        press(methods, "Global");
        assertEquals(Arrays.asList("PayPal", "Google Play", "Alipay"), texts(list(methods)));
        press(methods, "Alipay");
        assertEquals(Arrays.asList("Alipay", "MyCard" + w("show_balance") + "0 )", "MyCard Billing"), texts(list(top())));
    }

    @Test
    public void verticalDefaultRowShowsTheBalanceOfTheSelectedCurrency() throws Exception {
        // Card MC-U is worth 250 in currency 3 and is the only balance held, so the first row
        // shows 250.
        redeem("MC-U", "3", 250);
        assertEquals("MyCard" + w("show_balance") + "250 )", texts(list(open(true))).get(0));
        // with TWD and USD held, the row follows the window's currency, TWD
        redeem("MC-T", "1", 50);
        assertEquals("MyCard" + w("show_balance") + "50 )", texts(list(open(true))).get(0));
    }

    @Test
    public void horizontalCurrencyChoiceReachesTheCardOrder() throws Exception {
        // The arguments are card id, password, currency id and value. Currency 3 is the id this
        // order carries after USD is picked.
        host.server.issueCard("MC-U", "1234", "3", 5);
        View window = open(false);
        press(window, "TWD");
        press(top(), "USD");
        type(window, "enter_mycard_number", "MC-U");
        type(window, "enter_mycard_password", "1234");
        press(window, w("recharge"));
        // The window closes once the order goes through, and only then is the last
        // initial_pay_order read.
        await(() -> !windows().contains(window));
        JSONObject order = last("initial_pay_order");
        assertEquals("3", order.getString("currency_id"));
        assertEquals("1", order.getString("pay_amount"));
    }

    @Test
    public void groupOfSevenShowsItsTilesAndTheChosenOneMakesItsOrder() throws Exception {
        View window = open(false);
        press(window, "Taiwan");
        press(top(), "Thailand");
        // The tile rows are children of the "Card:" label's parent: row 1 holds 4 tiles and row 2
        // holds 3, seven in all. The second tile of row 2 gives method 806, currency 4 and amount
        // 32.
        ViewGroup tiles = (ViewGroup) find(window, "Card:").getParent();
        assertEquals(4, ((ViewGroup) tiles.getChildAt(1)).getChildCount());
        assertEquals(3, ((ViewGroup) tiles.getChildAt(2)).getChildCount());
        click(((ViewGroup) tiles.getChildAt(2)).getChildAt(1));
        press(window, w("recharge"));
        assertTrue(texts(webWindow()).contains("ATM"));
        JSONObject order = last("initial_pay_order");
        assertEquals("806", order.getString("method_id"));
        assertEquals("4", order.getString("currency_id"));
        assertEquals("32", order.getString("pay_amount"));
    }

    @Test
    public void cardsAndBalanceMakeTheirOrders() throws Exception {
        View window = open(false);
        press(window, w("recharge"));
        // With the card number empty, the app shows a toast and sends no request.
        assertEquals(w("my_card_number_not_empty"), ShadowToast.getTextOfLatestToast());
        type(window, "enter_mycard_number", "MC-1");
        type(window, "enter_mycard_password", "wrong");
        press(window, w("recharge"));
        // The wrong password produces a new top window, and await returns it when top() changes.
        View result = await(() -> top() != window ? top() : null);
        assertNotNull(find(result, "invalid card"));

        host.server.issueCard("MC-1", "1234", "1", 50);
        type(window, "enter_mycard_password", "1234");
        press(window, w("recharge"));
        View paid = await(() -> !windows().contains(window) ? top() : null);
        assertTrue(text(paid).contains("Starter Pack"));
        JSONObject order = last("initial_pay_order");
        assertEquals("{\"cardId\":\"MC-1\",\"cardPwd\":\"1234\"}", order.getString("pay_method_data"));
        assertEquals("101", order.getString("method_id"));
        assertEquals("30", order.getString("pay_amount"));

        host.server.issueCard("MC-2", "5678", "1", 50);
        press(open(true), w("recharge"));
        // Card MC-1 was worth 50 and paid 30, leaving 20. The vertical recharge first shows that
        // balance before asking for another card.
        View card = await(() -> text(top()).contains(w("current_balance") + "20") ? top() : null);
        type(card, "enter_mycard_number", "MC-2");
        type(card, "enter_mycard_password", "5678");
        press(card, w("recharge"));
        View complete = await(() -> text(top()).contains(w("pay_success")) ? top() : null);
        // The balance becomes 20 + 50 from MC-2 − 30 for the pack, which is 40.
        assertTrue(text(complete).contains("Starter Pack") && text(complete).contains(w("account_balance") + "40"));
        press(complete, w("back_to_game"));

        press(open(true), w("recharge"));
        View balance = await(() -> text(top()).contains(w("account_balance") + "40") ? top() : null);
        press(balance, w("recharge"));
        // Paying from the balance takes 40 − 30 = 10 and sends use_virtual 1.
        await(() -> text(top()).contains(w("account_balance") + "10"));
        assertEquals("1", last("initial_pay_order").getString("use_virtual"));

        // The MOL card has an empty password and currency 2. Its order carries only serial_number,
        // not cardId and cardPwd.
        host.server.issueCard("MOL-50", "", "2", 50);
        View horizontal = open(false);
        press(horizontal, "Taiwan");
        press(top(), "Malaysia");
        type(horizontal, "enter_mycard_number", "MOL-50");
        press(horizontal, w("recharge"));
        await(() -> !windows().contains(horizontal));
        assertEquals("{\"serial_number\":\"MOL-50\"}", last("initial_pay_order").getString("pay_method_data"));
    }

    @Test
    public void bankOrdersCheckTheirFormAndVirtualBankGivesAnAccount() throws Exception {
        View window = open(false);
        press(window, "Bank Transfer");
        // The checks fire in order: an empty account toasts first, then, with account and name
        // filled, the missing bank name.
        press(window, w("recharge"));
        assertEquals(w("bank_account_not_empty"), ShadowToast.getTextOfLatestToast());
        type(window, "enter_account_num", "12345");
        type(window, "enter_pay_name", "Lin");
        press(window, w("recharge"));
        assertEquals(w("bank_name_not_empty"), ShadowToast.getTextOfLatestToast());
        bankOrder(window);
        JSONObject form = new JSONObject(last("initial_pay_order").getString("pay_method_data"));
        assertEquals("12345", form.getString("bank_account"));
        assertEquals("CTBC", form.getString("bank_name"));
        assertFalse(form.getString("pay_time").isEmpty());

        press(window, "Virtual Account");
        press(window, w("confirm_and_pay"));
        // The horizontal window shows the virtual account inline and gives method 302.
        await(() -> text(window).contains(w("virtual_account") + " 9630"));
        assertEquals("302", last("initial_pay_order").getString("method_id"));

        press(open(true), w("more"));
        press(top(), "Virtual Account");
        press(top(), w("recharge"));
        press(top(), w("confirm_and_pay"));
        // The vertical path shows the full virtual account number in its own window.
        await(() -> texts(top()).contains("963000000003"));

        // The local order store is counted first so that exactly one new stored order can be
        // checked afterwards.
        int recorded = ThirdPartyOrderDBManager.getAllOrders().size();
        press(open(true), w("more"));
        press(top(), "Bank Transfer");
        press(top(), w("recharge"));
        View transfer = top();
        type(transfer, "enter_account_num", "54321");
        type(transfer, "enter_pay_bank", "ESUN");
        press(transfer, w("confirm_and_pay"));
        // This toast arrives only after a wait, so it is awaited rather than read at once.
        await(() -> "name required".equals(ShadowToast.getTextOfLatestToast()));
        type(transfer, "enter_pay_name", "Lin");
        press(transfer, w("confirm_and_pay"));
        View done = await(() -> top() != transfer ? top() : null);
        assertTrue(texts(done).contains(w("back_to_game")));
        assertEquals("ESUN", new JSONObject(last("initial_pay_order").getString("pay_method_data")).getString("bank_name"));
        assertEquals(recorded + 1, ThirdPartyOrderDBManager.getAllOrders().size());
    }

    @Test
    public void webPayOpensItsPageThenAsksTheOrderStatus() throws Exception {
        View window = open(false);
        press(window, "MyCard Billing");
        press(window, w("recharge"));
        View web = webWindow();
        String orderSn = orderOf(web);
        assertEquals("102", last("initial_pay_order").getString("method_id"));
        host.server.payOrder(orderSn);
        // Leaving the web page makes the app query the status of that same order_sn once the
        // windows are closed.
        press(web, w("back_to_upper"));
        await(() -> windows().isEmpty());
        assertEquals(orderSn, last("query_order_status").getString("order_sn"));

        View global = open(false);
        press(global, "Taiwan");
        press(top(), "Global");
        press(global, "PayPal");
        press(global, w("recharge"));
        View post = webWindow();
        // The PayPal page shows in a window that holds both a WebView and the method's title.
        assertTrue(texts(post).contains("PayPal") && !all(post, WebView.class).isEmpty());
        JSONObject order = last("initial_pay_order");
        assertEquals("401", order.getString("method_id"));
        assertEquals("1", order.getString("pay_amount"));
    }

    @Test
    public void fixedAmountsStoreAndAlipayMakeTheirOrders() throws Exception {
        View window = open(false);
        press(window, "Taiwan");
        press(top(), "Malaysia");
        press(window, "UniPin");
        // Nothing is held, so the whole price of 4.2 in MYR still has to be paid.
        assertTrue(texts(window).contains(w("current_balance") + "0  " + w("still_need_pay") + "4.2"));
        // The gear row starts at 5 MYR, and picking 10 in the popup makes pay_amount 10.
        press(window, w("choose_gear") + ": 5 MYR");
        press(top(), "10");
        press(window, w("recharge"));
        View web = webWindow();
        assertEquals("10", last("initial_pay_order").getString("pay_amount"));
        assertEquals("501", last("initial_pay_order").getString("method_id"));
        host.server.payOrder(orderOf(web));
        press(web, w("back_to_upper"));
        View result = await(() -> text(top()).contains(w("pay_result_tip")) ? top() : null);
        assertTrue(text(result).contains("Starter Pack"));
        press(result, w("confirm"));

        View vertical = open(true);
        press(vertical, w("more"));
        press(top(), w("all"));
        press(top(), "Malaysia");
        press(top(), "UniPin" + w("show_balance") + "0 )");
        press(top(), w("recharge"));
        press(top(), w("recharge"));
        host.server.payOrder(orderOf(webWindow()));
        // The vertical UniPin path keeps the default gear, so it sends 5.0.
        assertEquals("5.0", last("initial_pay_order").getString("pay_amount"));
        press(top(), w("back_to_upper"));
        await(() -> text(top()).contains(w("pay_success")));

        press(window, "Malaysia");
        press(top(), "Global");
        press(window, "Google Play");
        press(window, w("recharge"));
        // The Google Play path first asks the platform for a unique order carrying giftbag gift1.
        // The store connection then fails with a toast, and no completion request is sent.
        JSONObject store = await(() -> host.server.received("initial_platform_unique_order").isEmpty() ? null
                : host.server.received("initial_platform_unique_order").get(0));
        assertEquals("gift1", store.getString("giftbag_id"));
        await(() -> XinydUtils.getMessage("google_play_connect_failed").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.received("complete_google_order_new").isEmpty());

        press(window, "Alipay");
        press(window, w("recharge"));
        // The Alipay order is awaited because it reaches the server off the main thread.
        await(() -> "701".equals(last("initial_pay_order").getString("method_id")));
    }

    @Test
    public void orderStatusShowsThePaidResultOrTheErrorAfterThreePolls() throws Exception {
        View window = open(true);
        press(window, "MyCard Billing");
        press(window, w("recharge"));
        View web = webWindow();
        host.server.payOrder(orderOf(web));
        press(web, w("back_to_upper"));
        View complete = await(() -> text(top()).contains(w("pay_success")) ? top() : null);
        assertTrue(text(complete).contains("Starter Pack"));
        press(complete, w("back_to_game"));

        View again = open(true);
        press(again, "MyCard Billing");
        press(again, w("recharge"));
        View unpaid = webWindow();
        int before = host.server.received("query_order_status").size();
        press(unpaid, w("back_to_upper"));
        // Each pass wakes sleeping poll threads so that the three status queries, normally 5 s
        // apart, finish within await's 10 s. The failure toast follows the third unpaid reply.
        await(() -> {
            skipPollWaits();
            return w("search_recharge_failed").equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(3, host.server.received("query_order_status").size() - before);
    }

    @Test
    public void bankOrderInvoiceReachesThePlatform() throws Exception {
        View window = open(false);
        press(window, "Bank Transfer");
        // Confirming the invoice before any bank order exists only shows a toast.
        press(window, "索要發票");
        press(window, "確認");
        assertEquals("請先創建訂單", ShadowToast.getTextOfLatestToast());
        bankOrder(window);
        type(window, "enter_real_name", "Lin Mei");
        type(window, "enter_mail_address", "1 Road, Taipei");
        type(window, "enter_zip_code", "100");
        press(window, "確認");
        await(() -> !windows().contains(window));
        JSONObject invoice = last("record_invoice_info");
        assertEquals(uid, invoice.getString("uid"));
        assertEquals("Lin Mei", invoice.getString("invoice_name"));
        assertEquals("100", invoice.getString("invoice_area_code"));
        // The invoice's bank field carries the bank name CTBC that bankOrder typed.
        assertEquals("CTBC", invoice.getString("invoice_bank_account"));
    }

    // -- helpers --

    private static String w(String key) {
        // Looks up the app's display words by key, so presses and assertions use the same text the
        // windows show.
        return PurchaseUtils.getWords(key);
    }

    /** Xinyd.pay for giftbag gift1 at the default price 30, then the window it opens. */
    private View open(boolean vertical) throws Exception {
        // The windows present before the call are kept, so the new window is whatever remains
        // after removing them. If several appear, the newest is used.
        List<View> before = windows();
        Xinyd.pay(vertical, "google", "7", "gift1", "Starter Pack", "30", "USD", "0.99", true, 0, "", "1", "extra");
        return await(() -> {
            List<View> now = windows();
            now.removeAll(before);
            return now.isEmpty() ? null : now.get(now.size() - 1);
        });
    }

    /** The player redeemed a prepaid card worth value earlier: it stands in their MyCard balance. */
    private void redeem(String cardId, String currencyId, double value) throws Exception {
        // The card is issued on the server and then redeemed by posting initial_pay_order
        // directly, with pay_amount 0, without opening any window.
        host.server.issueCard(cardId, "", currencyId, value);
        Map<String, String> order = new HashMap<>();
        order.put("pay_user_id", uid);
        order.put("pay_type_id", "10");
        order.put("method_id", "101");
        order.put("currency_id", currencyId);
        order.put("pay_amount", "0");
        order.put("pay_method_data", "{\"serial_number\":\"" + cardId + "\"}");
        // The request goes to Constant.platformURL with the mid name initial_pay_order, as the
        // windows' own orders do.
        XinydUtils.makeRequest(Constant.platformURL, order, "initial_pay_order");
    }

    /** The web pay window, once it shows. */
    private View webWindow() throws Exception {
        // The top window counts only once it contains a WebView.
        return await(() -> top() != null && !all(top(), WebView.class).isEmpty() ? top() : null);
    }

    /** The order_sn in the page a web window shows. */
    private static String orderOf(View web) {
        String url = ((ShadowWebView) Shadow.extract(all(web, WebView.class).get(0))).getLastLoadedUrl();
        // Everything after "order_sn=" is taken, so order_sn must be the last part of the URL.
        return url.substring(url.indexOf("order_sn=") + "order_sn=".length());
    }

    private List<View> windows() {
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(host.activity.getWindowManager())).getViews());
        // DecorView is matched by simple class name. Removing it drops the activity's own window,
        // leaving only the pay windows.
        views.removeIf(v -> v.getClass().getSimpleName().equals("DecorView"));
        return views;
    }

    private View top() {
        List<View> views = windows();
        // Returns null when no pay window is open. text() turns that into an empty string.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private JSONObject last(String mid) {
        List<JSONObject> list = host.server.received(mid);
        // The newest request for that mid is returned. The call throws if none has arrived.
        return list.get(list.size() - 1);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // AdapterView children are skipped, so list rows are read only through the adapter in
        // texts and are not counted twice.
        if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static ListView list(View root) {
        return all(root, ListView.class).get(0);
    }

    /** The texts of the views, or of a list's rows. */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // getView with a null convertView builds a fresh row, and its texts are joined
                // without a separator, for example "MyCard", the balance word and "0 )".
                texts.add(String.join("", texts(list.getAdapter().getView(i, null, list))));
            }
            return texts;
        }
        for (TextView view : all(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static String text(View root) {
        return root == null ? "" : String.join("\n", texts(root));
    }

    /** The shown text view whose text or hint is text. */
    private static TextView find(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            // Matching the hint lets type find empty input fields. String.valueOf turns a missing
            // hint into "null".
            if (view.isShown() && (text.equals(view.getText().toString()) || text.equals(String.valueOf(view.getHint())))) {
                return view;
            }
        }
        throw new AssertionError("no '" + text + "' in " + texts(root));
    }

    /** Presses the view showing text, or else the list row showing it. */
    private static void press(View root, String text) {
        for (ListView list : all(root, ListView.class)) {
            // The list branch is used only when the text appears in a row and nowhere else in
            // root. texts(root) leaves rows out, so visible buttons with the same text win. The
            // row index serves as both position and id.
            if (list.isShown() && texts(list).contains(text) && !texts(root).contains(text)) {
                int row = texts(list).indexOf(text);
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                // The looper is idled so the click handlers and any windows they post run before
                // the next step.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        find(root, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(View root, String hintWord, String value) {
        find(root, w(hintWord)).setText(value);
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Fills the bank panel's form, its date from the picker, and makes the order. */
    private void bankOrder(View window) throws Exception {
        type(window, "enter_account_num", "12345");
        type(window, "enter_pay_name", "Lin");
        type(window, "enter_pay_bank", "CTBC");
        press(window, "請輸入付款時間");
        // Pressing the positive button accepts the picker's preset date and fills the pay time
        // field.
        click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        press(window, w("recharge"));
        // A toast starting with "order PO" marks the bank order as made.
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("order PO"));
    }

    /** The order status polls wait 5 s between tries: wake the waiting poll threads. */
    private static void skipPollWaits() {
        // A thread is interrupted only when one of its frames belongs to the newpay package and
        // its top frame is a sleep. The scan stops at the first such frame.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.bravalio.platform.android.newpay")) {
                    if (stack.length > 0 && stack[0].getMethodName().startsWith("sleep")) {
                        thread.getKey().interrupt();
                    }
                    break;
                }
            }
        }
    }

    /** Idles the main looper until the condition gives a value other than null or false (10 s at most). */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            // Both null and Boolean false mean "not yet", so conditions can return either a flag
            // or the view being waited for.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // The condition was polled 200 times, about 10 s, without a usable value.
        throw new AssertionError("timed out");
    }
}
