/*
 * Response whose data holds a list of doctor entries, null when absent.
 */
package com.zalvero.realmerit.maen.response;

import java.util.List;

public class DoctorResponse extends BaseResponse{

    private List<DoctorInfoResponse> data;

    public List<DoctorInfoResponse> getData() {
        return data;
    }

    public void setData(List<DoctorInfoResponse> data) {
        this.data = data;
    }
}
