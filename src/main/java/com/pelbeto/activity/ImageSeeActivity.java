/*
 * Full-screen pager over the screenshot files in the "screenshot" folder of external storage. With
 * isShootType 1 it shows every .jpg file; otherwise it shows files whose names start with callId.
 * The matching paths feed a FilePagerAdapter in a GalleryViewPager, which starts at the
 * "currentImage" index from the intent. Page changes update currentItem and the "(n/total)"
 * counter. A tap on the photo toggles the title and delete bars, and the delete button removes the
 * current file and its list entry. The activity finishes whenever it is paused.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.utils.Utils;
import com.lib.imagesee.BasePagerAdapter;
import com.lib.imagesee.FilePagerAdapter;
import com.lib.imagesee.GalleryViewPager;
import com.lib.imagesee.onImageClikListiner;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ImageSeeActivity extends BaseActivity implements View.OnClickListener {
	ImageView ivBack;
	private Context mContext;
	private GalleryViewPager mViewPager;
	private FilePagerAdapter pagerAdapter;
	Intent mIntent;
	private int currentItem;
	List<String> imagePath;
	RelativeLayout rlTitle;
	RelativeLayout rlDelete;
	ImageView ivDeleteOne;
	int toatal;
	String callId;
	/**
	 * This holds the filtered directory listing; the page order is the order listFiles returned.
	 */
	File[] files;
	int isShootType;
	boolean isFullScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagegallay);
		mContext = this;
		mIntent = getIntent();
		// The starting page defaults to 0 when the extra is absent.
		currentItem = mIntent.getIntExtra("currentImage", 0);
		callId = getIntent().getStringExtra("callId");
		isShootType = getIntent().getIntExtra("isShootType", -1);
		initUI(currentItem);
		updateProgress();
	}

	public void initUI(int position) {
		imagePath = new ArrayList<String>();
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title_screen);
		rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
		ivDeleteOne = (ImageView) findViewById(R.id.iv_delete_one);
		ivBack = (ImageView) rlTitle.findViewById(R.id.iv_title_back);
		ivDeleteOne.setOnClickListener(this);
		String screenShotPath = Environment.getExternalStorageDirectory()
				.getPath() + "/screenshot";
		File file = new File(screenShotPath);
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				boolean accepted = false;
				// With isShootType 1 every .jpg file matches. Any other value, including the -1
				// default, matches by callId prefix regardless of extension.
				if (isShootType == 1) {
					accepted = pathname.getName().endsWith(".jpg");
				} else
					accepted = pathname.getName().startsWith(callId);
				return accepted;
			}
		};
		files = file.listFiles(filter);
		// listFiles returns null when the screenshot folder does not exist
		int count = files == null ? 0 : files.length;
		for (int i = 0; i < count; i++) {
			imagePath.add(files[i].getPath());
		}
		pagerAdapter = new FilePagerAdapter(mContext, imagePath);
		pagerAdapter.setOnImageClickListeneer(mOnImageClikListiner);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

			@Override
			public void onItemChange(int currentPosition) {
				currentItem = currentPosition;
				updateProgress();
			}
		});
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// Keeps one neighbouring page on each side alive beside the visible one.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(position);
		ivBack.setOnClickListener(this);
	}

	void updateProgress() {
		toatal = imagePath.size();
		// With currentItem 2 and five paths this shows "(3/5)". With no paths it shows "(1/0)".
		String progress = "("+(currentItem + 1) + "/" + toatal+")";
		TextView txProgress = (TextView) rlTitle.findViewById(R.id.tx_progress);
		txProgress.setText(progress);
	}

	private onImageClikListiner mOnImageClikListiner = new onImageClikListiner() {

		@Override
		public void onPhotoClicked() {
			// isFullScreen starts true while the bars are visible, so the first tap sets it to
			// false and hides both bars.
			isFullScreen = !isFullScreen;
			if (!isFullScreen) {
				rlTitle.setVisibility(View.GONE);
				rlDelete.setVisibility(View.GONE);
			} else {
				rlTitle.setVisibility(View.VISIBLE);
				rlDelete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPagerDestroy() {
			finish();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen for any reason finishes it, so returning always goes back to the
		// previous activity.
		finishActivity();
	}

	void finishActivity() {
		finish();
	}

	@Override
	public int getActivityInfo_2() {
		return 0x37;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_delete_one:
			// Nothing to delete once no picture is left
			if (currentItem >= imagePath.size()) {
				break;
			}
			// The file is removed from storage first, then its path is removed from the list that
			// the adapter draws from.
			Utils.deleteScreenShotImage(imagePath.get(currentItem));
			imagePath.remove(currentItem);
			// currentItem is not changed, so it now points at the following picture. After
			// deleting the last of three, it equals the new size of 2, and the guard above skips
			// deletes until the pager reports a new position.
			pagerAdapter.notifyDataSetChanged();
			updateProgress();
			break;
		case R.id.iv_title_back:
			finishActivity();
			break;
		default:
			break;
		}
	}
}
