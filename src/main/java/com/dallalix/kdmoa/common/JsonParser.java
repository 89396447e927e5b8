package com.dallalix.kdmoa.common;

import com.seldavel.util.Util4Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech service's result JSON.
 */
public class JsonParser {

	/**
	 * Dictation result {"ws":[{"cw":[{"w":"..."}]}]}: the first candidate word of every segment,
	 * joined. Unreadable JSON gives what was read so far.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0) {
					ret.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (Exception e) {
			Util4Log.handleLog(e);
		}
		return ret.toString();
	}

	/**
	 * Translation result {"ret":0,"trans_result":{"src":"...","dst":"..."}}: the text under key
	 * ("src" or "dst"), or "" when the result carries an error or no such text.
	 */
	public static String parseTransResult(String json, String key) {
		try {
			JSONObject resultJson = new JSONObject(json);
			String errorCode = resultJson.optString("ret");
			if (errorCode.length() > 0 && !"0".equals(errorCode)) {
				return "";
			}
			JSONObject transResult = resultJson.optJSONObject("trans_result");
			if (transResult == null) {
				return "";
			}
			return transResult.optString(key);
		} catch (Exception e) {
			Util4Log.handleLog(e);
			return "";
		}
	}
}
