/*
 * Hosts a two-page pager, screenshots on page 0 and recordings on page 1, with a tab header whose
 * colors follow the current page. On creation it posts a sticky wandh event carrying the screen
 * size, the incoming callId and the value 2. It then builds the views, the pager pages and the
 * adapter in that order. Tab clicks and page swipes both go through showRadar or showManually,
 * which recolor both tabs and move the pager. When the activity is destroyed it reopens
 * MonitorActivity using the intent it was started with.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeto.MonitorActivity;
import com.pelbeto.R;
import com.pelbeto.entity.wandh;
import com.pelbeto.fragment.ImageScreenFragment;
import com.pelbeto.fragment.VideoRecodeFragment;
import com.pelbeto.listener.MainFragmentAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MoniterFileActoivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout ll_image, ll_video;
    private TextView tv_image, tv_video;
    private View v_image_line,v_video_line;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private ImageView iv_back;
    /**
     * These two fragments are added to fragments in this order, image first and video second.
     * showBtn, showRadar and showManually all rely on those pager indexes being 0 and 1.
     */
    private ImageScreenFragment ImageFragment;
    private VideoRecodeFragment videoFragment;
    private int pagerState;
    /**
     * The intent that started this screen is kept so destroyExsist can send it on to
     * MonitorActivity with its extras, callId included.
     */
    private Intent intent;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moniter_file);
        mContext=this;
        intent = getIntent();
        int windowWight= getWindowManager().getDefaultDisplay().getWidth();
        int windowHight=getWindowManager().getDefaultDisplay().getHeight();
        String callId = getIntent().getStringExtra("callId");
        // Posting sticky makes EventBus hold on to the event, so a subscriber that registers after
        // this call still receives it.
        EventBus.getDefault().postSticky(new wandh(windowWight,windowHight,callId,2));
        initUI();
        // initViewPager must run before initData, because initData wraps the fragment list in the
        // adapter; in the reverse order the adapter would get a null list.
        initViewPager();
        initData();
    }

    private void initUI() {
        ll_image = (LinearLayout) findViewById(R.id.ll_image);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        tv_image = (TextView) findViewById(R.id.tv_image);
        tv_video = (TextView) findViewById(R.id.tv_video);
        v_image_line = findViewById(R.id.v_image_line);
        v_video_line =findViewById(R.id.v_video_line);
        ll_image.setOnClickListener(this);
        ll_video.setOnClickListener(this);

        iv_back=(ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;
            case R.id.ll_image:
                showRadar();

                break;
            case R.id.ll_video:
                showManually();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy, so a new MonitorActivity is started whenever this
        // screen goes away, whether through the back icon or any other route.
        destroyExsist();
        super.onDestroy();
    }
    void destroyExsist()
    {
        // Reusing the original intent passes on its extras. setFlags replaces whatever flags it
        // arrived with, leaving NEW_TASK alone.
        intent.setClass(mContext, MonitorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * 初始化截图、录像界面
     */
    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        fragments = new ArrayList<>();
        ImageFragment = new ImageScreenFragment();
        videoFragment = new VideoRecodeFragment();
        fragments.add(ImageFragment);
        fragments.add(videoFragment);
    }

    private void initData() {
        fragmentManager = getSupportFragmentManager();
        MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager,fragments);
        viewPager.setAdapter(adpter);
        // Selecting the first tab here makes the header colors match page 0 from the start.
        showRadar();
    }

    @Override
    public void onPageScrollStateChanged(int statue) {
        this.pagerState = statue;

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes arrive here; positions 0 and 1 map to the two tabs, and any other index changes
        // nothing.
        showBtn(position);

    }
    private void showBtn(int position) {

        switch (position) {
            case 0:
                showRadar();

                break;
            case 1:
                showManually();
                break;

            default:
                break;
        }

    }


    @Override
    public int getActivityInfo_2()
    {
        return 63;
    }
    // 录像界面
    private void showManually() {
        // The image tab is grayed before the video tab is marked, then the pager moves to page 1.
        // Both tabs are recolored each time, so only one of them ever looks selected.
        radarChangeHui();
        manuallyChangeBlue();
        viewPager.setCurrentItem(1);
    }
    // 截图界面
    private void showRadar() {

        // This is the mirror of showManually: the video tab is grayed, the image tab is marked and
        // the pager moves to page 0.
        manuallyChangeHui();
        radarChangeBlue();
        viewPager.setCurrentItem(0);
    }

    void manuallyChangeBlue() {
        tv_video.setTextColor(getResources().getColor(R.color.radar_blue));
        v_video_line.setBackgroundColor(getResources().getColor(R.color.radar_blue));
    }

    void manuallyChangeHui() {
        tv_video.setTextColor(getResources().getColor(R.color.radar_hui));
        // The unselected underline is set to white, while its text takes radar_hui.
        v_video_line.setBackgroundColor(getResources().getColor(R.color.white));

    }

    void radarChangeBlue() {
        tv_image.setTextColor(getResources().getColor(R.color.radar_blue));
        v_image_line.setBackgroundColor(getResources().getColor(R.color.radar_blue));
    }

    void radarChangeHui() {
        tv_image.setTextColor(getResources().getColor(R.color.radar_hui));
        v_image_line.setBackgroundColor(getResources().getColor(R.color.white));

    }
}
