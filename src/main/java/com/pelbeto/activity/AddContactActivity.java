/*
 * Hosts two add-contact pages, radar and manual, in a ViewPager, with a tab header for each.
 * Header taps and page swipes both end in showRadar or showManually. Each of these recolours both
 * headers, highlighting one and dimming the other, and moves the pager to that page. The fragments
 * list order, radar at 0 and manual at 1, must match the indices used by showBtn and
 * setCurrentItem. onCreate must run initUI and initViewPager before initData, because initData
 * builds the adapter from the fragments list and calls showRadar, which touches the header views.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.listener.MainFragmentAdapter;
import com.pelbeto.listener.ManuallyFragment;
import com.pelbeto.listener.RadarFragment;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{


	private LinearLayout radarLinearLayout;
	private ImageView imgRadar; // 雷达图标
	private TextView tvRadar;// 雷达文字
	private LinearLayout manuallyLinearlayout;
	private ImageView imgManually;// 手动添加图标
	private TextView tvManually;// 手动添加文字
	private ImageView imgBack; // 返回按钮
	private View viewManuallyLine; // 手动线
	private View viewRadarLine;// 雷达线
	private ViewPager viewPager; // 封装fragment
	private List<Fragment> fragments; // fragment的页面集合
	private Fragment manuallyFragment; // 手动fragment
	private Fragment radarFragment; // 雷达fragment

	private FragmentManager fragmentManager; // fragment管理器
	
	private int pagerState;

	Context mContext;
	public static boolean isRegFilter = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		
		mContext = this;
		
		initUI();
		initViewPager();
		initData();

	}
	
	private void initUI() {
		
		// 雷达
		radarLinearLayout = (LinearLayout) findViewById(R.id.ll_radar);
		imgRadar = (ImageView) findViewById(R.id.iv_radar);
		tvRadar = (TextView) findViewById(R.id.tv_radar);
		viewRadarLine = findViewById(R.id.v_radar_line);
		radarLinearLayout.setOnClickListener(this);

		// 手动添加
		manuallyLinearlayout = (LinearLayout) findViewById(R.id.ll_manually);
		imgManually = (ImageView) findViewById(R.id.iv_manually);
		tvManually = (TextView) findViewById(R.id.tv_manually);
		viewManuallyLine = findViewById(R.id.v_manually_line);
		manuallyLinearlayout.setOnClickListener(this);

		// 返回
		imgBack = (ImageView) findViewById(R.id.iv_back);
		imgBack.setOnClickListener(this);
	}

	/**
	 * If a view still has focus, the soft keyboard is hidden before the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(getCurrentFocus() != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// 切换雷达
		case R.id.ll_radar:
			showRadar();
			break;
		// 切换手动
		case R.id.ll_manually:
			showManually();
			break;
		// 下一步
		case R.id.next:
			next();
			break;
		}
	}

	public void next() {

	}

	/**
	 * 加载fragment页面
	 * */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The listener is attached here, so swipes reach onPageSelected, which keeps the headers
		// in sync with the visible page.
		viewPager.setOnPageChangeListener(this);
		fragments = new ArrayList<Fragment>();

		manuallyFragment = new ManuallyFragment();
		radarFragment = new RadarFragment();

		fragments.add(radarFragment);// 0
		fragments.add(manuallyFragment);// 1

	}

	private void initData() {

		fragmentManager = this.getSupportFragmentManager();// 初始化fragment
		MainFragmentAdapter adpter = new MainFragmentAdapter(fragmentManager,
				fragments);
		viewPager.setAdapter(adpter);
		
		// Starts on the radar page, with its header highlighted.
		showRadar();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.pagerState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		showBtn(position);
	}

	/**
	 * Maps a selected page index to its header state. Indices other than 0 and 1 change nothing.
	 */
	private void showBtn(int position) {
		switch (position) {
		case 0: // 雷达
			showRadar();
			break;
		case 1: // 手动添加
			showManually();
			break;
		default:
			break;
		}
	}

	// 手动添加
	private void showManually() {
		// When called from onPageSelected, the later setCurrentItem targets the page that is
		// already current, so no further page-selected callback or loop follows.
		radarChangeHui();
		manuallyChangeBlue();
		viewPager.setCurrentItem(1);
	}

	// 雷达
	private void showRadar() {
		manuallyChangeHui();
		radarChangeBlue();
		viewPager.setCurrentItem(0);
	}

	/**
	 * Highlights the manual header: blue icon, R.color.radar_blue_text text and a
	 * R.color.radar_blue underline.
	 */
	void manuallyChangeBlue(){
		imgManually.setImageResource(R.mipmap.manually_blue);
		tvManually.setTextColor(getResources().getColor(R.color.radar_blue_text));
		viewManuallyLine.setBackgroundColor(getResources().getColor(R.color.radar_blue));
	}
	
	/**
	 * Dims the manual header: icon manually_hui, R.color.radar_hui text and an underline coloured
	 * R.color.alpha.
	 */
	void manuallyChangeHui(){
		imgManually.setImageResource(R.mipmap.manually_hui);
		tvManually.setTextColor(getResources().getColor(R.color.radar_hui));
		viewManuallyLine.setBackgroundColor(getResources().getColor(R.color.alpha));
	}
	
	/**
	 * Highlights the radar header, using the same colours as manuallyChangeBlue.
	 */
	void radarChangeBlue(){
		imgRadar.setImageResource(R.mipmap.radar_blue);
		tvRadar.setTextColor(getResources().getColor(R.color.radar_blue_text));
		viewRadarLine.setBackgroundColor(getResources().getColor(R.color.radar_blue));
	}
	
	/**
	 * Dims the radar header, using the same resources pattern as manuallyChangeHui.
	 */
	void radarChangeHui(){
		imgRadar.setImageResource(R.mipmap.radar_hui);
		tvRadar.setTextColor(getResources().getColor(R.color.radar_hui));
		viewRadarLine.setBackgroundColor(getResources().getColor(R.color.alpha));
	}
	
	@Override
	public int getActivityInfo_2() {
		return 7;
	}
}
