/*
 * Shows a four-page welcome pager with indicator dots and leaves for MainActivity either through
 * the skip text or by dragging past the last page. onCreate makes the status and navigation bars
 * translucent when Utils.isSpecification(KITKAT) is true, then initUI wires the listeners and
 * initData builds the page images and dot views and sets the adapter. The dot views come from the
 * layout, so initData has to run after setContentView. Each page change calls showPoint to
 * highlight the dot at the selected index.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeto.Asynctask.SetBitmapTask;
import com.pelbeto.R;
import com.pelbeto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private final static String TAG = "WelcomeActivity";
	private Context mContext;
	private ViewPager mViewPager;
	/**
	 * Both lists are replaced in initData; showPoint indexes imagePoints up to wel.length, so
	 * point and wel need the same length.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> imagePoints = new ArrayList<ImageView>();
	private int currentPage = 0;
	/**
	 * Selectors passed to getImages: IMAGE_TYPE builds new page views, POINT_TYPE looks up the
	 * existing dot views.
	 */
	private int IMAGE_TYPE = 0, POINT_TYPE = 1;
	int[] wel = { R.mipmap.welcome1, R.mipmap.welcome2,
			R.mipmap.welcome3, R.mipmap.welcome4 };
	int[] point = { R.id.iv_point1, R.id.iv_point2, R.id.iv_point3,
			R.id.iv_point4 };
	private TextView txSkip;
	private int pagerState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		if (Utils.isSpecification(Build.VERSION_CODES.KITKAT)) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		mContext = WelcomeActivity.this;
		initUI();
		initData();

	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		mViewPager.setOnPageChangeListener(this);
		txSkip = (TextView) findViewById(R.id.tx_skip);
		txSkip.setOnClickListener(this);

	}

	private void initData() {
		imageViews = getImages(IMAGE_TYPE);
		imagePoints = getImages(POINT_TYPE);
		myViewPagerAdapter adpter = new myViewPagerAdapter();
		mViewPager.setAdapter(adpter);
		showPoint(currentPage);
	}

	/**
	 * For position 2, dot index 2 gets point_welcome1 and indexes 0, 1 and 3 get point_welcome2.
	 */
	private void showPoint(int position) {
		int count = wel.length;
		for (int i = 0; i < count; i++) {
			if (i == position) {
				imagePoints.get(i).setImageResource(R.mipmap.point_welcome1);
			} else {
				imagePoints.get(i).setImageResource(R.mipmap.point_welcome2);
			}
		}

	}

	List<ImageView> getImages(int type) {
		List<ImageView> images = new ArrayList<ImageView>();
		if (type == IMAGE_TYPE) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int count = wel.length;
			for (int i = 0; i < count; i++) {
				ImageView welp = new ImageView(WelcomeActivity.this);
				welp.setLayoutParams(mParams);
				welp.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The bitmap is set by SetBitmapTask, so the page views are returned before their
				// images are loaded.
				new SetBitmapTask(welp, wel[i]).execute();
				images.add(welp);

			}
		} else {
			int count = point.length;
			for (int i = 0; i < count; i++) {
				ImageView welp;
				// Looked up in the current layout; an id missing from it would put null in the
				// list.
				welp = (ImageView) findViewById(point[i]);
				images.add(welp);

			}

		}

		return images;
	}

	class myViewPagerAdapter extends PagerAdapter {

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return wel.length;
		}

		// 初始化一个条目
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 给ViewPager添加条目并返回当前条目
			((ViewPager) container).addView(imageViews.get(position), 0);
			// Pages are built once and reused; the same ImageView is added again when the pager
			// recreates a page.
			return imageViews.get(position);
		}

		// 销毁一个条目
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position));
		}

	}

	@Override
	public int getActivityInfo_2() {
		return 57;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Kept so onPageScrolled can tell a finger drag apart from settling or idle scrolling.
		pagerState = state;

	}

	// 在最后一页继续拖动时进入主界面
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// On the last page, index 3, a further drag cannot move the pager, so the offset stays 0
		// while the state is DRAGGING; isFinishing stops this repeated callback from starting
		// MainActivity a second time.
		if (pagerState == ViewPager.SCROLL_STATE_DRAGGING && position == (wel.length - 1) && positionOffset == 0.0f
				&& positionOffsetPixels == 0 && !isFinishing()) {
			startActivity(new Intent(mContext, MainActivity.class));
			finish();
		}

	}

	@Override
	public void onPageSelected(int position) {
		showPoint(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳过
		case R.id.tx_skip:
			// Leaves the welcome screen at once from any page, the same way as dragging past the
			// last page.
			startActivity(new Intent(mContext, MainActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
