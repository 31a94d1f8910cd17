/*
 * Holds the texts and cookie settings for the privacy dialog, read from the server's JSON.
 * parseJson copies the plain fields with opt methods, so a missing string becomes "", a missing
 * number 0 and a missing boolean false. It then builds the bold-front list and passes each nested
 * object to the MatchReplace, MarkValue or SettingButton parser. isEeaLocation is not read from
 * the JSON, and PrivacyNetworkUtils sets it after parsing.
 */
package com.bravalio.platform.android.privacy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyInfo {
    public int new_privacy_version;
    public String privacy_title;
    public String privacy_cookie_policy_content;
    public String second_privacy_cookie_policy_content;
    public String accept_all; // 全部接受文案
    /**
     * Read from the key "continue", not "continue_text".
     */
    public String continue_text; // 继续文案
    public String accept_control;
    public MatchReplace terms_of_service;
    public MatchReplace privacy_policy;
    public MatchReplace cookie_policy;
    public ArrayList<String> privacy_cookie_policy_content_bold_front;
    public MarkValue here;
    public SettingButton strictly_cookie_button;
    public SettingButton performance_cookie_button;
    public SettingButton marketing_cookie_button;
    /**
     * Set by PrivacyNetworkUtils to the opposite of the server's is_usa_strict_location flag.
     */
    public boolean isEeaLocation;

    /**
     * The array, match_replace, mark_value and the three button objects must be present. Otherwise
     * optJSONArray or optJSONObject returns null, and the next call on it throws
     * NullPointerException. The caller in PrivacyNetworkUtils catches that and reports a failure.
     */
    public static PrivacyInfo parseJson(JSONObject privacyTipsJson) {
        PrivacyInfo privacyInfo = new PrivacyInfo();
        privacyInfo.new_privacy_version = privacyTipsJson.optInt("new_privacy_version");
        privacyInfo.privacy_title = privacyTipsJson.optString("privacy_title");
        privacyInfo.privacy_cookie_policy_content = privacyTipsJson.optString("privacy_cookie_policy_content");
        privacyInfo.second_privacy_cookie_policy_content = privacyTipsJson.optString("second_privacy_cookie_policy_content");
        privacyInfo.accept_all = privacyTipsJson.optString("accept_all");
        privacyInfo.continue_text = privacyTipsJson.optString("continue");
        privacyInfo.accept_control = privacyTipsJson.optString("accept_control");
        privacyInfo.privacy_cookie_policy_content_bold_front = new ArrayList<>();
        JSONArray descLength = privacyTipsJson.optJSONArray("privacy_cookie_policy_content_bold_front");
        // Each element is read with optString, so the list keeps the array's order and length,
        // including duplicates.
        for (int i = 0; i < descLength.length(); i++) {
            String item = descLength.optString(i);
            privacyInfo.privacy_cookie_policy_content_bold_front.add(item);
        }

        // MatchReplace
        JSONObject match_replace = privacyTipsJson.optJSONObject("match_replace");
        JSONObject terms_of_service = match_replace.optJSONObject("terms_of_service");
        JSONObject privacy_policy = match_replace.optJSONObject("privacy_policy");
        JSONObject cookie_policy = match_replace.optJSONObject("cookie_policy");

        // All three rules come from the one match_replace object, so one missing entry stops the
        // whole parse.
        privacyInfo.terms_of_service = MatchReplace.parseJson(terms_of_service);
        privacyInfo.privacy_policy = MatchReplace.parseJson(privacy_policy);
        privacyInfo.cookie_policy = MatchReplace.parseJson(cookie_policy);

        // mark_value:here
        JSONObject mark_value = privacyTipsJson.optJSONObject("mark_value");
        JSONObject here = mark_value.optJSONObject("here");
        // Only the "here" entry of mark_value is read. Any other keys in that object are ignored.
        privacyInfo.here = MarkValue.parseJson(here);

        // strictly_cookie_button
        JSONObject strictly_cookie_button = privacyTipsJson.optJSONObject("strictly_cookie_button");
        privacyInfo.strictly_cookie_button = SettingButton.parseJson(strictly_cookie_button);

        // performance_cookie_button
        JSONObject performance_cookie_button = privacyTipsJson.optJSONObject("performance_cookie_button");
        privacyInfo.performance_cookie_button = SettingButton.parseJson(performance_cookie_button);

        // marketing_cookie_button
        JSONObject marketing_cookie_button = privacyTipsJson.optJSONObject("marketing_cookie_button");
        privacyInfo.marketing_cookie_button = SettingButton.parseJson(marketing_cookie_button);

        return privacyInfo;
    }

    /**
     * Pairs a piece of text to find with a value to put in its place, plus whether to underline
     * it. cookie_policy is handed to configTextUrl by the second page.
     */
    static class MatchReplace {
        String match_txt;
        String replaceValue;
        boolean underlined;

        public MatchReplace(String match_txt, String replaceValue, boolean underlined) {
            this.match_txt = match_txt;
            this.replaceValue = replaceValue;
            this.underlined = underlined;
        }

        public static MatchReplace parseJson(JSONObject jsonObject) {
            String match_txt = jsonObject.optString("match_txt");
            String replaceValue = jsonObject.optString("replace_value");
            // A missing key gives false, so text is not underlined unless the JSON says so.
            boolean underlined = jsonObject.optBoolean("underlined");

            return new MatchReplace(match_txt, replaceValue, underlined);
        }
    }

    static class MarkValue {
        String match_txt;
        String event;
        boolean underlined;

        public MarkValue(String match_txt, String event, boolean underlined) {
            this.match_txt = match_txt;
            this.event = event;
            this.underlined = underlined;
        }

        public static MarkValue parseJson(JSONObject jsonObject) {
            String match_txt = jsonObject.optString("match_txt");
            String event = jsonObject.optString("event");
            boolean underlined = jsonObject.optBoolean("underlined");

            return new MarkValue(match_txt, event, underlined);
        }
    }

    /**
     * Data for one settings row on the second page, handed to each row through setSettingButton.
     */
    public static class SettingButton {
        public String button_name;
        public String button_value;
        public boolean button_status;
        public String button_status_txt;

        public SettingButton(String button_name, String button_value, boolean button_status, String button_status_txt) {
            this.button_name = button_name;
            this.button_value = button_value;
            this.button_status = button_status;
            this.button_status_txt = button_status_txt;
        }

        public static SettingButton parseJson(JSONObject jsonObject) {
            String button_name = jsonObject.optString("button_name");
            String button_value = jsonObject.optString("button_value");
            // A missing button_status reads as false.
            boolean button_status = jsonObject.optBoolean("button_status");
            String button_status_txt = jsonObject.optString("button_status_txt");

            return new SettingButton(button_name, button_value, button_status, button_status_txt);
        }
    }
}
