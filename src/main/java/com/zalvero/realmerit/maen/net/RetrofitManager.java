/*
 * Holds the process-wide HTTP setup: one OkHttpClient whose interceptor adds the current token
 * header to each request, and a lazily built Retrofit ApiService for the current base URL.
 * RetrofitRequestUtil pushes the URL, token and key in through the package-level setters and calls
 * getApiService for every request. Changing the URL drops the cached service, so the next call
 * rebuilds it against the new address. resetData clears all of it.
 */
package com.zalvero.realmerit.maen.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit + OkHttp + Gson。接口地址、token、AES key 由 Flutter 传入，token 作为请求头随每个请求发送
 */
public class RetrofitManager {
    private static final String HEADER_TOKEN = "token";

    private static String baseUrl;
    private static String token;
    private static String aesKey;
    private static ApiService apiService;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();
                // The token is read once into a local, so the null check and the header use the
                // same value even if setToken runs meanwhile. A null or empty token sends no
                // header at all.
                String currentToken = token;
                if (currentToken != null && currentToken.length() > 0) {
                    builder.header(HEADER_TOKEN, currentToken);
                }
                return chain.proceed(builder.build());
            })
            .build();

    static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        apiService = null;
    }

    static void setToken(String newToken) {
        token = newToken;
    }

    static void setAesKey(String key) {
        aesKey = key;
    }

    /**
     * 未设置接口地址时返回 null
     */
    static synchronized ApiService getApiService() {
        if (apiService == null && baseUrl != null && baseUrl.length() > 0) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调切回主线程
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * 退出登录时清空地址、token 和 AES key
     */
    public static synchronized void resetData() {
        baseUrl = null;
        token = null;
        aesKey = null;
        apiService = null;
    }
}
