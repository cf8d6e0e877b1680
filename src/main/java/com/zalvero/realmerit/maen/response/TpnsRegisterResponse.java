/*
 * Response with no fields beyond those of its base.
 */
package com.zalvero.realmerit.maen.response;

public class TpnsRegisterResponse extends BaseResponse{

}
