/*
 * Shares one preferences file with the Flutter side by adding the prefix to every key;
 * SYSTEM_SP_REGID, for example, is stored as flutter.regId.
 */
package com.zalvero.realmerit.maen.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写 Flutter shared_preferences 插件的存储：文件 FlutterSharedPreferences，key 带 "flutter." 前缀
 */
public class FlutterSharedPreferencesUtils {
    public static final String SYSTEM_SP_REGID = "regId";
    private static final String FILE_NAME = "FlutterSharedPreferences";
    private static final String KEY_PREFIX = "flutter.";

    private final SharedPreferences sp;

    public FlutterSharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp.edit().putString(KEY_PREFIX + key, value).apply();
    }

    public Object get(String key, Object defaultValue) {
        // getAll returns the value in whatever type it was stored, or defaultValue when the
        // prefixed key is absent.
        Object value = sp.getAll().get(KEY_PREFIX + key);
        return value == null ? defaultValue : value;
    }

    public void clear() {
        // Wipes the whole file, including entries without the prefix.
        sp.edit().clear().apply();
    }
}
