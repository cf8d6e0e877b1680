package com.zalvero.realmerit.maen.response;

/**
 * 保存对比记录的响应
 */
public class SaveCompareResponse  extends BaseResponse{

}
