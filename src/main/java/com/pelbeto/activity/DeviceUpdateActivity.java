/*
 * Drives two device requests through one receiver. onCreate registers br and sends
 * getDeviceUpdateInfo. The RET_CHECK answer shows the versions and reveals the update button only
 * when result is 1. The button sends doDeviceUpdate, and the RET_DO answer reports the outcome.
 * Each request also has an ACK broadcast: 9999 shows the password error and closes the screen, and
 * 9998 repeats that same request. The progress bar hides on each RET answer and shows again when
 * the button is pressed.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.p2p.core.P2PHandler;

/**
 * A device's firmware update: asks the device whether newer firmware exists, shows its current and
 * newest version, and when there is one lets the device update itself.
 */
public class DeviceUpdateActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private Contact contact;
	/**
	 * Set once br is registered, so onDestroy unregisters only a receiver that was registered.
	 */
	boolean isRegFilter = false;

	TextView txCurVersion, txNewVersion, txState;
	ProgressBar pbUpdate;
	Button btnUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui1_activity_device_update);
		mContext = this;
		contact = (Contact) getIntent().getSerializableExtra("contact");
		initUI();
		regFilter();
		// Sent after regFilter, so even an answer that arrives at once reaches br.
		P2PHandler.getInstance().getDeviceUpdateInfo(contact.contactId, contact.contactPassword);
	}

	private void initUI() {
		txCurVersion = (TextView) findViewById(R.id.tx_device_update_cur);
		txNewVersion = (TextView) findViewById(R.id.tx_device_update_new);
		txState = (TextView) findViewById(R.id.tx_device_update_state);
		pbUpdate = (ProgressBar) findViewById(R.id.pb_device_update);
		btnUpdate = (Button) findViewById(R.id.btn_device_update);
		btnUpdate.setOnClickListener(this);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.RET_CHECK_DEVICE_UPDATE");
		filter.addAction("com.nvas.ACK_RET_CHECK_DEVICE_UPDATE");
		filter.addAction("com.nvas.RET_DO_DEVICE_UPDATE");
		filter.addAction("com.nvas.ACK_RET_DO_DEVICE_UPDATE");
		// Only senders holding MyApp.BROADCAST_PERMISSION reach br.
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nvas.RET_CHECK_DEVICE_UPDATE")) {
				// 1: newer firmware exists; 0: the device is up to date.
				int result = intent.getIntExtra("result", -1);
				String curVersion = intent.getStringExtra("cur_version");
				String upgVersion = intent.getStringExtra("upg_version");
				// Hidden whatever the result.
				pbUpdate.setVisibility(View.GONE);
				txCurVersion.setText(getString(R.string.ui1_device_update_cur, curVersion));
				// Any result other than 1, including -1 for a missing one, is shown as up to date
				// with no button.
				if (result == 1) {
					txNewVersion.setText(getString(R.string.ui1_device_update_new, upgVersion));
					txNewVersion.setVisibility(View.VISIBLE);
					txState.setText(R.string.ui1_device_update_available);
					btnUpdate.setVisibility(View.VISIBLE);
				} else {
					txNewVersion.setVisibility(View.GONE);
					txState.setText(R.string.ui1_device_update_latest);
					btnUpdate.setVisibility(View.GONE);
				}
			} else if (intent.getAction().equals("com.nvas.RET_DO_DEVICE_UPDATE")) {
				// 1: the device now runs the new firmware, cur_version; 0: the update failed.
				int result = intent.getIntExtra("result", -1);
				pbUpdate.setVisibility(View.GONE);
				// Only 1 reports success; the new version is read only in this case.
				if (result == 1) {
					String curVersion = intent.getStringExtra("cur_version");
					txCurVersion.setText(getString(R.string.ui1_device_update_cur, curVersion));
					txNewVersion.setVisibility(View.GONE);
					txState.setText(R.string.ui1_device_update_done);
				} else {
					txState.setText(R.string.ui1_device_update_failed);
					// On failure the button comes back, so the update can be started again.
					btnUpdate.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("com.nvas.ACK_RET_CHECK_DEVICE_UPDATE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					T.showShort(mContext, R.string.password_error);
					finish();
				} else if (result == 9998) {
					Log.e("my", "net error resend:check device update");
					// Repeats the version check with the same id and password.
					P2PHandler.getInstance().getDeviceUpdateInfo(contact.contactId, contact.contactPassword);
				}
			} else if (intent.getAction().equals("com.nvas.ACK_RET_DO_DEVICE_UPDATE")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					T.showShort(mContext, R.string.password_error);
					finish();
				} else if (result == 9998) {
					Log.e("my", "net error resend:do device update");
					// Repeats the update request. The screen stays in its updating state until a
					// RET_DO answer arrives.
					P2PHandler.getInstance().doDeviceUpdate(contact.contactId, contact.contactPassword);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_device_update:
			// The button is hidden while updating, so a second tap cannot send another request
			// until a failed RET_DO brings it back.
			btnUpdate.setVisibility(View.GONE);
			pbUpdate.setVisibility(View.VISIBLE);
			txState.setText(R.string.ui1_device_updating);
			P2PHandler.getInstance().doDeviceUpdate(contact.contactId, contact.contactPassword);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded so a receiver that was never registered is not unregistered.
		if (isRegFilter) {
			mContext.unregisterReceiver(br);
			isRegFilter = false;
		}
	}

	@Override
	public int getActivityInfo_2() {
		return 0x51;
	}
}
