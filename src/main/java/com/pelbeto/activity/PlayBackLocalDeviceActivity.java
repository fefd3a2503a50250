/*
 * Lists the devices stored for the user in NpcCommon.mThreeNum and lets a tap open
 * PlayBackListActivity for that device. initData loads the contacts from DataManager and attaches
 * the inner adapter. Each row gets a click listener that first asks checkPlayBack whether the
 * device type allows playback; a refused tap shows a message for 3000 ms instead.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.PlayBackListActivity;
import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.T;

import java.util.List;

public class PlayBackLocalDeviceActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private ListView localDevices;
	private List<Contact> localContact;
	private Context mContext;
	private TextView txEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_localdevice);
		mContext=PlayBackLocalDeviceActivity.this;
		initUI();
		initData();
	}
	private void initUI()
	{
		back=(ImageView) findViewById(R.id.iv_playback_back);
		localDevices=(ListView) findViewById(R.id.lv_playback_device);
		txEmpty=(TextView) findViewById(R.id.tx_empty_playback);
		// With no adapter or an empty list, the ListView shows txEmpty in place of rows. That is
		// what remains on screen when mThreeNum is null and no adapter is set.
		localDevices.setEmptyView(txEmpty);
		back.setOnClickListener(this);
	}
	private void initData()
	{
		Log.i("dxscontactDb", "NpcCommon.mThreeNum-->"+NpcCommon.mThreeNum);
		if (NpcCommon.mThreeNum != null) {
				// getCount reads this list directly, which is why the adapter is created only
				// after the list has been loaded.
				localContact=DataManager.findContactByActiveUser(mContext,NpcCommon.mThreeNum);
				localDevices.setAdapter(new myPlayBackDeviceAdapter());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_playback_back:
			finish();
			break;

		default:
			break;
		}
	}
	class myPlayBackDeviceAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return localContact.size();
		}

		@Override
		public Object getItem(int position) {
			return localContact.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Otherwise the holder stored
			// in the tag avoids another findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_playback_device, null);
				holder.txDeviceID = (TextView) convertView.findViewById(R.id.tx_deviceid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Contact contact = localContact.get(position);
			holder.txDeviceID.setText(String.valueOf((contact.contactId)));
			// The listener is set again on every call because a recycled row may have belonged to
			// another position and would otherwise open that older contact.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkPlayBack(contact))
					{
						Intent playback=new Intent();
						playback.setClass(mContext, PlayBackListActivity.class);
						playback.putExtra("contact", contact);
						mContext.startActivity(playback);
					}
					else
					{
						T.show(mContext, R.string.device_not_playback, 3000);
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			public TextView txDeviceID;

		}
	}
	
	
	
	/**
	 * Decides playback by contactType. A null or empty id is refused, and type 3 is refused. Types
	 * 2 and 7 are allowed. Any other type except 5 is allowed only when the id parses to a number
	 * below 256. For example, type 1 with id "12" is allowed, while id "300" or type 5 is refused.
	 */
	boolean checkPlayBack(Contact contact) {

		if (contact.contactId == null || contact.contactId.equals("")) {
			return false;
		}
		contact.contactId.substring(0, 1);
		if (contact.contactType == 3) {
			return false;
		} else if (contact.contactType == 2) {
			return true;
		} else if (contact.contactType == 7) {
			return true;
		} else if (contact.contactType != 5 && Integer.parseInt(contact.contactId) < 256) {
			return true;
		}
		return false;
	}
	@Override
	public int getActivityInfo_2()
	{
		return 56;
	}
}
