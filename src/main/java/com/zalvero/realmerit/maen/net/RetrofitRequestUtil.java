/*
 * Turns Flutter argument maps into RetrofitManager settings and wraps each ApiService call in one
 * send routine. Each public request method only picks its ApiService call. send gets the current
 * service, enqueues the call and maps every outcome onto HttpCallBack: onSuccess with the body, or
 * onFailure with a message. Both paths deliver on the main thread.
 */
package com.zalvero.realmerit.maen.net;

import android.os.Handler;
import android.os.Looper;

import com.zalvero.realmerit.maen.request.ReadRecordRequest;
import com.zalvero.realmerit.maen.request.TpnsRegisterRequest;
import com.zalvero.realmerit.maen.response.BaseResponse;
import com.zalvero.realmerit.maen.response.DoctorResponse;
import com.zalvero.realmerit.maen.response.TpnsRegisterResponse;
import com.zalvero.realmerit.maen.tools.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求入口。Flutter 参数 map 里的 key：apiUrl（接口地址）、token、aesKey；带上哪个 key 就替换哪个
 */
public class RetrofitRequestUtil {
    private static final int SUCCESS_CODE = 200;
    private static final RetrofitRequestUtil INSTANCE = new RetrofitRequestUtil();

    public static RetrofitRequestUtil getInstance() {
        return INSTANCE;
    }

    public static void refreshApiUrl(Object arguments) {
        // A non-Map argument or a missing key leaves the setting as it was. A key that is present
        // with a null value stores null, which clears the setting.
        if (hasKey(arguments, "apiUrl")) {
            RetrofitManager.setBaseUrl(StringUtil.getRetrofitBaseUrl(getString(arguments, "apiUrl")));
        }
    }

    public static void refreshToken(Object arguments) {
        if (hasKey(arguments, "token")) {
            RetrofitManager.setToken(getString(arguments, "token"));
        }
    }

    public static void refreshAES(Object arguments) {
        if (hasKey(arguments, "aesKey")) {
            RetrofitManager.setAesKey(getString(arguments, "aesKey"));
        }
    }

    private static boolean hasKey(Object arguments, String key) {
        return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
    }

    private static String getString(Object arguments, String key) {
        Object value = ((Map<?, ?>) arguments).get(key);
        // Values that are not strings are stored as their toString text.
        return value == null ? null : value.toString();
    }

    public void registerTpns(TpnsRegisterRequest request, HttpCallBack<TpnsRegisterResponse> callBack) {
        send(api -> api.registerTpns(request), callBack);
    }

    public void removeTpns(String regId, HttpCallBack<BaseResponse> callBack) {
        send(api -> api.removeTpns(regId), callBack);
    }

    public void addReadRecord(ReadRecordRequest request, HttpCallBack<BaseResponse> callBack) {
        send(api -> api.addReadRecord(request), callBack);
    }

    public void getDoctor(String searchText, HttpCallBack<DoctorResponse> callBack) {
        send(api -> api.getDoctor(searchText), callBack);
    }

    /**
     * 签名在 msg 里
     */
    public void getRTCSign(String userId, HttpCallBack<BaseResponse> callBack) {
        send(api -> api.getRTCSign(userId), callBack);
    }

    public void inviteDoctors(String meetingId, List<String> doctorIds, HttpCallBack<BaseResponse> callBack) {
        send(api -> api.inviteDoctors(meetingId, doctorIds), callBack);
    }

    /**
     * code 不是 200、HTTP 错误或网络失败都走 onFailure
     */
    private <T extends BaseResponse> void send(Function<ApiService, Call<T>> request, HttpCallBack<T> callBack) {
        ApiService api = RetrofitManager.getApiService();
        if (api == null) {
            // The failure is posted instead of called directly, so the callback runs later on the
            // main thread, just as it does on the network path.
            new Handler(Looper.getMainLooper()).post(() -> callBack.onFailure("接口地址未设置"));
            return;
        }
        request.apply(api).enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Retrofit gives a null body for non-2xx statuses, so a 500 reply becomes "HTTP
                // 500". A 2xx reply whose code field is not 200 fails with the server's msg. Only
                // code 200 reaches onSuccess.
                T body = response.body();
                if (body == null) {
                    callBack.onFailure("HTTP " + response.code());
                } else if (body.getCode() != SUCCESS_CODE) {
                    callBack.onFailure(body.getMsg());
                } else {
                    callBack.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Connection errors, timeouts and response conversion errors land here, with the
                // throwable's message appended.
                callBack.onFailure("网络请求失败：" + t.getMessage());
            }
        });
    }
}
