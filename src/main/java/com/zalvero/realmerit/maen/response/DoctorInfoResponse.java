/*
 * Doctor entry read through getters only, plus a select flag, the only field with a setter, set
 * locally to mark a doctor as picked.
 */
package com.zalvero.realmerit.maen.response;

/**
 * 可邀请的医生；select 只在本地列表里用
 */
public class DoctorInfoResponse {
    private String id;
    private String name;
    private String jobTitle;
    private String hospitalName;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
