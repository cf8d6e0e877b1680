/*
 * Declares the backend endpoints as Retrofit calls. Paths are relative to the base URL that
 * RetrofitManager builds from Flutter's apiUrl, and RetrofitRequestUtil enqueues each call. @Body
 * values go out as JSON through the Gson converter and @Query values as URL parameters. Every
 * reply is parsed into BaseResponse or a subclass of it.
 */
package com.zalvero.realmerit.maen.net;

import com.zalvero.realmerit.maen.request.ReadRecordRequest;
import com.zalvero.realmerit.maen.request.TpnsRegisterRequest;
import com.zalvero.realmerit.maen.response.BaseResponse;
import com.zalvero.realmerit.maen.response.DoctorResponse;
import com.zalvero.realmerit.maen.response.TpnsRegisterResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 后台接口
 */
public interface ApiService {
    @POST("tpns/register")
    Call<TpnsRegisterResponse> registerTpns(@Body TpnsRegisterRequest request);

    @POST("tpns/remove")
    Call<BaseResponse> removeTpns(@Query("regId") String regId);

    @POST("readRecord/add")
    Call<BaseResponse> addReadRecord(@Body ReadRecordRequest request);

    @GET("doctor/list")
    Call<DoctorResponse> getDoctor(@Query("searchText") String searchText);

    @GET("rtc/sign")
    Call<BaseResponse> getRTCSign(@Query("userId") String userId);

    @POST("meeting/invite")
    Call<BaseResponse> inviteDoctors(@Query("meetingId") String meetingId, @Body List<String> doctorIds);
}
