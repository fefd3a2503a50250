/*
 * Loads and shows a device's alarm-center settings (port, IP address, user id, connection state)
 * over the P2P layer, then lets the user open an edit screen with them. onCreate registers a
 * broadcast receiver first and then sends the request, using the contactId and password from the
 * launching intent. Replies come back as broadcasts: a settings reply fills the fields, hides the
 * progress bars and enables the modify button. Other replies toast, re-send the request or close
 * the screen. The receiver stays registered until onDestroy, and the isRegFilter flag is true for
 * exactly that span.
 */
package com.pelbeto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.p2p.core.P2PHandler;

public class AlarmCenterParameters extends BaseActivity implements
		View.OnClickListener {

	public Context mContext;
	/**
	 * Set by regFilter and cleared by onDestroy, so unregisterReceiver runs only for a receiver
	 * that was actually registered.
	 */
	boolean isRegFilter = false;

	boolean isGain = false;

	/**
	 * result, state, ipdress, port and userId keep the last RET_GET_ALARM_CENTER reply, and
	 * onClick forwards them unchanged to the edit screen.
	 */
	int result;
	int state;
	String ipdress;

	String contactId, password;

	ImageView back_btn;

	Button bt_modify;

	TextView mport, ip_address, user_id, connect_state;

	int port;

	String userId;

	ProgressBar progressBar_port, progressBar_ip_address, progressBar_user_id,
			progressBar_connect_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_center);
		mContext = this;
		initcommponent();
		// The receiver is registered before the request at the end of onCreate, so a quick reply
		// cannot arrive before anyone is listening.
		regFilter();
		contactId = getIntent().getStringExtra("contactId");
		password = getIntent().getStringExtra("password");
		P2PHandler.getInstance().getAlarmCenterParameters(contactId,
				password);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.RET_DEVICE_NOT_SUPPORT");
		filter.addAction("com.nvas.ACK_RET_GET_ALARM_CENTER");
		filter.addAction("com.nvas.RET_GET_ALARM_CENTER");
		filter.addAction("com.nvas.RET_DEVICE_ALARM_CNTER_NOT_SUPPORT");
		filter.addAction("com.nvas.SET_ALARM_CENTER_FINISH");
		// Because a permission is passed, only broadcasters holding MyApp.BROADCAST_PERMISSION can
		// reach this receiver.
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	public void initcommponent() {

		mport = (TextView) findViewById(R.id.tv_gain_port);
		ip_address = (TextView) findViewById(R.id.tv_gain_ip_address);
		user_id = (TextView) findViewById(R.id.tv_gain_user_id);
		connect_state = (TextView) findViewById(R.id.tv_gain_connect_state);

		back_btn = (ImageView) findViewById(R.id.iv_back);
		bt_modify = (Button) findViewById(R.id.next);

		progressBar_port = (ProgressBar) findViewById(R.id.progressBar_port);
		progressBar_ip_address = (ProgressBar) findViewById(R.id.progressBar_ip_address);
		progressBar_user_id = (ProgressBar) findViewById(R.id.progressBar_user_id);
		progressBar_connect_state = (ProgressBar) findViewById(R.id.progressBar_connect_state);
		back_btn.setOnClickListener(this);
		bt_modify.setOnClickListener(this);

		// The button stays disabled until the first settings reply arrives, so the edit screen
		// never opens with unset fields.
		bt_modify.setClickable(false);
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.nvas.RET_DEVICE_NOT_SUPPORT")) {
				T.showShort(mContext, R.string.not_support);
				finish();
			} else if (intent.getAction().equals(
					"com.nvas.ACK_RET_GET_ALARM_CENTER")) {

				// This local shadows the field. 9999 is relayed as a CONTROL_SETTING_PWD_ERROR
				// broadcast and 9998 re-sends the same request; any other value, including the -1
				// default, is ignored.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					Intent i = new Intent();
					i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				} else if (result == 9998) {
					Log.e("my", "net error resend:get npc settings");
					P2PHandler.getInstance().getAlarmCenterParameters(contactId,
							password);
				}

			} else if (intent.getAction().equals(
					"com.nvas.RET_GET_ALARM_CENTER")) {
				bt_modify.setClickable(true);
				// Missing int extras fall back to -1, so a reply without a port would show "-1" in
				// the port field.
				result = intent.getIntExtra("result", -1);
				state = intent.getIntExtra("state", -1);
				ipdress = intent.getStringExtra("ipdress");
				port = intent.getIntExtra("port", -1);
				userId = intent.getStringExtra("userId");
				hideProgressbar();
				mport.setText(String.valueOf(port));
				ip_address.setText(ipdress);
				user_id.setText(userId);
				// A state other than 0 or 1 leaves the connection text as it was in the layout.
				if (state == 1) {

					connect_state.setText(R.string.connected);
				} else if (state == 0) {
					connect_state.setText(R.string.no_connect);
				}

			} else if (intent.getAction().equals(
					"com.nvas.RET_DEVICE_ALARM_CNTER_NOT_SUPPORT")) {

				// Unlike RET_DEVICE_NOT_SUPPORT, this only toasts and the screen stays open.
				T.showShort(mContext, R.string.not_support);

			} else if (intent.getAction().equals(
					"com.nvas.SET_ALARM_CENTER_FINISH")) {

				AlarmCenterParameters.this.finish();
			}

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isRegFilter) {
			mContext.unregisterReceiver(br);
			isRegFilter = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.next:
			// The intent carries the cached reply values plus the credentials, so the edit screen
			// can send its change without asking the device again.
			Intent modify_parameter = new Intent(mContext,
					ModifyAlarmCenterParameters.class);
			modify_parameter.putExtra("state", state);
			modify_parameter.putExtra("ipdress", ipdress);
			modify_parameter.putExtra("port", port);
			modify_parameter.putExtra("userId", userId);
			modify_parameter.putExtra("contactId", contactId);
			modify_parameter.putExtra("password", password);
			startActivity(modify_parameter);
			break;

		default:
			break;
		}

	}

	@Override
	public int getActivityInfo_2() {

		// This constant implements the abstract getActivityInfo_2 from BaseActivity. Each activity
		// shown here returns a different number.
		return 0x42;
	}

	/**
	 * 隐藏加载图
	 */
	public void hideProgressbar() {
		// This is called once a settings reply arrives, swapping each progress bar for its
		// filled-in text view.
		progressBar_port.setVisibility(View.GONE);
		progressBar_ip_address.setVisibility(View.GONE);
		progressBar_user_id.setVisibility(View.GONE);
		progressBar_connect_state.setVisibility(View.GONE);
		mport.setVisibility(View.VISIBLE);
		ip_address.setVisibility(View.VISIBLE);
		user_id.setVisibility(View.VISIBLE);
		connect_state.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示加载图
	 */
	public void showProgressbar() {
		progressBar_port.setVisibility(View.VISIBLE);
		progressBar_ip_address.setVisibility(View.VISIBLE);
		progressBar_user_id.setVisibility(View.VISIBLE);
		progressBar_connect_state.setVisibility(View.VISIBLE);
		mport.setVisibility(View.GONE);
		ip_address.setVisibility(View.GONE);
		user_id.setVisibility(View.GONE);
		connect_state.setVisibility(View.GONE);
	}

}
