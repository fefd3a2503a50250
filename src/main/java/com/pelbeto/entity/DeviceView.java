/*
 * A LinearLayout that inflates one radar device entry and, for a discovered device, shows its id
 * above one of two icons chosen by device type. The six-argument constructor stores the device's
 * address, id, name, flag and type and takes ipFlag from the host address. A tap on the name calls
 * addContact, which builds a Contact and starts AddContactNextActivity for a result through the
 * ShakeActivity that created the view. The shorter constructors only inflate the layout and
 * optionally set a title.
 */
package com.pelbeto.entity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.activity.AddContactNextActivity;
import com.pelbeto.activity.ShakeActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.global.NpcCommon;

import java.net.InetAddress;

public class DeviceView extends LinearLayout {

	private TextView tv_devicename;

	boolean isCreatePassword = false;

	ShakeActivity activity;

	Drawable img_NPC, img_IPC;

	//device address
	private InetAddress address;
	//device id
	private String deviceid;
	//device name
	private String name;
	//1:not created password    2:crated password
	private int flag;
	//device type : npc ipc
	private int type;
	String ipFlag;

	public DeviceView(Context context) {
		super(context);
		initViews(context);
	}

	public DeviceView(Context context, int icon, int title) {
		super(context);
		initViews(context);
		tv_devicename.setText(title);
	}

	public DeviceView(final Context context,final String id,final InetAddress address,String name,int flag,final int type) {
		super(context);
		// The context must be a ShakeActivity here, because addContact later starts the next
		// screen through this reference.
		activity = (ShakeActivity) context;
		initViews(context);
		Resources res =getResources();
		img_NPC = res.getDrawable(R.mipmap.radar_serch1);
		img_IPC = res.getDrawable(R.mipmap.radar_serch2);
		// Both icons are bounded to a square of the device_view_h dimension, since
		// setCompoundDrawables draws a drawable at the bounds already set on it.
		img_NPC.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.device_view_h),
				(int)context.getResources().getDimension(R.dimen.device_view_h));
		img_IPC.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.device_view_h),
				(int)context.getResources().getDimension(R.dimen.device_view_h));
		
		// Type 2 gets the radar_serch1 icon and every other type gets radar_serch2.
		if (type == 2)
			tv_devicename.setCompoundDrawables(null, img_NPC, null, null);
		else
			tv_devicename.setCompoundDrawables(null, img_IPC, null, null);
		
		// Only flag 1 sets isCreatePassword, which addContact sends on as the isCreatePassword
		// extra.
		if ( flag == 1)  {
			isCreatePassword = true;
		} else {
			isCreatePassword = false;
		}
		tv_devicename.setText(id);
		Log.d("DeviceView",""+tv_devicename.getText());
		this.deviceid = id;
		this.address = address;
		this.name = name;
		this.flag = flag;
		this.type = type;
		String hostAddress = address.getHostAddress();
		// last segment of the host address
		this.ipFlag = hostAddress.substring(hostAddress.lastIndexOf(".") + 1, hostAddress.length());
		
		tv_devicename.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// deviceid and isCreatePassword are read from the fields at click time, while
				// address and type are the captured constructor parameters, so setAddress and
				// setType do not change what is sent.
				addContact(context,address,deviceid,type,isCreatePassword,ipFlag);
			}
		});
	}

	/**
	 * Every constructor calls this first: the radar_device layout is inflated with this view as
	 * its root, so its children join this LinearLayout, and then the name TextView is looked up.
	 */
	private void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.radar_device, this);
		tv_devicename = (TextView) findViewById(R.id.tv_device_name);
	}

	/**
	 * Builds a Contact with a message count of zero, owned by NpcCommon.mThreeNum, and starts
	 * AddContactNextActivity with the ShakeActivity.isAdd request code, passing the password flag,
	 * the contact, ipFlag and the full host address as extras.
	 */
	public void addContact(Context context, InetAddress address, String threeNum,
			int deviceType, boolean isCreatePassword, String ipFlag) {
		Contact saveContact = new Contact();
		saveContact.contactId = threeNum;
		saveContact.contactType = deviceType;
		saveContact.messageCount = 0;
		saveContact.activeUser = NpcCommon.mThreeNum;

		String ip = address.getHostAddress();

		Intent modify = new Intent();
		modify.setClass(context, AddContactNextActivity.class);
		modify.putExtra("isCreatePassword", isCreatePassword); // true:创建密码
		modify.putExtra("contact", saveContact);
		modify.putExtra("ipFlag", ipFlag);
		modify.putExtra("ip", ip);
		activity.startActivityForResult(modify, ShakeActivity.isAdd);
	}

	public void setTitle(int resid) {
		tv_devicename.setText(resid);
	}

	public void setTitle(String title) {
		tv_devicename.setText(title);
	}

	public TextView getTv_devicename() {
		return tv_devicename;
	}

	/**
	 * Replaces only the stored reference; the inflated TextView stays in the layout and keeps its
	 * click listener.
	 */
	public void setTv_devicename(TextView tv_devicename) {
		this.tv_devicename = tv_devicename;
	}

	public InetAddress getAddress() {
		return address;
	}

	public void setAddress(InetAddress address) {
		this.address = address;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

}
