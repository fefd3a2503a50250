/*
 * Right-hand control strip of the monitor screen, with buttons for defence, recording and files.
 * The defence icon follows DefenceStateAnPermission events from EventBus, received only between
 * onStart and onStop. The same event decides whether a click on the defence icon reaches
 * MonitorActivity.setDefence. A click on the record button flips isLuXiang, then drives both the
 * button's frame animation and the host's RecodingListener, which must be set through
 * setOnRecodingListener before that click.
 */
package com.pelbeto.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbeto.MonitorActivity;
import com.pelbeto.R;
import com.pelbeto.entity.DefenceStateAnPermission;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;

import de.greenrobot.event.EventBus;

public class MonitorRightFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "dxsMp4Writer";
	public ImageView defence;
	private ImageView video;
	private ImageView file;
	private RecodingListener recoding;
	private Context mContext;
	/**
	 * False until the first event arrives, so defence clicks do nothing before then.
	 */
	private boolean isPermissions;
	private boolean isLuXiang = false;
	/**
	 * Starts at -1, which changeDefencePi treats like any value other than 1, showing the off
	 * icon.
	 */
	private int defenceState = -1;
	private AnimationDrawable animation;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monitor_right, container, false);
		mContext = getActivity();
		initUI(view);
		initData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sticky registration delivers the last posted state at once, so the icon is right even if
		// the event came while this fragment was stopped; onStop unregisters.
		EventBus.getDefault().registerSticky(this);
	}

	private void initUI(View view) {
		defence = (ImageView) view.findViewById(R.id.iv_monitor_defrence);
		video = (ImageView) view.findViewById(R.id.iv_monitor_video);
		file = (ImageView) view.findViewById(R.id.iv_monitor_file);
		defence.setOnClickListener(this);
		video.setOnClickListener(this);
		file.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_monitor_defrence:
			if (isPermissions) {
				((MonitorActivity) mContext).setDefence();
			}
			break;
		case R.id.iv_monitor_video:
			Log.e(TAG, "点击录像前");
			// When clicks are blocked, the recording state is left unchanged and only a message is
			// shown.
			if (MonitorActivity.userCanClick) {
				isLuXiang = !isLuXiang;
				Log.e(TAG, "点击录像准备执行录像");
				start();
			} else {
				T.show(mContext, R.string.can_not_recoding, 2000);
			}
			break;
		case R.id.iv_monitor_file:
			((MonitorActivity) mContext).intentToModifileActivity();
			break;
		default:
			break;
		}

	}

	/**
	 * EventBus calls this for each posted DefenceStateAnPermission, including the sticky one
	 * replayed at registration.
	 */
	public void onEvent(DefenceStateAnPermission state) {
		isPermissions = state.isPermission;
		defenceState = state.defencestate;
		changeDefencePi();
	}

	void changeDefencePi() {
		if (isPermissions) {
			defence.setVisibility(View.VISIBLE);
			// Only state 1 shows the on icon; with no permission the no-permission image is shown
			// whatever the state.
			if (defenceState == 1) {
				if (defence != null) {
					defence.setImageResource(R.mipmap.monitor_defence_on);
				}
			} else {
				if (defence != null) {
					defence.setImageResource(R.mipmap.monitor_defence_off);
				}
			}
		} else {
			if (defence != null) {
				defence.setImageResource(R.mipmap.image_nopermition_big);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void start() {
		// onClick has already flipped isLuXiang, so true here means a recording should start.
		if (isLuXiang) {
			Log.e(TAG, "点击录像准备执行录像1");
			startRecode();
			Log.e(TAG, "点击录像准备执行录像fragment动画执行完毕");
			recoding.startRecoding();
			Log.e(TAG, "点击录像准备执行录像全屏动画执行完毕");
		} else {
			Log.e(TAG, "点击录像准备停止录像1");
			StopRecode();
			Log.e(TAG, "点击录像准备停止录像fragment动画结束");
			recoding.stopRecoding();
			Log.e(TAG, "点击录像准备停止录像全屏动画结束");
		}
	}

	/**
	 * Sets isLuXiang itself so that a caller outside onClick keeps the toggle in step.
	 */
	public void startRecode() {
		isLuXiang = true;
		Log.e(TAG, "点击录像准备执行fragment动画");
		video.setImageResource(R.drawable.video_recode);
		Log.e(TAG, "点击录像准备执行fragment设置动画资源");
		// The video_recode drawable has to be an AnimationDrawable, or this cast fails.
		animation = (AnimationDrawable) video.getDrawable();
		Log.e(TAG, "点击录像准备执行fragment获得动画资源");
		animation.start();
		Log.e(TAG, "点击录像准备执行fragment动画开始");
		T.show(mContext, Utils.getStringForId(R.string.recodering), 2000);
		Log.e(TAG, "点击录像准备执行fragmentTost提示");
	}

	/**
	 * Stops the animation only if one is running, so it can be called when no recording was
	 * started; the idle icon is restored either way.
	 */
	public void StopRecode() {
		if (animation != null && animation.isRunning()) {
			animation.stop();
		}
		video.setImageResource(R.mipmap.monitor_video_nomal);
		isLuXiang = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setOnRecodingListener(RecodingListener recoding) {
		this.recoding = recoding;
	}

	public interface RecodingListener {
		public void startRecoding();

		/**
		 * Returns an int whose value this fragment does not use.
		 */
		public int stopRecoding();
	}

}
