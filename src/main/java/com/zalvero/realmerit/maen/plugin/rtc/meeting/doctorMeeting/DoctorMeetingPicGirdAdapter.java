/*
 * Fills a grid with one image cell per picture URL string, loading each URL with Glide into the
 * cell's ImageView. The list is kept by reference, so count and items follow later changes to it
 * once the grid refreshes; item ids are plain positions.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting.doctorMeeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvero.realmerit.maen.R;

import java.util.ArrayList;

/**
 * 会诊详情里的检查图片
 */
public class DoctorMeetingPicGirdAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> picList;

    public DoctorMeetingPicGirdAdapter(Context context, ArrayList<String> picList) {
        this.context = context;
        this.picList = picList;
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    @Override
    public Object getItem(int position) {
        return picList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view handed back by the grid is reused, so the lookup and load below run on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor_meeting_pic, parent, false);
        }
        ImageView picIv = convertView.findViewById(R.id.iv_meeting_pic);
        Glide.with(context).load(picList.get(position)).into(picIv);
        return convertView;
    }
}
