/*
 * Holds a static table of user-facing strings keyed by locale, filled once when the class loads;
 * each inner map goes from a message key to its text.
 */
package com.bravalio.platform.android.microend;

import java.util.HashMap;

public class MicroEndMessage {

	public static final HashMap<String, HashMap<String, String>> microendmessages = new HashMap<>();
	static {
		//繁体中文
		HashMap<String, String> hashMap_zh = new HashMap<>();
		hashMap_zh.put("get_game_url_failed", "獲取遊戲鏈接失敗，請重啟遊戲或更換網絡");
		microendmessages.put("zh_TW", hashMap_zh);
		//英文
		HashMap<String, String> hashMap_en = new HashMap<>();
		// The English text is a readable message for each key.
		hashMap_en.put("get_game_url_failed", "Failed to get the game link. Please restart the game or change the network.");
		// English is stored under en_EN, so lookups must use that exact key.
		microendmessages.put("en_EN", hashMap_en);
	}
}
