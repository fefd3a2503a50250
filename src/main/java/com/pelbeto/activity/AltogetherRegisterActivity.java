/*
 * Shows a two-page registration screen: a ViewPager holds a RegisterFragment at page 0 and a
 * RegisterEmailFragment at page 1, with two header tabs above it. Tapping a tab and swiping a page
 * both end in showRadar or showManually. Each of these recolors both tabs and moves the pager, so
 * the highlighted tab and the visible page stay in step. onCreate must run initComponent before
 * initViewPager and initData, because the coloring methods use the tab views it looks up.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.fragment.RegisterEmailFragment;
import com.pelbeto.listener.MainFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class AltogetherRegisterActivity extends BaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    Context mcontext;
    private ImageView ivBack;

    private LinearLayout ImageLinearLayout;
    private LinearLayout videoLinearlayout;
    private TextView tvImage;
    private TextView tvVideo;
    private View viewImageLine;
    private View viewVideoLine;
    private ViewPager viewPager;

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private RegisterEmailFragment EmailFragment;
    private RegisterFragment phoneFragment;
    private int pagerState;
    RelativeLayout email_register;
    RelativeLayout phone_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mcontext = this;
        initComponent();
        initViewPager();
        initData();
    }

    @Override
    public int getActivityInfo_2() {
        return 0x2d;
    }

    public void initComponent() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        ImageLinearLayout = (LinearLayout) findViewById(R.id.ll_image);
        videoLinearlayout = (LinearLayout) findViewById(R.id.ll_video);
        tvImage = (TextView) findViewById(R.id.tv_image);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        viewImageLine = findViewById(R.id.v_image_line);
        viewVideoLine = findViewById(R.id.v_video_line);

        ImageLinearLayout.setOnClickListener(this);
        videoLinearlayout.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        fragments = new ArrayList<Fragment>();
        // The insertion order fixes the page indexes that showBtn and the tab clicks rely on: the
        // phone fragment is page 0 and the email fragment is page 1.
        phoneFragment = new RegisterFragment();
        EmailFragment = new RegisterEmailFragment();
        fragments.add(phoneFragment);
        fragments.add(EmailFragment);
    }

    private void initData() {
        fragmentManager = getSupportFragmentManager();
        // The adapter receives the already-filled fragment list, so initViewPager must run before
        // initData.
        MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager, fragments);
        viewPager.setAdapter(adpter);
        // This selects page 0 and highlights its tab as the starting state.
        showRadar();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Swipes land here too. The setCurrentItem inside showRadar or showManually targets the
        // page that is already current, so no further selection is triggered.
        showBtn(position);
    }

    /**
     * Only positions 0 and 1 exist. Any other value changes nothing.
     */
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

    private void showManually() {
        // The ll_image tab (tvImage and its line) belongs to page 0 and the ll_video tab (tvVideo)
        // belongs to page 1. The other tab is dimmed before the chosen one is highlighted.
        radarChangeHui();
        manuallyChangeBlue();
        viewPager.setCurrentItem(1);
    }

    private void showRadar() {
        manuallyChangeHui();
        radarChangeBlue();
        viewPager.setCurrentItem(0);
    }

    void manuallyChangeBlue() {
        tvVideo.setTextColor(getResources().getColor(R.color.radar_blue));
        viewVideoLine.setBackgroundColor(getResources().getColor(
                R.color.radar_blue));

    }

    /**
     * An inactive tab gets radar_hui text and a white underline, while the active tab uses
     * radar_blue for both.
     */
    void manuallyChangeHui() {
        tvVideo.setTextColor(getResources().getColor(R.color.radar_hui));
        viewVideoLine.setBackgroundColor(getResources().getColor(
                R.color.white));
    }

    void radarChangeBlue() {
        tvImage.setTextColor(getResources().getColor(R.color.radar_blue));
        viewImageLine.setBackgroundColor(getResources().getColor(
                R.color.radar_blue));
    }

    void radarChangeHui() {
        tvImage.setTextColor(getResources().getColor(R.color.radar_hui));
        viewImageLine.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tab taps go through the same methods as swipes, so tapping the tab that is already
            // active only reapplies its colors.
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

}
