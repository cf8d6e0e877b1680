/*
 * Bridges Flutter method-channel calls to the native consultation screens. onCall stores the
 * pending Result and dispatches on the method name: "rtcDiagnose" opens MeetingActivity and
 * "doctorMeeting" opens DoctorMeetingActivity. Each first refreshes the request token from the
 * arguments, then copies the argument map into Intent extras. Both launches use request code 1004,
 * and onActResult answers the stored Result with a map holding a result flag and a seconds count
 * when that code comes back with data. Unknown method names fall through the switch without
 * touching the Result.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.app.Activity;
import android.content.Intent;

import com.zalvero.realmerit.maen.MainActivity;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.plugin.BaseMethodPlugin;
import com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting.DoctorMeetingActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @comment：会议插件接口
 **/

public class MeetingPlugin extends BaseMethodPlugin {

    public MeetingPlugin(MainActivity activity, String channel) {
        super(activity, channel);
    }

    @Override
    protected void onCall(MethodCall call, MethodChannel.Result result) {
        // The Result is kept so onActResult, which runs later, can answer it; a second call before
        // the first screen returns overwrites it.
        this.result = result;
        switch (call.method){
            case "rtcDiagnose": //rtc会诊入口
                rtcDiagnose(call.arguments);
                break;
            case "doctorMeeting": //在线会诊入口
                doctorMeeting(call.arguments);
                break;
        }
    }

    /**
     * 返回结果
     */
    @Override
    protected boolean onActResult(int requestCode, int resultCode, Intent data) {
        // With no Intent returned, nothing is sent back on the channel.
        if (data == null) {
            return false;
        }

        // Only the code used by both launchers is handled; every path returns false.
        if (requestCode == 1004){
            if (resultCode == Activity.RESULT_OK) {
                // Example: RESULT_OK with a seconds extra of 90 sends {result: true, seconds: 90};
                // any other result code without the extra sends {result: false, seconds: 0}.
                Map<String,Object> resultMap = new HashMap<>();
                resultMap.put("result",true);
                resultMap.put("seconds",data.getIntExtra("seconds",0));
                resultSuccess(resultMap);

            }else {
                Map<String,Object> resultMap = new HashMap<>();
                resultMap.put("result",false);
                resultMap.put("seconds",data.getIntExtra("seconds",0));
                resultSuccess(resultMap);
            }
        }
        return false;
    }

    /**
     * rtc会诊入口
     */
    @SuppressWarnings("unchecked")
    private void rtcDiagnose(Object arguments){
        // Null arguments return without starting a screen or answering the Result.
        if (arguments == null) {return;}
        RetrofitRequestUtil.refreshToken(arguments);

        // Expects a map of String values except doctorRole, which is unboxed to int; a missing
        // doctorRole throws NullPointerException and a value of another type throws
        // ClassCastException.
        Map<String,Object> args = (Map<String, Object>) arguments;
        String diagnoseId = (String) args.get("diagnoseId");
        String customerId = (String) args.get("customerId");
        String ownerDoctorId = (String) args.get("ownerDoctorId");
        String currentDoctorId = (String) args.get("currentDoctorId");
        int doctorRole = (int) args.get("doctorRole");
        String pageUrl = (String) args.get("pageUrl");
        String description = (String) args.get("description");
        // Channel keys and extra keys differ in places: "diagnoseId" goes under KEY_MEETING_ID and
        // "meetingType" under KEY_MEETING_TYPE.
        String rtcMeetingType = (String) args.get("meetingType");
        String customerName = (String) args.get("customerName");
        String nickName = (String) args.get("nickName");
        String age = (String) args.get("age");
        String sex = (String) args.get("sex");

        Intent intent = new Intent(activity, MeetingActivity.class);
        intent.putExtra(MeetingActivity.KEY_MEETING_ID,diagnoseId);
        intent.putExtra(MeetingActivity.KEY_CUSTOMER_ID,customerId);
        intent.putExtra(MeetingActivity.KEY_OWNER_DOCTOR_ID,ownerDoctorId);
        intent.putExtra(MeetingActivity.KEY_CURRENT_DOCTOR_ID,currentDoctorId);
        intent.putExtra(MeetingActivity.KEY_DOCTOR_ROLE,doctorRole);
        intent.putExtra(MeetingActivity.KEY_PAGE_URL,pageUrl);
        intent.putExtra(MeetingActivity.KEY_DESCRIPTION,description);
        intent.putExtra(MeetingActivity.KEY_MEETING_TYPE,rtcMeetingType);
        intent.putExtra(MeetingActivity.KEY_CUSTOMER_NAME,customerName);
        intent.putExtra(MeetingActivity.KEY_NICK_NAME,nickName);
        intent.putExtra(MeetingActivity.KEY_CUSTOMER_AGE,age);
        intent.putExtra(MeetingActivity.KEY_CUSTOMER_SEX,sex);

        // The same request code is checked in onActResult to send the outcome back to Flutter.
        activity.startActivityForResult(intent,1004);
    }

    /**
     * 在线会诊入口
     */
    @SuppressWarnings("unchecked")
    private void doctorMeeting(Object arguments){
        // Same early return as rtcDiagnose: null arguments start nothing and leave the Result
        // unanswered.
        if (arguments == null) {return;}
        RetrofitRequestUtil.refreshToken(arguments);

        Map<String,Object> args = (Map<String, Object>) arguments;
        String diagnoseId = (String) args.get("diagnoseId");
        String customerId = (String) args.get("customerId");
        String ownerDoctorId = (String) args.get("ownerDoctorId");
        String currentDoctorId = (String) args.get("currentDoctorId");
        int doctorRole = (int) args.get("doctorRole");
        String customerName = (String) args.get("customerName");
        String nickName = (String) args.get("nickName");
        String age = (String) args.get("age");
        String sex = (String) args.get("sex");
        String status = (String) args.get("status");
        String authorDoctorName = (String) args.get("authorDoctorName");
        // The lists are copied into ArrayList because putStringArrayListExtra needs that type; a
        // missing list key makes the copy throw NullPointerException.
        ArrayList<String> otherDoctorNames = new ArrayList<>((List<String>) args.get("otherDoctorNames"));
        ArrayList<String> otherDoctorHospitals = new ArrayList<>((List<String>) args.get("otherDoctorHospitals"));
        // Times are passed on as the strings received, without parsing.
        String createTime = (String) args.get("createTime");
        String meetingTime = (String) args.get("meetingTime");
        String meetingEndTime = (String) args.get("meetingEndTime");
        String sickHistory = (String) args.get("sickHistory");
        String checkHistory = (String) args.get("checkHistory");
        ArrayList<String> checkHistoryPicList = new ArrayList<>((List<String>) args.get("checkHistoryPicList"));
        String conclusionInfo = (String) args.get("conclusionInfo");
        String targetInfo = (String) args.get("targetInfo");

        Intent intent = new Intent(activity,DoctorMeetingActivity.class);
        intent.putExtra(DoctorMeetingActivity.KEY_MEETING_ID,diagnoseId);
        intent.putExtra(DoctorMeetingActivity.KEY_CUSTOMER_ID,customerId);
        intent.putExtra(DoctorMeetingActivity.KEY_OWNER_DOCTOR_ID,ownerDoctorId);
        intent.putExtra(DoctorMeetingActivity.KEY_CURRENT_DOCTOR_ID,currentDoctorId);
        intent.putExtra(DoctorMeetingActivity.KEY_DOCTOR_ROLE,doctorRole);
        intent.putExtra(DoctorMeetingActivity.KEY_CUSTOMER_NAME,customerName);
        intent.putExtra(DoctorMeetingActivity.KEY_NICK_NAME,nickName);
        intent.putExtra(DoctorMeetingActivity.KEY_CUSTOMER_AGE,age);
        intent.putExtra(DoctorMeetingActivity.KEY_CUSTOMER_SEX,sex);
        intent.putExtra(DoctorMeetingActivity.KEY_MEETING_STATUS,status);
        // "authorDoctorName" from Flutter goes under KEY_OWNER_DOCTOR_NAME.
        intent.putExtra(DoctorMeetingActivity.KEY_OWNER_DOCTOR_NAME,authorDoctorName);
        intent.putStringArrayListExtra(DoctorMeetingActivity.KEY_OTHER_DOCTOR_NAMES,otherDoctorNames);
        intent.putStringArrayListExtra(DoctorMeetingActivity.KEY_OTHER_DOCTOR_HOSPITALS,otherDoctorHospitals);
        intent.putExtra(DoctorMeetingActivity.KEY_CREATE_TIME,createTime);
        intent.putExtra(DoctorMeetingActivity.KEY_MEETING_TIME,meetingTime);
        intent.putExtra(DoctorMeetingActivity.KEY_MEETING_END_TIME,meetingEndTime);
        intent.putExtra(DoctorMeetingActivity.KEY_SICK_HISTORY,sickHistory);
        intent.putExtra(DoctorMeetingActivity.KEY_CHECK_HISTORY,checkHistory);
        intent.putStringArrayListExtra(DoctorMeetingActivity.KEY_CHECK_HISTORY_PIC_LIST,checkHistoryPicList);
        intent.putExtra(DoctorMeetingActivity.KEY_CONCLUSION_INFO,conclusionInfo);
        intent.putExtra(DoctorMeetingActivity.KEY_TARGET_INFO,targetInfo);

        // Uses the same request code as rtcDiagnose, so both screens report back through
        // onActResult in the same map shape.
        activity.startActivityForResult(intent,1004);
    }

}
