/*
 * A dialog that lets the user pick doctors from a list and reports the choice to a listener. The
 * list given to the constructor is handed to a MeetingInviteAdapter, which flips each doctor's
 * select flag in place. On OK the dialog filters that same list for selected entries and passes
 * them to InviteClickListener.onOk, while Cancel calls onCancel. ButterKnife binds the
 * RecyclerView and both buttons in onCreate, so setClickListener has to be called before either
 * button is tapped.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.response.DoctorInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @comment：选择参与会诊医生的弹窗
 **/

public class MeetingInviteDialog extends AlertDialog {

    @BindView(R.id.recycler_rtc_invite)
    RecyclerView recyclerView;

    /**
     * The constructor replaces this with the caller's list, the same object the adapter changes
     * and onOk reads.
     */
    private List<DoctorInfoResponse> doctorList = new ArrayList<>();
    private int maxNum;
    private InviteClickListener clickListener;

    protected MeetingInviteDialog(Context context,List<DoctorInfoResponse> doctorList, int maxNum) {
        super(context, R.style.customDialog);
        this.doctorList = doctorList;
        this.maxNum = maxNum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent because the dialog has no container view until setContentView
        // runs.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_meeting_invite, null);
        setContentView(view);

        // Binding must follow setContentView, since the lookups search the inflated view for the
        // recycler and both buttons.
        ButterKnife.bind(this,view);//绑定到butterknife
        initViews();
    }

    /**
     * 初始化响应控件
     */
    private void initViews()
    {
        MeetingInviteAdapter adapter = new MeetingInviteAdapter(getContext(),doctorList,maxNum);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel()
    {
        clickListener.onCancel();
    }

    @OnClick(R.id.btn_ok)
    public void onOk()
    {
        // Keeps list order; if nothing is selected, an empty list is still passed to onOk.
        List<DoctorInfoResponse> selectList = new ArrayList<>();
        for (int i = 0; i < doctorList.size(); i++) {
            DoctorInfoResponse doctor = doctorList.get(i);
            if (doctor.isSelect()) {
                selectList.add(doctor);
            }
        }

        clickListener.onOk(selectList);
    }


    public void setClickListener(InviteClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * The host implements this to receive the dialog's result, since the dialog does not dismiss
     * itself on either button.
     */
    public interface InviteClickListener{
        void onCancel();
        void onOk(List<DoctorInfoResponse> inviteList);
    }

}
