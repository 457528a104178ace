/*
 * Turns a dictation JSON result into plain text by joining the first candidate of each word.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果的文字整理
 */
public class TextNormalizer {

    /**
     * 拼接听写JSON结果中每个词的首选词，如 {"ws":[{"cw":[{"w":"你好"}]}]}
     */
    public static String fromWordsJsonResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // A word with no candidates adds nothing. A candidate without a w field adds an
                // empty string.
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops the loop, and the method returns whatever text was joined so
            // far, which may be empty.
            Log.e("TextNormalizer", "听写结果解析失败", e);
        }
        return text.toString();
    }
}
