package cn.com.pelrara.publicinspect.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储
 */
public class PreferenceStore {

    private static final String NAME = "public_inspect";

    public static final PreferenceStore instance = new PreferenceStore();

    public static final PreferenceStore preferenceHelper = instance;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveAsyncString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeObjForKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * 按默认值的类型读取
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Context context, String key, T defValue) {
        SharedPreferences p = prefs(context);
        Object value;
        if (defValue instanceof Boolean) {
            value = p.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = p.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = p.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = p.getFloat(key, (Float) defValue);
        } else {
            value = p.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /**
     * 按值的类型保存，其他类型存为字符串
     */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, String.valueOf(value));
        }
        e.apply();
    }

    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
