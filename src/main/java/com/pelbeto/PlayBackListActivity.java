/*
 * Requests the recording list when the screen opens and fills the list from the broadcast that
 * answers it. onCreate registers br before sending getRecordFiles. br replaces the shared files
 * list and refreshes FileAdapter, which shows each name next to the time getFileTime derives from
 * it. A second broadcast carries the status of the request. For 9999 the screen shows the password
 * error and closes; for 9998 it sends the same request again. onDestroy unregisters br only if
 * isRegFilter says it was registered.
 */
package com.pelbeto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbeto.activity.BaseActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.p2p.core.P2PHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The files a device recorded on its SD card, newest first, with the time each recording started.
 * Opened from PlayBackLocalDeviceActivity with extra contact.
 */
public class PlayBackListActivity extends BaseActivity {
	private Context mContext;
	private Contact contact;
	/**
	 * Set once br is registered, so onDestroy unregisters only a receiver that was registered.
	 */
	boolean isRegFilter = false;

	private TextView txTitle, txEmpty;
	private ListView lvFiles;
	private ProgressBar pbFiles;
	/**
	 * Read by FileAdapter on every bind. Each answer clears and refills it, so files from one
	 * answer never carry over into the next.
	 */
	private List<String> files = new ArrayList<String>();
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui1_activity_playback_list);
		mContext = this;
		// The contact extra must be present: initUI and the request both dereference it.
		contact = (Contact) getIntent().getSerializableExtra("contact");
		initUI();
		regFilter();
		// Sent after regFilter, so even an answer that arrives at once reaches br.
		P2PHandler.getInstance().getRecordFiles(contact.contactId, contact.contactPassword);
	}

	private void initUI() {
		txTitle = (TextView) findViewById(R.id.tx_playback_list_title);
		txEmpty = (TextView) findViewById(R.id.tx_playback_files_empty);
		lvFiles = (ListView) findViewById(R.id.lv_playback_files);
		pbFiles = (ProgressBar) findViewById(R.id.pb_playback_files);
		txTitle.setText(getString(R.string.ui1_playback_title, contact.contactId));
		adapter = new FileAdapter();
		lvFiles.setAdapter(adapter);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.RET_GET_PLAYBACK_FILES");
		filter.addAction("com.nvas.ACK_RET_GET_PLAYBACK_FILES");
		// Only senders holding MyApp.BROADCAST_PERMISSION can reach br.
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.nvas.RET_GET_PLAYBACK_FILES")) {
				// An answer without a contactId is treated as this device's answer.
				String id = intent.getStringExtra("contactId");
				// An answer for another device is not this list.
				if (id != null && !id.equals(contact.contactId)) {
					return;
				}
				String[] names = intent.getStringArrayExtra("files");
				// The list is cleared even when names is null, so an answer with no files empties
				// it.
				files.clear();
				if (names != null) {
					files.addAll(Arrays.asList(names));
				}
				// Names start with yyyy-MM-dd_HH-mm-ss, so the reverse order of the names is the
				// newest first.
				Collections.sort(files, Collections.reverseOrder());
				// Hidden on any answer, including an empty one.
				pbFiles.setVisibility(View.GONE);
				// The empty text shows only once the device has answered.
				lvFiles.setEmptyView(txEmpty);
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.nvas.ACK_RET_GET_PLAYBACK_FILES")) {
				// A missing result reads as -1 and, like any code other than 9999 and 9998, is
				// ignored.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					T.showShort(mContext, R.string.password_error);
					finish();
				} else if (result == 9998) {
					Log.e("my", "net error resend:get playback files");
					// The same id and password are sent again each time 9998 arrives.
					P2PHandler.getInstance().getRecordFiles(contact.contactId, contact.contactPassword);
				}
			}
		}
	};

	/**
	 * "2016-05-04_13-22-10.av" gives "2016-05-04 13:22:10"; a name in another form gives "".
	 */
	static String getFileTime(String name) {
		// Locale.US keeps the digits ASCII whatever the device's language. Both formatters are
		// made anew on each call rather than shared.
		SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		SimpleDateFormat showFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			// parse reads only as far as the pattern needs, so a suffix such as ".av" after the
			// seconds is ignored. A name that does not start in this form throws and falls through
			// to "".
			return showFormat.format(nameFormat.parse(name));
		} catch (ParseException e) {
			return "";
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
		return 0x53;
	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when the list has none to recycle; a recycled row brings its
			// ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.new_ui1_item_playback_file, parent, false);
				holder.txName = (TextView) convertView.findViewById(R.id.tx_playback_file_name);
				holder.txTime = (TextView) convertView.findViewById(R.id.tx_playback_file_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = files.get(position);
			holder.txName.setText(name);
			// A name not in the timestamp form shows an empty time instead of failing the row.
			holder.txTime.setText(getFileTime(name));
			return convertView;
		}

		class ViewHolder {
			public TextView txName;
			public TextView txTime;
		}
	}
}
