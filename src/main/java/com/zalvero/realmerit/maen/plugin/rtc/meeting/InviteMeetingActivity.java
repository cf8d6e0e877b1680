/*
 * Shows a searchable list of doctors and returns the ids of those the user selects. onCreate binds
 * the views, reads the id to exclude from the intent, builds the adapter over the shared
 * doctorList and runs a first search. Each edit of the search field and each keyboard search
 * action call refreshList, which requests doctors for the current text. On success it refills the
 * list in place, without the entry whose id equals localIdStr. The confirm button collects the ids
 * of selected entries into the "data" extra with RESULT_CODE and finishes, while back finishes
 * without setting a result.
 */
package com.zalvero.realmerit.maen.plugin.rtc.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.net.HttpCallBack;
import com.zalvero.realmerit.maen.net.RetrofitRequestUtil;
import com.zalvero.realmerit.maen.response.DoctorInfoResponse;
import com.zalvero.realmerit.maen.response.DoctorResponse;
import com.zalvero.realmerit.maen.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteMeetingActivity extends Activity {
    public static int  REQUEST_CODE =5;//跳入这个界面的requestCode
    public static int  RESULT_CODE =6;//这个界面回传的resultCode

    @BindView(R.id.select_doctor_back)
    ImageView backBtn;
    @BindView(R.id.select_doctor_input)
    EditText searchEdit;
    @BindView(R.id.recycler_rtc_invite)
    RecyclerView recyclerView;
    @BindView(R.id.select_doctor_btn)
    TextView okBtn;
    /**
     * Holds the latest field text; onTextChanged updates it before afterTextChanged calls
     * refreshList, so each request uses the new text.
     */
    String searchText = "";

    MeetingInviteAdapter inviteAdapter;
    private List<DoctorInfoResponse> doctorList = new ArrayList<>();
    private int maxNum =2; //传给适配器的人数上限
    private String localIdStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_rtc_doctor);
        ButterKnife.bind(this);
        initData();
        initViews();
        //获取列表
        refreshList();
    }
    private void initData(){
        // A missing extra becomes "", so the equals check in refreshList compares against a string
        // and not null.
        localIdStr = getIntent().getStringExtra("localIdStr") ;
        if (localIdStr == null){
            localIdStr ="";
        }
    }

    private void initViews(){
        Window window = getWindow();
        // setStatusBarColor takes effect only when the window draws its own system bar
        // backgrounds, so this flag comes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primaryColor));
        // The adapter shares doctorList, so the list is only cleared and refilled in place,
        // never replaced, and every change is followed by notifyDataSetChanged.
        inviteAdapter = new MeetingInviteAdapter(this ,doctorList , maxNum );
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(inviteAdapter);

        backBtn.setOnClickListener(v ->{
            this.finish();
        } );
        okBtn.setOnClickListener(v ->{
            // With an empty list no result is set and the caller gets the default cancelled result
            // with no data. With entries but none selected, an empty id list is still returned.
            if(doctorList!=null && doctorList.size()>0){
                ArrayList<String> listId  = new ArrayList<>();
                for (DoctorInfoResponse doctor : doctorList){
                    if(doctor.isSelect()){
                        listId.add(doctor.getId());
                    }
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("data" , listId);
                setResult(RESULT_CODE , data);
            }
            this.finish();
        } );

        final Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.ic_maen_search);
        // setCompoundDrawables draws with the drawable's own bounds, so without this 38 by 38
        // pixel box the search icon would not show.
        drawable.setBounds(0,0,38,38);
        searchEdit.setCompoundDrawables(drawable, null,null,null);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(null != s){
                    searchText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.logI("afterTextChanged");
                // Every edit sends a request; stale answers are filtered out by the query check in
                // refreshList.
                refreshList();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search key repeats the request for the same text and hides the keyboard;
                // returning false lets the default editor handling continue.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        refreshList();
                    InputMethodManager methodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    methodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                }
                return false;
            }
        });
    }


    //从服务器获取列表
    private void refreshList(){
        // Captures the text this request was sent for. Example: typing "a" then "ab" sends two
        // requests; if the "a" answer arrives after searchText is "ab", the strings differ and
        // that answer is ignored.
        final String query = searchText;
        RetrofitRequestUtil.getInstance().getDoctor(searchText, new HttpCallBack<DoctorResponse>() {
            @Override
            public void onSuccess(DoctorResponse doctorRes) {
                // An answer for text no longer in the search field is dropped.
                if (!query.equals(searchText)) {
                    return;
                }
                // A null or empty answer clears the list, so no results from an earlier search
                // stay on screen.
                if (doctorRes.getData() == null || doctorRes.getData().size() == 0){
                    doctorList.clear();
                    inviteAdapter.notifyDataSetChanged();
                    return;
                }
                List<DoctorInfoResponse> serverList = doctorRes.getData();
                // Only the first entry whose id matches localIdStr is removed, and it is removed
                // from the response's list before that list is copied into doctorList.
                int removeIndex = -1;
                for (int i = 0; i<serverList.size() ; i++){
                    if(serverList.get(i).getId().equals(localIdStr)){
                        removeIndex = i;
                        break;
                    }
                }
                if( removeIndex !=-1 ){
                    serverList.remove(removeIndex);
                }
                doctorList.clear();
                doctorList.addAll(serverList);
                inviteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the message is shown and the current list is left unchanged.
                Toast.makeText(InviteMeetingActivity.this,msg,Toast.LENGTH_LONG).show();
            }
        });
    }

}
