/*
 * Shows a swipeable set of images whose URL strings come from the launching Intent, starting at a
 * requested page, with a current/total counter. onCreate inflates the layout, binds the two
 * counter TextViews, reads the Intent extras and then sets up a ViewPager2 backed by
 * ImagePagerAdapter. initData must run before initView, because the adapter and both counters read
 * photoUrls and photoIndex. Each page selection updates photoIndex and the counter and posts a
 * PageEvent on the default EventBus.
 */
package com.zalvero.realmerit.maen.plugin.image.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvero.realmerit.maen.R;
import com.zalvero.realmerit.maen.tools.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PhotoViewActivity extends Activity {

    /**
     * Bound by ButterKnife.bind in onCreate; shows the selected page counted from 1.
     */
    @BindView(R.id.tv_photo_view_current)
    TextView indexTv;
    @BindView(R.id.tv_photo_view_total)
    TextView totalTv;


    /**
     * Filled from the KEY_PHOTO_URLS extra; its size is the total shown in totalTv.
     */
    ArrayList<String> photoUrls;

    /**
     * Zero-based page index; starts from the PHOTO_INDEX extra and then follows each selected
     * page.
     */
    int photoIndex = 0;

    /**
     * Intent extra keys read in initData: callers put a String ArrayList under KEY_PHOTO_URLS and
     * an int under PHOTO_INDEX.
     */
    public static String KEY_PHOTO_URLS = "photoUrls";
    public static String PHOTO_INDEX = "photoIndex";

    /** 当前显示的页，交给ImagePlugin记录浏览 */
    public static class PageEvent {
        /**
         * Zero-based, as passed to onPageSelected.
         */
        public final int page;

        PageEvent(int page) {
            this.page = page;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Binding must come before initView, which writes to indexTv and totalTv.
        ButterKnife.bind(this);

        initData();
        initView();
    }

    private void initData() {
        photoUrls = getIntent().getStringArrayListExtra(KEY_PHOTO_URLS);
        // Falls back to page 0 when the extra is absent.
        photoIndex = getIntent().getIntExtra(PHOTO_INDEX, 0);

    }

    private void initView() {

        ViewPager2 viewPage = findViewById(R.id.photo_view_viewpage);
        viewPage.setAdapter(new ImagePagerAdapter(this, photoUrls));
        viewPage.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        photoIndex = position;
                        // Converts to 1-based for display, e.g. position 0 shows "1".
                        indexTv.setText("" + (position + 1));
                        EventBus.getDefault().post(new PageEvent(position));
                    }
                }
        );
        // Set after registering the callback, so the first page shown also goes through
        // onPageSelected (page 0 arrives there on the first layout).
        viewPage.setCurrentItem(photoIndex);

        LogUtil.logI("--------------------------------photoIndex"+photoIndex);
        LogUtil.logI("--------------------------------photoUrls"+photoUrls.toString());

        // Shows the requested page 1-based, e.g. photoIndex 2 shows "3".
        indexTv.setText("" + (photoIndex + 1));
        totalTv.setText("" + photoUrls.size());
    }

}
