/*
 * Lets the user edit the alarm center address, port, user id and on/off state of one device and
 * send them over P2P, with the starting values and device credentials taken from the launching
 * intent. initUI fills the form, and regFilter registers the receiver that handles the device's
 * replies. save() checks the form, stores the values in the fields, shows a loading dialog and
 * sends. The receiver closes the dialog on a final reply, and resends the stored fields when the
 * acknowledgement reports 9998. onDestroy unregisters the receiver only if registration happened.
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
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelbeto.R;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.NormalDialog;
import com.p2p.core.P2PHandler;

/**
 * Edits the alarm center settings that AlarmCenterParameters read (address, port, user id, on or
 * off) and sets them on the device; on success AlarmCenterParameters is closed too.
 */
public class ModifyAlarmCenterParameters extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and used by the receiver for toasts and broadcasts, so the receiver must not
	 * run before onCreate.
	 */
	private Context mContext;
	boolean isRegFilter = false;

	/**
	 * State, address, port and user id hold the intent values until a valid save replaces them;
	 * the 9998 resend reads them.
	 */
	int state;
	String ipdress;
	int port;
	String userId;
	String contactId, password;

	EditText etIp, etPort, etUserId;
	RadioButton rbOn, rbOff;
	Button btnSave;
	NormalDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui1_activity_modify_alarm_center);
		mContext = this;
		// Missing extras give -1 for state and port, so a missing state selects Off and a missing
		// port shows "-1" in the form.
		state = getIntent().getIntExtra("state", -1);
		ipdress = getIntent().getStringExtra("ipdress");
		port = getIntent().getIntExtra("port", -1);
		userId = getIntent().getStringExtra("userId");
		contactId = getIntent().getStringExtra("contactId");
		password = getIntent().getStringExtra("password");
		initUI();
		regFilter();
	}

	private void initUI() {
		etIp = (EditText) findViewById(R.id.et_alarm_center_ip);
		etPort = (EditText) findViewById(R.id.et_alarm_center_port);
		etUserId = (EditText) findViewById(R.id.et_alarm_center_user_id);
		rbOn = (RadioButton) findViewById(R.id.rb_alarm_center_on);
		rbOff = (RadioButton) findViewById(R.id.rb_alarm_center_off);
		btnSave = (Button) findViewById(R.id.btn_alarm_center_save);
		btnSave.setOnClickListener(this);

		etIp.setText(ipdress);
		etPort.setText(String.valueOf(port));
		etUserId.setText(userId);
		// Only 1 means On; 0, -1 or any other value checks Off.
		if (state == 1) {
			rbOn.setChecked(true);
		} else {
			rbOff.setChecked(true);
		}
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.RET_SET_ALARM_CENTER");
		filter.addAction("com.nvas.ACK_RET_SET_ALARM_CENTER");
		filter.addAction("com.nvas.RET_DEVICE_ALARM_CNTER_NOT_SUPPORT");
		// Only senders holding MyApp.BROADCAST_PERMISSION can reach this receiver.
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nvas.RET_SET_ALARM_CENTER")) {
				dismissDialog();
				// Only 0 counts as success; any other value, including the -1 default when the
				// extra is absent, shows the failure toast and keeps the screen open.
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					T.showShort(mContext, R.string.set_success);
					Intent finish = new Intent();
					finish.setAction("com.nvas.SET_ALARM_CENTER_FINISH");
					mContext.sendBroadcast(finish);
					finish();
				} else {
					T.showShort(mContext, R.string.set_failed);
				}
			} else if (intent.getAction().equals("com.nvas.RET_DEVICE_ALARM_CNTER_NOT_SUPPORT")) {
				dismissDialog();
				T.showShort(mContext, R.string.not_support);
			} else if (intent.getAction().equals("com.nvas.ACK_RET_SET_ALARM_CENTER")) {
				// The acknowledgement leaves the dialog open except on 9999, so the user keeps
				// waiting for the final reply.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					// As in AlarmCenterParameters: the settings host shows the password error and
					// closes.
					dismissDialog();
					Intent i = new Intent();
					i.setAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
					finish();
				} else if (result == 9998) {
					Log.e("my", "net error resend:set alarm center");
					// The resend takes the fields that save() wrote, so the same values go again
					// and the loading dialog stays up.
					P2PHandler.getInstance().setAlarmCenterParameters(contactId, password, state, port, ipdress, userId);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alarm_center_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the form, then sends it; the values sent are kept for a resend on 9998.
	 */
	private void save() {
		String inputIp = etIp.getText().toString().trim();
		String inputPort = etPort.getText().toString().trim();
		if (inputIp.equals("")) {
			T.showShort(mContext, R.string.ui1_alarm_center_ip_empty);
			return;
		}
		// parseInt below can still throw for digit strings beyond int range, such as 99999999999,
		// so the catch shows the same port error.
		if (!Utils.isNumeric(inputPort)) {
			T.showShort(mContext, R.string.ui1_alarm_center_port_error);
			return;
		}
		try {
			port = Integer.parseInt(inputPort);
		} catch (NumberFormatException e) {
			T.showShort(mContext, R.string.ui1_alarm_center_port_error);
			return;
		}
		// The fields change only after both checks pass, so a rejected form leaves the last sent
		// values in place for a resend.
		ipdress = inputIp;
		userId = etUserId.getText().toString().trim();
		state = rbOn.isChecked() ? 1 : 0;
		// dismissDialog nulls the dialog, so each save creates a new one.
		dialog = new NormalDialog(mContext);
		dialog.setStyle(NormalDialog.STYLE_LOADING);
		dialog.showDialog();
		P2PHandler.getInstance().setAlarmCenterParameters(contactId, password, state, port, ipdress, userId);
	}

	private void dismissDialog() {
		// The null check makes repeated calls harmless, as both the receiver and onDestroy call
		// this.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag guards the call and is cleared after it.
		if (isRegFilter) {
			mContext.unregisterReceiver(br);
			isRegFilter = false;
		}
	}

	@Override
	public int getActivityInfo_2() {
		return 0x52;
	}
}
