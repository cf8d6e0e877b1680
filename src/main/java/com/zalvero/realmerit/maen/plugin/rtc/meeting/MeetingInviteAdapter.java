/*
 * Shows a list of doctors as tappable rows in a RecyclerView and tracks which one is selected.
 * Each bound row sends taps on its background, name and check icon to one click handler. That
 * handler walks the whole list, toggles the tapped doctor's select flag by matching id, clears
 * every other entry's flag, and then redraws all rows. The flags live on the DoctorInfoResponse
 * objects in the list passed in, so any holder of that same list sees the current choice without a
 * callback from the adapter.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.response.DoctorInfoResponse;

import java.util.List;

/**
 * @comment：邀请列表
 **/

public class MeetingInviteAdapter extends RecyclerView.Adapter<MeetingInviteAdapter.ViewHolder> {

    /**
     * The adapter changes entries' select flags in place on this list; a null list makes
     * getItemCount report 0, so no row is ever bound.
     */
    private List<DoctorInfoResponse> list;
    private Context context;
    private int maxNum;

    public MeetingInviteAdapter(Context context, List<DoctorInfoResponse> list,int maxNum) {
        this.context = context;
        this.list = list;
        this.maxNum = maxNum;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the item's layout params resolve against
        // the RecyclerView, which attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_meeting_invite, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DoctorInfoResponse doctor = list.get(position);
        if (doctor.getName() != null) {holder.nameTv.setText(doctor.getName());}
        if (doctor.getJobTitle() != null) {holder.jobTv.setText(doctor.getJobTitle());}
        if (doctor.getHospitalName() != null) {holder.hospitalTv.setText(doctor.getHospitalName());}

        // All three tappable parts call the same handler, so the row, the name and the icon act as
        // one toggle.
        holder.bg.setOnClickListener(view -> {
            onClick(holder,doctor);
        });

        holder.nameTv.setOnClickListener(view -> {
            onClick(holder,doctor);
        });

        holder.selectIv.setOnClickListener(view -> {
            onClick(holder,doctor);
        });

        // The icon is chosen from the model flag on every bind, which lets the full refresh in
        // onClick repaint rows the handler just deselected.
        if (doctor.isSelect()) {
            holder.selectIv.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_invite_item_select));
        }else {
            holder.selectIv.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_invite_item_unselect));
        }

    }

    /**
     * Compares ids rather than object identity, and any entry where either id is null counts as a
     * non-match and is cleared. Example: A (id 1, selected) and B (id 2, unselected); tapping B
     * clears A and sets B, and tapping B again leaves nothing selected.
     */
    private void onClick(ViewHolder holder,DoctorInfoResponse doctor) {
        for (int i = 0; i < list.size(); i++) {
            DoctorInfoResponse item = list.get(i);
            if (item.getId() != null &&
                    doctor.getId() != null &&
                    item.getId().equals(doctor.getId())) {

                if (item.isSelect()) {  //当前选中则反选
                    // Setting the tapped holder's icon here gives immediate feedback; the refresh
                    // below redraws it from the flag anyway.
                    holder.selectIv.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_invite_item_unselect));
                    list.get(i).setSelect(false);
                }else { //当前未选中则选中
                    holder.selectIv.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.bg_invite_item_select));
                    list.get(i).setSelect(true);
                }

            }else {
                list.get(i).setSelect(false);
            }
        }

        // A full refresh is needed because rows other than the tapped one may have just been
        // deselected.
        notifyDataSetChanged();
    }

    public int getItemCount()
    {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once per holder so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout bg;
        public ImageView selectIv;
        public TextView nameTv;
        public TextView jobTv;
        public TextView hospitalTv;

        public ViewHolder(View v)
        {
            super(v);
            bg = v.findViewById(R.id.bg_invite_check);
            selectIv = v.findViewById(R.id.iv_invite_check);
            nameTv = v.findViewById(R.id.tv_staff_name);
            jobTv = v.findViewById(R.id.tv_staff_job);
            hospitalTv = v.findViewById(R.id.tv_staff_hospital);
        }
    }
}
