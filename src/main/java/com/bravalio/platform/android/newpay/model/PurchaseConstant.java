/*
 * Holds the purchase flow's shared state as public static fields, plus two lookup tables filled by
 * static initializers when the class is first loaded. The lists and maps of payment methods, pay
 * groups, virtual balances and regions start empty, and the two boolean flags start false. Nothing
 * in this class fills or sets them. purchaseWords is keyed first by a locale string and then by a
 * word key, giving the display text. payMethodToView turns a payment method code into the name of
 * the view type used to show it. Both table references are final, but their contents stay mutable
 * like every other field here.
 */
package com.bravalio.platform.android.newpay.model;

import com.bravalio.platform.android.newpay.horizontal.widget.CommonPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.FixedAmountModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MolPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MyCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.OneCardModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于显示的常量
 */
public class PurchaseConstant {

    // 默认支付方式的唯一ID列表
    public static ArrayList<String> defaultPaymentUniqueId = new ArrayList<String>();

    // 默认支付方式
    public static ArrayList<PayMethod> defaultPayMethods = new ArrayList<PayMethod>();
    // 总充值渠道
    public static ArrayList<PayGroup> allPayGroups = new ArrayList<PayGroup>();
    // 所有充值渠道是否已经加载完成
    public static boolean isGetPayGroupsFinished = false;

    // 虚拟币余额
    public static HashMap<String, VirtualBalance> allVirBalance = new HashMap<String, VirtualBalance>();
    // 获取虚拟币余额是否完成
    public static boolean isGetVirBalanceFinished = false;

    // 可以展示的充值渠道
    public static ArrayList<PayGroup> showPayGroups = new ArrayList<PayGroup>();
    // 根据地域展示支持的充值渠道
    public static ArrayList<PayGroup> showPayGroupsByRegion = new ArrayList<PayGroup>();

    // 平台类型
    public static String platformType = "";

    /**
     * These five model references start null, and no code in this class assigns them. Any reader
     * must check for null before use.
     */
    public static CommonPayModel cpm = null;
    public static MolPayModel mpm = null;
    public static FixedAmountModel fam = null;
    public static MyCardModel mcm = null;
    public static OneCardModel ocm = null;

    // 所有的充值地域
    public static ArrayList<PayRegion> allPayRegionsList = new ArrayList<PayRegion>();
    // 充值地域映射
    public static HashMap<String, String> allPayRegionsMap = new HashMap<String, String>();
    //当前礼包
    public static Giftbag currentGiftbag = null;
    //默认充值地域
    public static String defaultPayArea = "";

    //sdk的充值版本
    public static String PAY_VERSION = "pay_180831.1";

    // 国际化文字
    public static final HashMap<String, HashMap<String, String>> purchaseWords = new HashMap<String, HashMap<String, String>>();

    static {
        // Builds one word map per locale. The same local variable is reused for each locale, and
        // it is pointed at a new HashMap before the second set is filled.
        HashMap<String, String> words = new HashMap<String, String>();
        words.put("need_pay", "您還需要支付");
        words.put("choose_pay_method", "選擇儲值方式");
        words.put("more", "更多");
        words.put("recharge", "立即儲值");
        words.put("recharge_tip", "儲值須知");
        // Embedded blank lines (\n\n) split the notice into numbered paragraphs. The text shows
        // those breaks only if the view renders newlines.
        words.put("recharge_tip_content", "1.請在儲值前確認SAMPLE STUDIO不接受退款，玩家儲值視為接受此條款。\n\n2.因為匯率浮動，實際需要儲值的金額可能會出現少許偏差，請在儲值前確認。");
        words.put("back_to_upper", "上一頁");
        words.put("pay_method", "儲值方式");
        words.put("all", "全部");
        // The value has two leading spaces and an opening parenthesis with no closing one.
        // Whatever joins it to a balance has to add the rest.
        words.put("show_balance", "  (余额 ");
        words.put("had_pay_amount", "訂單金額：");
        words.put("pay_bank_info", "匯款銀行信息");
        words.put("bank_name", "銀行名稱：");
        words.put("bank_name_content", "中國信託-分行:營業部");
        words.put("virtual_bank_name_content", "玉山銀行-民權分行");
        words.put("bank_code", "銀行代碼：");
        words.put("bank_account", "銀行帳號：");
        words.put("account_name", "帳戶戶名：");
        words.put("account_name_content", "Example Corp");
        words.put("vip_manager", "VIP 經理：");
        words.put("vip_manager_content", "VIP經理Alex(指定匯款帳號享專屬優惠)");
        words.put("service_time", "服務時間：");
        words.put("service_time_bank", "週一 ~ 週五 AM 10:00 ~ PM 20:00 (暫定)");
        words.put("transfer_time", "轉帳時間：");
        // Each line break separates one transfer channel and its hours, so the text is meant to
        // appear as three lines.
        words.put("transfer_time_content", "ATM 24小時\n銀行臨櫃匯款  9:00~15:30\n郵局匯款   8:00~17:00");
        words.put("confirm_and_pay", "確認并儲值");
        words.put("back_to_game", "返回遊戲");
        words.put("ask_for_invoice", "索取發票");
        words.put("back_after_invoice", "索取發票并返回遊戲");
        words.put("real_name", "真實姓名：");
        words.put("enter_real_name", "請填寫真實姓名");
        words.put("mail_address", "郵寄地址：");
        words.put("enter_mail_address", "請填寫郵寄地址");
        words.put("zip_code", "郵編區號：");
        words.put("enter_zip_code", "請填寫郵編區號");
        words.put("virtual_account", "付款虛擬帳號：");
        words.put("pay_amount", "付款金額：");
        words.put("vir_bank_result_tip", "您的訂單已經產生，請按頁面提示中的儲值帳戶直接進行轉帳(匯款)的動作，成功後系統將自動發送相應虛擬幣到你的遊戲號當中。無需再填寫任何匯款資料！");
        words.put("confirm_pay_info", "確認儲值信息");
        words.put("account_last_five_num", "帳號末五碼");
        words.put("enter_account_num", "請輸入卡號");
        words.put("pay_name", "付款姓名");
        words.put("enter_pay_name", "請輸入姓名");
        words.put("pay_bank", "付款銀行");
        words.put("enter_pay_bank", "請輸入付款銀行");
        words.put("pay_time", "付款時間");
        words.put("choose_currency", "選擇支付幣種");
        words.put("choose_gear", "選擇支付檔位");
        words.put("current_balance", "當前餘額：");
        words.put("still_need_pay", "還需要儲值： ");
        words.put("mycard_number", "卡號：");
        words.put("enter_mycard_number", "請輸入序號");
        words.put("mycard_password", "密碼：");
        words.put("enter_mycard_password", "請輸入密碼");
        words.put("mycard_pay_tip", "mycard儲值須知");
        words.put("mycard_pay_tip_content", "1.MyCard系統於每周一早上8:00到9:30進行系統維護。在此期間，需要使用MyCard儲值的玩家請在維護時間過後再進行儲值。\n\n2.單一客戶利用手機以及電信辦理儲值每日不能超過兩筆。\n\n3.卡購買禮包時，如果所用點卡的金額不足以購買選擇的禮包，系統會記錄下您已經儲值的金額，當累計金額足夠時，系統會給您發放禮包，同時清空您為該禮包儲值的金額記錄，累計金額超過禮包價格，則超過部份將換算為元寶發放。 儲值完成后提示“失敗”的話，請嘗試重新進入儲值界面點擊商品來查詢最新信息， 或聯繫遊戲GM進行處理！");
        words.put("pay_success", "支付成功");
        // This key was already put earlier with the same text. HashMap.put replaces the value for
        // an existing key, so the map still holds one entry with this text.
        words.put("had_pay_amount", "訂單金額：");
        words.put("account_balance", "帳戶餘額：");
        words.put("horizontal_title", "儲值購點");
        words.put("common_text1", "請確認禮包和金額後，點擊立即儲值，完成購買。");
        words.put("common_text2", "溫馨提示");
        words.put("common_text3", "請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。");
        words.put("web_atm_text1", "WebATM儲值須知");
        words.put("web_atm_text2", "支持臺灣所有銀行，包括上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行等");
        words.put("bank_text1", "儲值帳戶");
        words.put("bank_account_not_empty", "卡號不可為空");
        words.put("name_not_empty", "姓名不可為空");
        words.put("bank_name_not_empty", "付款銀行不可為空");
        words.put("pay_time_not_empty", "付款時間不可為空");
        words.put("my_card_number_not_empty", "帳號不可以為空");
        words.put("my_card_password_not_empty", "密碼不可以為空");
        words.put("pay_result_tip", "提示訊息");
        words.put("confirm", "確認");
        words.put("pay_fail_to_balance", "由於您的儲值金額不足以購買當前禮包，系統自動將您的金額放入餘額中，請繼續儲值以完成購買。");
        // pay_success_1 and pay_success_2 are two halves of one message. The second begins with a
        // comma, so other text is placed between them.
        words.put("pay_success_1", "成功購買");
        words.put("pay_success_2", "，請注意查收");
        words.put("recharge_search", "儲值查詢中");
        words.put("search_recharge_failed", "訂單查詢失敗！若已付款成功，請檢查遊戲內物品是否到賬或聯繫客服處理。");
        // Every key put above is now reachable through purchaseWords.get("zh_TW"). Only "zh_TW"
        // and "en_EN" are ever added, so get returns null for any other locale, and callers must
        // handle that.
        purchaseWords.put("zh_TW", words);
        // A new map is needed here rather than clearing the current one. The zh_TW entry holds a
        // reference to that first map, so clearing it would also empty the Chinese table.
        words = new HashMap<String, String>();
        // The English set repeats the Chinese set's keys, so looking up one key under either
        // locale gives the matching text. A key missing from one locale's map returns null from
        // get.
        words.put("need_pay", "Need to pay");
        words.put("choose_pay_method", "Select Payment Method");
        words.put("more", "More");
        words.put("recharge", "Recharge");
        words.put("recharge_tip", "Recharge Tips");
        words.put("recharge_tip_content", "1. Before payment, kindly confirm that purchase method does not support refund, to continue payment will be considered as accepting this policy. \n\n2. Actual payment amount will be changed according to local currency rate, please confirm with local currency rate.");
        words.put("back_to_upper", "Back");
        words.put("pay_method", "Payment Method");
        words.put("all", "All");
        words.put("show_balance", "  (Balance ");
        // had_pay_amount is put again further down with different text. For en_EN, the later "
        // Recharge Amount: " replaces this value.
        words.put("had_pay_amount", "Payment Amount: ");
        words.put("pay_bank_info", "Bank-transfer info");
        words.put("bank_name", "Bank Name:");
        words.put("bank_name_content", "China Trustfund");
        words.put("virtual_bank_name_content", "Yushan Bank");
        words.put("bank_code", "Bank Code");
        words.put("bank_account", "Bank Account:");
        words.put("account_name", "Account Name");
        words.put("account_name_content", " Example Corp ");
        words.put("vip_manager", "VIP Manager:");
        words.put("vip_manager_content", "VIP Manager Alex");
        words.put("service_time", "Service Time:");
        words.put("service_time_bank", "Monday-Friday AM 10:00 ~ PM 20:00 ");
        words.put("transfer_time", "Transfer Time:");
        words.put("transfer_time_content", "ATM 24 Hour\nBank Counter Transfer  9:00~15:30\nMail Transfer  8:00~17:00");
        words.put("confirm_and_pay", "Confirm and Pay");
        words.put("back_to_game", "Back to Game");
        words.put("ask_for_invoice", "Ask for Invoice");
        words.put("back_after_invoice", "Ask for Invoice and Back to Game");
        words.put("real_name", "Real name:");
        words.put("enter_real_name", "Please enter real name");
        words.put("mail_address", "Mail address:");
        words.put("enter_mail_address", "Please enter mail address");
        words.put("zip_code", "Zip Code");
        words.put("enter_zip_code", "Please enter zip code");
        words.put("virtual_account", "Virtual account:");
        words.put("pay_amount", "Pay Amount");
        words.put("vir_bank_result_tip", "Your order has created, please follow the guide to finish transferring, after this, the system will send you the currency in game. You don’t need to fill in other transfer info.");
        // From here many English values carry leading or trailing spaces, unlike the Chinese
        // values. Any layout that joins them with other text keeps those spaces.
        words.put("confirm_pay_info", " Confirm recharge info");
        words.put("account_last_five_num", " Last 5 numbers of account");
        words.put("enter_account_num", " Enter card number");
        words.put("pay_name", " Payment Name");
        words.put("enter_pay_name", " Enter Name");
        words.put("pay_bank", " Recharge Bank");
        words.put("enter_pay_bank", " Enter Recharge Bank");
        words.put("pay_time", " Time of Recharge");
        words.put("choose_currency", " Select Currency");
        words.put("choose_gear", " Select");
        words.put("current_balance", " Current Balance :");
        words.put("still_need_pay", " Still need to recharge: ");
        words.put("mycard_number", " Mycard Number:");
        words.put("enter_mycard_number", " Enter Paycard Number");
        words.put("mycard_password", " Password:");
        words.put("enter_mycard_password", " Enter Password");
        words.put("mycard_pay_tip", " mycard Recharge Notice");
        // The third paragraph explains how partial payments build up a balance. Like the Chinese
        // version, it uses \n\n between numbered points.
        words.put("mycard_pay_tip_content", "1. Mycard system will be maintained during AM 8:00- AM 9:30 every Monday. Please recharge with Mycard payment method after or before this time.\n\n2. Single player recharge with phone and telecom cannot over 2 orders per day.\n\n3. If there is not enough balance to recharge current pack, system will send your points in your current balance, when the points have enough to pay for the pack, system will send you pack that you recharged and clear your recharging records. When your points over current pack, the over parts will be sent as diamonds in currency rate. If there is “Fail” notification, please enter recharge page again and click product for more info, or you can contact our GM for help.");
        words.put("pay_success", " Recharge Success");
        // This put replaces the "Payment Amount: " value stored earlier for the same key. So
        // purchaseWords.get("en_EN").get("had_pay_amount") returns " Recharge Amount: ".
        words.put("had_pay_amount", " Recharge Amount: ");
        words.put("account_balance", " Account Balance:");
        words.put("horizontal_title", " Recharge");
        words.put("common_text1", " After confirming the Pack & Amount, click Purchase to complete purchase. ");
        words.put("common_text2", "FYI");
        words.put("common_text3", "Before payment, kindly confirm that purchase method does not support refund, to continue payment will be considered as accepting this policy. ");
        words.put("web_atm_text1", " WebATM Recharge Notice ");
        words.put("web_atm_text2", " Available to all Taiwan Banks, including Bank of Shanghai, Land Bank of Taiwan, CTBC Bank, Chunghwa Post, Fubon Bank, Taishin International Bank, Bank of Taiwan, E. Sun Bank, Mega Bank, Cooperative Bank, Cathay United Bank, First Bank, Hua Nan Bank, Shin Kong Bank and Chang Hwa Bank, etc ");
        words.put("bank_text1", "Bank Account");
        words.put("bank_account_not_empty", "Bank Account can’t be empty");
        words.put("name_not_empty", "Name can’t be empty");
        words.put("bank_name_not_empty", "Bank name can’t be empty");
        words.put("pay_time_not_empty", "Pay time can’t be empty");
        words.put("my_card_number_not_empty", "Mycard number can’t be empty");
        words.put("my_card_password_not_empty", "Mycard password can’t be empty");
        words.put("pay_result_tip", "Result Tip");
        words.put("confirm", "Confirm");
        words.put("pay_fail_to_balance", "Not enough balance to recharge current pack, system will send your points in your current balance, please continue recharging to finish the payment.");
        words.put("pay_success_1", "Recharge Succeed");
        words.put("pay_success_2", ", please do notice");
        words.put("recharge_search", "Searching for order");
        words.put("search_recharge_failed", "Failed searching, please check your game to see if you get items or contact our GM in game for more info.");
        // The English map is stored under "en_EN". A second put of the same key and the same map
        // leaves one entry pointing at this map.
        purchaseWords.put("en_EN", words);
        purchaseWords.put("en_EN", words);
    }

    /**
     * Maps a payment method code to a view type name. The values used are common, myCard, mol,
     * webAtm, bank, virtualBank, fixedAmount and oneCard. A code not listed here makes get return
     * null, so a caller needs a fallback for unknown methods.
     */
    public static final HashMap<String, String> payMethodToView = new HashMap<String, String>();
    static {
        payMethodToView.put("mycard_billing", "common");
        // Among the mycard codes, only mycard_ingame gets its own view type. mycard_billing and
        // mycard_costpoint both use "common".
        payMethodToView.put("mycard_ingame", "myCard");
        payMethodToView.put("mycard_costpoint", "common");
        payMethodToView.put("mol_wallet", "common");
        // Only mol_point maps to "mol". mol_wallet uses "common" and mol_card uses "oneCard".
        payMethodToView.put("mol_point", "mol");
        payMethodToView.put("paypal", "common");
        payMethodToView.put("web_atm", "webAtm");
        payMethodToView.put("alipay", "common");
        // Keys and values are separate namespaces. The key "bank_transfer" maps to the value
        // "bank", but looking up the key "bank" gives "virtualBank", as the next line shows.
        payMethodToView.put("bank_transfer", "bank");
        payMethodToView.put("bank", "virtualBank");
        payMethodToView.put("paydibs", "common");
        payMethodToView.put("google_play", "common");
        payMethodToView.put("amazon_store", "common");
        payMethodToView.put("wxpay", "common");
        payMethodToView.put("paysafecard", "common");
        payMethodToView.put("xsolla", "common");
        payMethodToView.put("globe_smart_sun", "common");
        payMethodToView.put("paymentwall", "common");
        payMethodToView.put("cashu", "common");
        // unipin is the only code mapped to "fixedAmount".
        payMethodToView.put("unipin", "fixedAmount");
        // mol_card and truemoney are the two codes that share the "oneCard" view.
        payMethodToView.put("mol_card", "oneCard");
        payMethodToView.put("truemoney", "oneCard");
        payMethodToView.put("indosat_bolt", "common");
        payMethodToView.put("singtel_m1_starhub", "common");
        payMethodToView.put("maxis", "common");
        payMethodToView.put("telko", "common");
        payMethodToView.put("xl", "common");
        payMethodToView.put("coda_bank", "common");
        // globe_smart_sun was already put earlier with "common". The put replaces it with the same
        // value, so the map keeps one entry.
        payMethodToView.put("globe_smart_sun", "common");
        payMethodToView.put("7-eleven", "common");
        // coda_bank was put just above with "common". Repeating it leaves a single entry with the
        // same value.
        payMethodToView.put("coda_bank", "common");
        payMethodToView.put("paysbuy", "common");

    }

}
