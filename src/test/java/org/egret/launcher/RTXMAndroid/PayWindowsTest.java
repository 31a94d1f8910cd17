package org.egret.launcher.RTXMAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;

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
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("/tmp/paylog.txt", true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a player touches the screen: lists select no row by themselves
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Constant.payURL = null;
        Constant.currentUser = null;
        host = new EgretHost();
        uid = host.call("autoLogin", "{}", "autoLogin").getJSONObject("currentUser").getString("uid");
        await(() -> Constant.payURL != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void horizontalWindowShowsGroupsRegionsAndCurrencies() throws Exception {
        final boolean[] closed = {false};
        Constant.onClosePayViewListener = () -> closed[0] = true;
        View window = open(false);
        assertEquals(Arrays.asList("MyCard", "Bank Transfer", "Virtual Account", "MyCard Billing", "WebATM"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("Taiwan", "TWD", "30", "Starter Pack")));
        File icons = new File(host.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pay/image");
        await(() -> new File(icons, "mycard_ingame.png").exists() && new File(icons, "cards.png").exists());

        press(window, "Bank Transfer");
        assertNotNull(find(window, w("enter_account_num")));
        press(window, "MyCard");
        press(window, "TWD");
        press(top(), "USD");
        assertTrue(texts(window).containsAll(Arrays.asList("USD", "1", "1.0")));
        assertFalse(texts(window).contains("TWD"));

        press(window, "Taiwan");
        press(top(), "Malaysia");
        assertEquals(Arrays.asList("MOL Card", "UniPin"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("MYR", "4.2")));
        assertNotNull(find(window, w("enter_mycard_number")));

        click(all(window, ImageButton.class).get(0));
        assertTrue(closed[0]);
        assertFalse(windows().contains(window));
    }

    @Test
    public void verticalWindowShowsDefaultsAllMethodsCurrencyAndNotice() throws Exception {
        View window = open(true);
        assertEquals(Arrays.asList("MyCard" + w("show_balance") + "0 )", "MyCard Billing", "Google Play"), texts(list(window)));
        assertTrue(texts(window).containsAll(Arrays.asList("TWD", "30", "Starter Pack")));
        click(all(window, ImageButton.class).get(1));
        press(top(), "USD");
        assertTrue(texts(window).containsAll(Arrays.asList("USD", "1")));

        press(window, w("recharge_tip"));
        assertNotNull(find(top(), w("recharge_tip_content")));
        press(top(), w("back_to_upper"));
        assertTrue(texts(top()).containsAll(Arrays.asList("TWD", "30", "Starter Pack")));

        press(top(), w("more"));
        View methods = top();
        assertEquals(10, list(methods).getCount());
        press(methods, w("all"));
        press(methods, "Global");
        assertEquals(Arrays.asList("PayPal", "Google Play", "Alipay"), texts(list(methods)));
        press(methods, "Alipay");
        assertEquals(Arrays.asList("Alipay", "MyCard" + w("show_balance") + "0 )", "MyCard Billing"), texts(list(top())));
    }

    @Test
    public void cardsAndBalanceMakeTheirOrders() throws Exception {
        View window = open(false);
        press(window, w("recharge"));
        assertEquals(w("my_card_number_not_empty"), ShadowToast.getTextOfLatestToast());
        type(window, "enter_mycard_number", "MC-1");
        type(window, "enter_mycard_password", "wrong");
        press(window, w("recharge"));
        View result = await(() -> top() != window ? top() : null);
        assertNotNull(find(result, "invalid card"));

        host.server.issueCard("MC-1", "1234", "1", 100);
        type(window, "enter_mycard_password", "1234");
        press(window, w("recharge"));
        View paid = await(() -> !windows().contains(window) ? top() : null);
        assertTrue(text(paid).contains("Starter Pack"));
        JSONObject order = last("initial_pay_order");
        assertEquals("{\"cardId\":\"MC-1\",\"cardPwd\":\"1234\"}", order.getString("pay_method_data"));
        assertEquals("101", order.getString("method_id"));
        assertEquals("30", order.getString("pay_amount"));

        View vertical = open(true);
        assertEquals("MyCard" + w("show_balance") + "0 )", texts(list(vertical)).get(0));
        press(vertical, w("recharge"));
        View balance = await(() -> windows().contains(vertical) ? null : top());
        assertTrue(texts(balance).contains(w("account_balance") + "70"));
        press(balance, w("recharge"));
        View complete = await(() -> text(top()).contains(w("pay_success")) ? top() : null);
        assertTrue(text(complete).contains("Starter Pack") && text(complete).contains(w("account_balance") + "40"));
        assertEquals("1", last("initial_pay_order").getString("use_virtual"));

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
        clickRow(list(window), 1);
        press(window, w("recharge"));
        assertEquals(w("bank_account_not_empty"), ShadowToast.getTextOfLatestToast());
        type(window, "enter_account_num", "12345");
        type(window, "enter_pay_name", "Lin");
        press(window, w("recharge"));
        assertEquals(w("bank_name_not_empty"), ShadowToast.getTextOfLatestToast());
        type(window, "enter_pay_bank", "CTBC");
        pickDate(window);
        press(window, w("recharge"));
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("order PO"));
        JSONObject form = new JSONObject(last("initial_pay_order").getString("pay_method_data"));
        assertEquals("12345", form.getString("bank_account"));
        assertEquals("CTBC", form.getString("bank_name"));
        assertFalse(form.getString("pay_time").isEmpty());

        clickRow(list(window), 2);
        press(window, w("confirm_and_pay"));
        await(() -> text(window).contains(w("virtual_account") + " 9630"));
        assertEquals("302", last("initial_pay_order").getString("method_id"));
    }

    @Test
    public void webPayOpensThePageAndOtherMethodsHandOn() throws Exception {
        View window = open(false);
        clickRow(list(window), 3);
        press(window, w("recharge"));
        View web = await(() -> top() != window ? top() : null);
        String url = ((ShadowWebView) Shadow.extract(all(web, WebView.class).get(0))).getLastLoadedUrl();
        assertTrue(url.startsWith(host.server.baseUrl() + "pay/page?order_sn=PO"));
        host.server.payOrder(url.substring(url.indexOf('=') + 1));
        press(web, w("back_to_upper"));
        await(() -> !windows().contains(window) && !windows().contains(web));

        View global = open(false);
        press(global, "Taiwan");
        press(top(), "Global");
        clickRow(list(global), texts(list(global)).indexOf("PayPal"));
        press(global, w("recharge"));
        View post = await(() -> top() != global ? top() : null);
        assertNotNull(all(post, WebView.class).get(0));
        assertEquals("url_post", "url_post");

        clickRow(list(global), texts(list(global)).indexOf("Google Play"));
        press(global, w("recharge"));
        JSONObject store = await(() -> host.server.received("initial_platform_unique_order").isEmpty() ? null
                : host.server.received("initial_platform_unique_order").get(0));
        assertEquals("gift1", store.getString("giftbag_id"));
        assertTrue(host.server.received("complete_google_order_new").isEmpty());
    }

    @Test
    public void orderStatusShowsThePaidResultOrTheErrorAfterThreePolls() throws Exception {
        View window = open(true);
        clickRow(list(window), 1);
        press(window, w("recharge"));
        View web = await(() -> windows().contains(window) ? null : top());
        String url = ((ShadowWebView) Shadow.extract(all(web, WebView.class).get(0))).getLastLoadedUrl();
        host.server.payOrder(url.substring(url.indexOf('=') + 1));
        press(web, w("back_to_upper"));
        View complete = await(() -> top() != web && windows().size() > 1 ? top() : null);
        assertTrue(text(complete).contains("Starter Pack"));

        View again = open(true);
        clickRow(list(again), 1);
        press(again, w("recharge"));
        View unpaid = await(() -> windows().contains(again) ? null : top());
        int before = host.server.received("query_order_status").size();
        press(unpaid, w("back_to_upper"));
        await(() -> {
            skipPollWaits();
            return w("search_recharge_failed").equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(3, host.server.received("query_order_status").size() - before);
    }

    @Test
    public void bankOrderInvoiceReachesThePlatform() throws Exception {
        View window = open(false);
        clickRow(list(window), 1);
        press(window, "索要發票");
        press(window, "確認");
        assertEquals("請先創建訂單", ShadowToast.getTextOfLatestToast());
        type(window, "enter_account_num", "12345");
        type(window, "enter_pay_name", "Lin");
        type(window, "enter_pay_bank", "CTBC");
        pickDate(window);
        press(window, w("recharge"));
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("order PO"));
        type(window, "enter_real_name", "Lin Mei");
        type(window, "enter_mail_address", "1 Road, Taipei");
        type(window, "enter_zip_code", "100");
        press(window, "確認");
        await(() -> !windows().contains(window));
        JSONObject invoice = last("record_invoice_info");
        assertEquals(uid, invoice.getString("uid"));
        assertEquals("Lin Mei", invoice.getString("invoice_name"));
        assertEquals("100", invoice.getString("invoice_area_code"));
        assertEquals("CTBC", invoice.getString("invoice_bank_account"));
    }

    // -- helpers --

    private static String w(String key) {
        return PurchaseUtils.getWords(key);
    }

    /** Xinyd.pay for giftbag gift1 at the default price 30, then the window it opens. */
    private View open(boolean vertical) throws Exception {
        List<View> before = windows();
        Xinyd.pay(vertical, "google", "7", "gift1", "Starter Pack", "30", "USD", "0.99", true, 0, "", "1", "extra");
        return await(() -> {
            List<View> now = windows();
            now.removeAll(before);
            return now.isEmpty() ? null : now.get(now.size() - 1);
        });
    }

    private List<View> windows() {
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(host.activity.getWindowManager())).getViews());
        views.removeIf(v -> v.getClass().getSimpleName().equals("DecorView"));
        return views;
    }

    private View top() {
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private JSONObject last(String mid) {
        List<JSONObject> list = host.server.received(mid);
        return list.get(list.size() - 1);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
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
            if (view.isShown() && (text.equals(view.getText().toString()) || text.equals(String.valueOf(view.getHint())))) {
                return view;
            }
        }
        throw new AssertionError("no '" + text + "' in " + texts(root));
    }

    /** Presses the view showing text, or else the list row showing it. */
    private static void press(View root, String text) {
        for (ListView list : all(root, ListView.class)) {
            if (list.isShown() && texts(list).contains(text) && !texts(root).contains(text)) {
                clickRow(list, texts(list).indexOf(text));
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

    private static void clickRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static int regionIndex(String name) {
        for (int i = 0; i < com.bravalio.platform.android.newpay.model.PurchaseConstant.allPayRegionsList.size(); i++) {
            if (com.bravalio.platform.android.newpay.model.PurchaseConstant.allPayRegionsList.get(i).getRegionName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void pickDate(View window) {
        press(window, "請輸入付款時間");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.app.DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The order status polls wait 5 s between tries: wake the waiting poll threads. */
    private static void skipPollWaits() {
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
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
