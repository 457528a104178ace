package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's MobclickAgent (analytics service, not served on Maven Central): page sessions
 * are written to the log instead of being sent to Umeng.
 */
public class MobclickAgent {

    public enum EScenarioType { E_DUM_NORMAL }

    private static long sessionContinueMillis = 30000;

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d("MobclickAgent", "scenario " + type);
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName() + ", session kept " + sessionContinueMillis + "ms");
    }
}
