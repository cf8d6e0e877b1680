/*
 * Request body carrying the list of push registration ids; it has only a setter.
 */
package com.zalvero.realmerit.maen.request;

import java.util.List;

/**
 * 向后台注册 TPNS 设备 token
 */
public class TpnsRegisterRequest {
    private List<String> regIds;

    public void setRegIds(List<String> regIds) {
        this.regIds = regIds;
    }
}
