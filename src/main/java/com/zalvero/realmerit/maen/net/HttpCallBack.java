/*
 * Receives a RetrofitRequestUtil result: the parsed body, or an error message.
 */
package com.zalvero.realmerit.maen.net;

/**
 * 网络请求回调，都在主线程执行
 */
public interface HttpCallBack<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
