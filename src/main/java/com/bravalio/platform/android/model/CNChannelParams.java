/*
 * Holds per-channel configuration read from a JSON object: a string map and a boolean map filled
 * by initParams according to the channel mode, plus a stored login listener. initParams must run
 * before any get or put, because it is what creates both maps.
 */
package com.bravalio.platform.android.model;

import android.util.Log;

import com.bravalio.platform.android.Xinyd;

import java.util.HashMap;

import org.json.JSONObject;

public class CNChannelParams {

	public static final String TAG = "CNChannelParams";

	private Xinyd.XydLoginListener loginListener = null;

	private HashMap<String, String> strings = null;
	private HashMap<String, Boolean> booleans = null;

	//all parameters for ChinaChannel
	public void initParams(JSONObject args, String mode) {
		strings = new HashMap<>();
		booleans = new HashMap<>();

		booleans.put("isLandscape",true);
		strings.put("sdk_type", mode);
		strings.put("currencyName", args.optString("currency_name"));

		switch (mode){
			case "xiaomi":
				break;
			case "tencent":
				break;
			case "uc":
				strings.put("gameId", args.optString("game_id"));
				break;
			case "amigo":
				break;
			case "qihoo":
				break;
			case "hw":
				for (String key : new String[]{"hwappid", "hwcpid", "hwbuoyprivatekey", "hwpayprivatekey", "hwpaypublickey", "cpName"})
					strings.put(key, args.optString(key));
				break;
			case "vivo":
				break;
			case "oppo":
				break;
			default:
				Log.e(TAG, "no such CNChannel mode as "+mode);
				break;
		}
	}

	public String getString(String key){
		return strings.get(key);
	}

	public void putString(String key, String value){
		strings.put(key, value);
	}

	public boolean getBoolean(String key){
		return booleans.get(key);
	}

	public void putBoolean(String key, boolean value){
		booleans.put(key, value);
	}

	public void setLoginListener(Xinyd.XydLoginListener listener){
		loginListener = listener;
	}

	public Xinyd.XydLoginListener getLoginListener(){
		return loginListener;
	}
}
