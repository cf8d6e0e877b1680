/*
 * Conversion helpers for values exchanged with Flutter: empty checks, list and map conversion,
 * base URL normalising and dotted version comparison.
 */
package com.zalvero.realmerit.maen.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串与数据转换工具
 */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Flutter 传来的列表转成指定类型的列表；不是列表时返回空列表
     */
    public static <T> ArrayList<T> objectToList(Object obj, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        // Any non-list input, null included, gives an empty list.
        if (obj instanceof List) {
            for (Object item : (List<?>) obj) {
                // clazz.cast throws ClassCastException on an element of another type but lets null
                // elements through.
                list.add(clazz.cast(item));
            }
        }
        return list;
    }

    /**
     * 实体转成 Map（按字段名），用于发给 Flutter
     */
    public static Map<String, Object> objectToMap(Object obj) {
        // 整数保持 Long，不变成 Double
        Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        // Round-trips through JSON, so Gson's default drops null fields, and integers come back as
        // Long, e.g. 3 stays 3L while 2.5 becomes a Double.
        return gson.fromJson(gson.toJson(obj), new TypeToken<HashMap<String, Object>>() {}.getType());
    }

    /**
     * Retrofit 的 baseUrl 必须以 / 结尾
     */
    public static String getRetrofitBaseUrl(String url) {
        if (isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    /**
     * 版本号按 . 分段逐段比较：相等 0，version1 低 -1，version1 高 1；缺少的段按 0
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Each segment is parsed as int, so a non-numeric or empty segment throws
            // NumberFormatException; 1.10 vs 1.9 compares 10 with 9 and returns 1, and 1.2 vs
            // 1.2.0 returns 0.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }
}
