/*
 * Shows a popup for managing camera preset positions from the monitor screen and relays the user's
 * add, view and delete choices to the device through Utils.setPrePoints. A click on the preset
 * icon checks MonitorActivity's static flags, then builds the popup once and shows it at the
 * bottom; the popup reports back through the listener field. Device replies arrive as broadcasts,
 * received only between onResume and onPause. Each reply either updates the popup, takes a
 * screenshot through MonitorActivity, or closes the loading dialog that an add request opened. The
 * contact ID and password come from the arguments on first creation and from the saved state
 * afterwards.
 */
package com.pelbeto.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbeto.MonitorActivity;
import com.pelbeto.R;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.NormalDialog;
import com.pelbeto.widget.prepointPopwindow;
import com.p2p.core.BaseMonitorActivity;

import java.util.Arrays;
import java.util.List;

public class MonitorPrepointFragment extends Fragment implements View.OnClickListener {
	/**
	 * Number of preset slots; a GET_IS reply triggers a screenshot only for an index from 0 to 4.
	 */
	public static final int PREPOINTCOUNTS = 5;
	private View view;
	private Context mContext;
	private ImageView ivPrePoint;
	private prepointPopwindow prepointPop;
	private String contactID;
	private String contactPwd;

	/**
	 * Guards regFilter and unregisterReceiver so the receiver is registered at most once per
	 * resume and never unregistered twice.
	 */
	boolean isRegFilter = false;

	/**
	 * Loading dialog opened by an add request and reused across requests; it is closed by
	 * addPrepoint(int, int) or by a SET reply with status -1.
	 */
	private NormalDialog loading;

	/**
	 * Popup height, 41% of the screen height below the title bar; for a 1920 screen and a 120
	 * title, (1920 - 120) * 0.41 = 738.
	 */
	private int popH;

	private prepointPopwindow.OnPopwindowListner listner = new prepointPopwindow.OnPopwindowListner() {

		@Override
		public void onDeletePrepoint(List<String> mList, int point) {
			// An empty selection shows a hint and sends nothing to the device.
			if (mList.size() <= 0) {
				T.showLong(mContext, R.string.selecte_least_one);
				return;
			}
			deletedPrepoint(mList.size(), point);
		}

		@Override
		public void addPrepoint(int position) {
			// Operation code 1 asks to add a preset at the given position; the loading dialog
			// opened below stays up until a reply closes it.
			Utils.setPrePoints(contactID, contactPwd,
					1, position);
			if (loading == null) {
				loading = new NormalDialog(mContext);
			}
			loading.setTitle(R.string.set);
			loading.showLoadingDialog();
			loading.setCanceledOnTouchOutside(false);
		}
	};

	public MonitorPrepointFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_monitorprepoint, container,
				false);
		mContext = getActivity();
		if (savedInstanceState != null) {
			contactID = savedInstanceState.getString("contactid");
			contactPwd = savedInstanceState.getString("contactpwd");
		} else {
			// On first creation the arguments must carry both keys; after recreation the saved
			// state supplies the same keys instead.
			contactID = getArguments().getString("contactid");
			contactPwd = getArguments().getString("contactpwd");
		}
		initUI(view);
		return view;
	}

	private void initUI(View view) {
		ivPrePoint = (ImageView) view.findViewById(R.id.iv_preposition);
		ivPrePoint.setOnClickListener(this);
		popH = (int) (getAreaThree() * 0.41);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Operation code 2 with position 0 is sent on every resume.
		Utils.setPrePoints(contactID, contactPwd,
				2, 0);
		if (!isRegFilter) {
			regFilter();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_preposition:
			// The checks run in order: the global click flag, then PreFunctionMode -1 (not
			// supported), then 84 (firmware message); only past all three is the popup shown.
			if (!MonitorActivity.userCanClick) {
				T.showLong(mContext, R.string.prepoint_cannottosee);
				return;
			}
			if (MonitorActivity.PreFunctionMode == -1) {
				T.showLong(mContext, R.string.not_support);
				Log.e("dxsprepoint", "不支持");
				return;
			}
			if (MonitorActivity.PreFunctionMode == 84) {
				T.showLong(mContext, R.string.prepoint_upgreat);
				Log.e("dxsprepoint", "固件需要升级");
				return;
			}
			// The popup is built once with the preset info current at that moment and is reused on
			// later clicks.
			if (prepointPop == null) {
				prepointPop = new prepointPopwindow(mContext, popH, contactID,
						contactPwd, MonitorActivity.PrePointInfo);
				prepointPop.setOnPopwindowListner(listner);
			}
			prepointPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * counts only fills the confirmation text, while PrePoints is what is sent with operation code
	 * 3 once the user confirms; cancelling sends nothing.
	 */
	public void deletedPrepoint(int counts, final int PrePoints) {
		NormalDialog dialog = new NormalDialog(mContext,
				mContext.getResources().getString(R.string.delete),
				String.format(Utils.getStringForId(R.string.delete_this),
						counts), mContext.getResources().getString(R.string.delete),
				mContext.getResources().getString(R.string.cancel));
		dialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {

			@Override
			public void onClick() {
				Utils.setPrePoints(contactID, contactPwd,
						3, PrePoints);
				Log.e("dxsprepoint", "Delete------->" + PrePoints);
			}
		});
		dialog.showDialog();

	}

	/**
	 * Returns MyApp.SCREENHIGHT minus the title_height dimension converted to whole pixels.
	 */
	private int getAreaThree() {
		Rect outRect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		int outRectTop = outRect.top;
		int titleHight = (int) (mContext.getResources()
				.getDimension(R.dimen.title_height));
		return MyApp.SCREENHIGHT - titleHight;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match the ones read back in onCreateView.
		outState.putString("contactid", contactID);
		outState.putString("contactpwd", contactPwd);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotating to landscape closes an open popup, and it is not reopened on return to
		// portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (prepointPop != null && prepointPop.isShowing()) {
				prepointPop.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isRegFilter) {
			mContext.unregisterReceiver(mReceiver);
			isRegFilter = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Replies are read with the preset index at result[3]; for a DELETE reply that index
			// is passed to the popup to remove it.
			if (intent.getAction().equals("com.nvas.RET_DELETE_PRESETMOTOROS")) {
				byte[] result = intent.getByteArrayExtra("result");
				if (prepointPop != null) {
					prepointPop.DeletePrepoint(result[3]);
				}
				Log.e("dxsprepoint", "DElete-->" + Arrays.toString(result));
			} else if (intent
					.getAction().equals(
							"com.nvas.RET_GET_IS_PRESETMOTOROS")) {
				byte[] result = intent.getByteArrayExtra("result");
				// The net effect is a screenshot only when result[3] is between 0 and
				// PREPOINTCOUNTS - 1; other values only log.
				for (int i = 0; i < PREPOINTCOUNTS; i++) {
					if (result[3] == i
							&& mContext instanceof BaseMonitorActivity) {
						((MonitorActivity) mContext).ScreenShot(result[3]);
					}
				}
				Log.e("dxsprepoint", "GET_IS-->" + Arrays.toString(result));
			} else if (intent.getAction()
					.equals("com.nvas.RET_SET_PRESETMOTOROS")) {
				byte[] result = intent.getByteArrayExtra("result");
				// Status 0 takes a screenshot for the index at result[3]; -1 closes the loading
				// dialog and reports no support; other values only log.
				if (result[1] == 0) {
					if (mContext instanceof BaseMonitorActivity) {
						((MonitorActivity) mContext).ScreenShot(result[3]);
					}
				} else if (result[1] == -1) {
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					T.showShort(mContext, R.string.not_support);
				}
				Log.e("dxsprepoint", "SET-->" + Arrays.toString(result));
			} else if (intent
					.getAction().equals(
							"com.nvas.RET_TOSEE_PRESETMOTOROS")) {
				byte[] result = intent.getByteArrayExtra("result");
				if (result[1] == -1) {
					T.showShort(mContext, R.string.not_support);
				}
				Log.e("dxsprepoint", "Tosee-->" + Arrays.toString(result));
			}
		}
	};

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.RET_DELETE_PRESETMOTOROS");
		filter.addAction("com.nvas.RET_SET_PRESETMOTOROS");
		filter.addAction("com.nvas.RET_GET_IS_PRESETMOTOROS");
		filter.addAction("com.nvas.RET_TOSEE_PRESETMOTOROS");
		// A sender must hold MyApp.BROADCAST_PERMISSION for its broadcast to reach this receiver.
		mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	/**
	 * Only results 1, 0 and -1 close the loading dialog and add the preset to the popup; any other
	 * value is ignored. This relies on the popup having already been created by a click on the
	 * preset icon.
	 */
	public void addPrepoint(int prepoint, int result) {
		if (result == 1 || result == 0 || result == -1) {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			prepointPop.addPrepoint(prepoint);
		}
	}
}
