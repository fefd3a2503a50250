package com.pelbeto.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.fragment.LightingControlFrag;
import com.pelbeto.fragment.MainControlFrag;
import com.pelbeto.fragment.RemoteControlFrag2;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;

/**
 * A device's settings. Hosts MainControlFrag and swaps in the lighting and remote switch pages on
 * the pages' com.nvas.REPLACE_* broadcasts; the menu entries that are screens of their own
 * (defence areas, remote control list, alarm center) are opened as activities.
 */
public class MainControlActivity extends BaseActivity {
	/**
	 * currentPage holds one of these, and it is saved across recreation.
	 */
	private static final int PAGE_MAIN = 0;
	private static final int PAGE_REMOTE_CONTROL2 = 1;
	private static final int PAGE_LIGHTING_CONTROL = 2;

	private Context mContext;
	private Contact contact;
	private int currentPage = PAGE_MAIN;
	boolean isRegFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ui1_activity_main_control);
		mContext = this;
		contact = (Contact) getIntent().getSerializableExtra("contact");
		// The menu is added only on first creation. On recreation, adding it again would replace
		// the page the fragment manager restored.
		if (savedInstanceState == null) {
			replaceFragment(new MainControlFrag(), PAGE_MAIN);
		} else {
			// The fragment manager restores the page that was shown.
			currentPage = savedInstanceState.getInt("currentPage", PAGE_MAIN);
		}
		regFilter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
	}

	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nvas.REPLACE_REMOTE_CONTROL2");
		// The action strings must match the senders' exactly, spelling included.
		filter.addAction("com.nvas.REPLACR_LIGNTTING_CONTROL");
		filter.addAction("com.nvas.CONTROL_BACK");
		filter.addAction("com.nvas.REPLACE_DEFENCE_AREA_CONTROL");
		filter.addAction("com.nvas.REPLACE_REMOTE_CONTROL");
		filter.addAction("com.nvas.REPLACE_ALARM_CONTROL");
		filter.addAction("com.nvas.CONTROL_SETTING_PWD_ERROR");
		mContext.registerReceiver(br, filter, MyApp.BROADCAST_PERMISSION, null);
		isRegFilter = true;
	}

	BroadcastReceiver br = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.nvas.REPLACE_REMOTE_CONTROL2")) {
				replaceFragment(new RemoteControlFrag2(), PAGE_REMOTE_CONTROL2);
			} else if (action.equals("com.nvas.REPLACR_LIGNTTING_CONTROL")) {
				replaceFragment(new LightingControlFrag(), PAGE_LIGHTING_CONTROL);
			} else if (action.equals("com.nvas.CONTROL_BACK")) {
				// The pages send this when they are destroyed, which also happens when they are
				// replaced by the menu: only a page other than the menu goes back.
				if (currentPage != PAGE_MAIN) {
					replaceFragment(new MainControlFrag(), PAGE_MAIN);
				}
			} else if (action.equals("com.nvas.REPLACE_DEFENCE_AREA_CONTROL")) {
				showDefenceAreaGroups();
			} else if (action.equals("com.nvas.REPLACE_REMOTE_CONTROL")) {
				// Group 0 is the remote-control list.
				toDefenceArea(0);
			} else if (action.equals("com.nvas.REPLACE_ALARM_CONTROL")) {
				Intent alarm = new Intent(mContext, AlarmCenterParameters.class);
				alarm.putExtra("contactId", contact.contactId);
				alarm.putExtra("password", contact.contactPassword);
				startActivity(alarm);
			} else if (action.equals("com.nvas.CONTROL_SETTING_PWD_ERROR")) {
				T.showShort(mContext, R.string.password_error);
				finish();
			}
		}
	};

	/**
	 * Shows a page with the contact as its argument.
	 */
	private void replaceFragment(Fragment fragment, int page) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("contact", contact);
		fragment.setArguments(bundle);
		// currentPage is set before the commit, so a CONTROL_BACK sent when the old page is
		// destroyed sees the new page. Going to the menu therefore does not trigger another
		// replace.
		currentPage = page;
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_control, fragment).commit();
	}

	/**
	 * The eight defence area groups by their names in the current language; the one chosen opens
	 * in DefenceAreaInnerActivity.
	 */
	private void showDefenceAreaGroups() {
		// Groups 1 to 8 are listed. Dialog item which maps to group which + 1, so the third item
		// opens group 3, and group 0 stays the remote-control list.
		String[] names = new String[8];
		for (int i = 0; i < 8; i++) {
			names[i] = DataManager.findDefenceAreaNameByGroup(mContext, i + 1, contact.contactId).defenceAreaName;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.ui1_control_defence_area)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toDefenceArea(which + 1);
					}
				})
				.show();
	}

	private void toDefenceArea(int group) {
		Intent defenceArea = new Intent(mContext, DefenceAreaInnerActivity.class);
		defenceArea.putExtra("group", group);
		defenceArea.putExtra("deviceID", contact.contactId);
		defenceArea.putExtra("contact", contact);
		startActivity(defenceArea);
	}

	@Override
	public void onBackPressed() {
		// Back from a switch page returns to the menu. Only Back from the menu closes the screen.
		if (currentPage != PAGE_MAIN) {
			replaceFragment(new MainControlFrag(), PAGE_MAIN);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the pages are destroyed, so their CONTROL_BACK does not reach a
		// closing host.
		if (isRegFilter) {
			mContext.unregisterReceiver(br);
			isRegFilter = false;
		}
		super.onDestroy();
	}

	@Override
	public int getActivityInfo_2() {
		return 0x50;
	}
}
