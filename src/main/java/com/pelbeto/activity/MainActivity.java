/*
 * Builds the device list once the account check passes. onCreate leaves early for registration
 * when there is no active account. Otherwise initUI wires the views, initData loads the contacts
 * of NpcCommon.mThreeNum into DeviceAdapter, and regFilter listens for com.nvas.refresh.contants
 * to reload them. A tap on a row goes to toMonitor, and the row's settings button goes to
 * toControl. Each bottom button starts one screen with no extras. The contacts list is shared by
 * the adapter and both click paths, so it is replaced, never edited in place, and the adapter is
 * notified afterwards.
 */
package com.pelbeto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.MonitorActivity;
import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.MyApp;
import com.pelbeto.global.NpcCommon;

import java.util.List;

/**
 * The home screen: the active user's devices (a tap watches one, its settings button opens the
 * device settings) and one entry to each app-level screen. Without an active account it hands over
 * to registration and closes.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ListView lvDevices;
	private TextView txEmpty;
	private Button btnAddDevice, btnPlayback, btnAlarmRecord, btnLanguage, btnAbout;
	/**
	 * Null until initData runs. The adapter and the item click both index into it by position.
	 */
	private List<Contact> contacts;
	private DeviceAdapter adapter;
	/**
	 * Stays false when onCreate leaves early for registration, so onDestroy then skips
	 * unregisterReceiver.
	 */
	boolean isRegFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MainActivity.this;
		Account account = AccountPersist.getInstance().getActiveAccountInfo(mContext);
		if (account == null) {
			startActivity(new Intent(mContext, AltogetherRegisterActivity.class));
			finish();
			// Returning here skips setContentView and every later setup step, so no view or
			// receiver exists on this path.
			return;
		}
		setContentView(R.layout.new_ui1_activity_main);
		initUI();
		initData();
		regFilter();
	}

	private void initUI() {
		lvDevices = (ListView) findViewById(R.id.lv_main_devices);
		txEmpty = (TextView) findViewById(R.id.tx_main_empty);
		// The empty text shows whenever the active user has no devices.
		lvDevices.setEmptyView(txEmpty);
		btnAddDevice = (Button) findViewById(R.id.btn_main_add_device);
		btnPlayback = (Button) findViewById(R.id.btn_main_playback);
		btnAlarmRecord = (Button) findViewById(R.id.btn_main_alarm_record);
		btnLanguage = (Button) findViewById(R.id.btn_main_language);
		btnAbout = (Button) findViewById(R.id.btn_main_about);
		btnAddDevice.setOnClickListener(this);
		btnPlayback.setOnClickListener(this);
		btnAlarmRecord.setOnClickListener(this);
		btnLanguage.setOnClickListener(this);
		btnAbout.setOnClickListener(this);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position matches contacts because the adapter indexes the same list.
				toMonitor(contacts.get(position));
			}
		});
	}

	private void initData() {
		// Only the active user's devices are loaded, keyed by NpcCommon.mThreeNum.
		contacts = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
		adapter = new DeviceAdapter();
		lvDevices.setAdapter(adapter);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.refresh.contants");
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		// Unregistered in onDestroy.
		isRegFilter = true;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nvas.refresh.contants")) {
				// A new list object replaces the old one. The adapter reads the field on each
				// call, so notifyDataSetChanged is enough to show it.
				contacts = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Watches the device: MonitorActivity reads callId, password, type and isOutCall.
	 */
	private void toMonitor(Contact contact) {
		Intent monitor = new Intent(mContext, MonitorActivity.class);
		monitor.putExtra("callId", contact.contactId);
		monitor.putExtra("password", contact.contactPassword);
		monitor.putExtra("type", contact.contactType);
		// Marks the call as started from this side.
		monitor.putExtra("isOutCall", true);
		startActivity(monitor);
	}

	private void toControl(Contact contact) {
		Intent control = new Intent(mContext, MainControlActivity.class);
		// The whole contact is passed under "contact", the key MainControlActivity reads.
		control.putExtra("contact", contact);
		startActivity(control);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_add_device:
			startActivity(new Intent(mContext, AddContactActivity.class));
			break;
		case R.id.btn_main_playback:
			startActivity(new Intent(mContext, PlayBackLocalDeviceActivity.class));
			break;
		case R.id.btn_main_alarm_record:
			startActivity(new Intent(mContext, UncheckRecodeActivity.class));
			break;
		case R.id.btn_main_language:
			startActivity(new Intent(mContext, SetLuaguageActivity.class));
			break;
		case R.id.btn_main_about:
			startActivity(new Intent(mContext, AboutNewCuActivity.class));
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
		// ForwardActivity and MonitorActivity look for key 1 in activity_stack to know the home is
		// open.
		return 1;
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when there is none to recycle; a recycled row brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.new_ui1_item_main_device, parent, false);
				holder.txName = (TextView) convertView.findViewById(R.id.tx_main_device_name);
				holder.txId = (TextView) convertView.findViewById(R.id.tx_main_device_id);
				holder.btnSetting = (Button) convertView.findViewById(R.id.btn_main_device_setting);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final, so the click listener below captures this row's contact.
			final Contact contact = contacts.get(position);
			holder.txName.setText(contact.contactName);
			holder.txId.setText(contact.contactId);
			// Set on every bind, so a recycled row opens the device it now shows.
			holder.btnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toControl(contact);
				}
			});
			// The same view object may later be rebound to another position.
			return convertView;
		}

		class ViewHolder {
			public TextView txName;
			public TextView txId;
			public Button btnSetting;
		}
	}
}
