/*
 * Common reply shape; on success msg can itself carry data, as the RTC sign does in AuthTest.
 */
package com.zalvero.realmerit.maen.response;

/**
 * 接口通用响应：code 200 为成功，msg 为说明或数据
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
