/*
 * Reads and writes one private SharedPreferences file through static and instance methods that all
 * open the same file by name. Every write uses apply, so the method returns at once and the file
 * is saved in the background. Reads made right after a write already see the new value.
 */
package cn.com.pelrara.publicinspect.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储
 */
public class PreferenceStore {

    private static final String NAME = "public_inspect";

    public static final PreferenceStore instance = new PreferenceStore();

    /**
     * Another name for the same instance. Both fields point to one object.
     */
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
        SharedPreferences preferences = prefs(context);
        Object value;
        // The default's type picks the getter. Example: get(ctx, key, 0) reads an int, and a key
        // stored as a string then makes SharedPreferences throw ClassCastException.
        if (defValue instanceof Boolean) {
            value = preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = preferences.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = preferences.getFloat(key, (Float) defValue);
        } else {
            // A String default or a null default reads a string. A default of any other type also
            // reads a string, with that default's toString as the fallback. The cast to T is
            // unchecked.
            value = preferences.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /**
     * 按值的类型保存，其他类型存为字符串
     */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value is stored as the text null, because String.valueOf turns null into that
            // text.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
