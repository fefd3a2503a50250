/*
 * Collects the Wi-Fi network a device should join and passes it to ShakeActivity. Each onResume
 * calls updateWifiInfo, which reads the current connection and shows its SSID. It also derives an
 * authentication-mode byte from the matching scan result and hides the password field for an open
 * network. The Next button sends the SSID, typed password, mode byte and local IP as intent
 * extras. A receiver can update the shown SSID once regFilter has registered it.
 */
package com.pelbeto.listener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.activity.ShakeActivity;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RadarFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "RadarFragment";
	private Context mContext;
	TextView tv_ssid;
	Button bt_next;
	EditText edit_pwd;
	ImageView seePwd;
	private RelativeLayout rlSeePw;
	private RelativeLayout layout_pwd;
	
	String ssid;
	int mLocalIp;
	boolean isRegFilter = false;
	boolean isPlaintextpassword=false;
	boolean wpaPskFound;
	boolean wpa2PskFound;
	boolean wpaEapFound;
	boolean wpa2EapFound;
	/**
	 * -1 means no scan result matched the current SSID; otherwise it holds one of the AuthMode
	 * constants below, chosen in updateWifiInfo.
	 */
	private byte mAuthMode = -1;
	
	private byte AuthModeAutoSwitch=2;
	
	private byte AuthModeOpen = 0;
	
	private byte AuthModeShared = 1;
	
	private byte AuthModeWPA = 3;
	
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	
	private byte AuthModeWPA1WPA2 = 8;
	
	private byte AuthModeWPA2 = 6;
	
	private byte AuthModeWPA2PSK = 7;
	
	private byte AuthModeWPANone = 5;
	
	private byte AuthModeWPAPSK = 4;
	
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Replaces both the stored ssid and the label, so a later Next press uses the
			// broadcast name.
			if (intent.getAction().equals("com.nvas.CURRENT_WIFI_NAME")) {// 改变wifi
				ssid = intent.getStringExtra("ssid");
				tv_ssid.setText(ssid);
			}else if (intent.getAction().equals("com.nvas.SETTING_WIFI_SUCCESS")) {// 连接wifi
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radar, container, false);
		mContext = getActivity();
		initUI(view);
		return view;
	}
	
	private void initUI(View view) {
		tv_ssid = (TextView) view.findViewById(R.id.tv_ssid_radar);
		edit_pwd = (EditText) view.findViewById(R.id.edit_pwd);
		edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		bt_next = (Button) view.findViewById(R.id.btn_next);
		seePwd = (ImageView) view.findViewById(R.id.btn_see_password); 
		rlSeePw = (RelativeLayout) view.findViewById(R.id.rl_see_password);
		layout_pwd = (RelativeLayout) view.findViewById(R.id.layout_pwd);
		rlSeePw.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
		
	}

	public void regFilter() {
		isRegFilter = true;
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.nvas.CURRENT_WIFI_NAME");// wifi
		myIntentFilter.addAction("com.nvas.SETTING_WIFI_SUCCESS");// wifi
		mContext.registerReceiver(wifiReceiver, myIntentFilter, MyApp.BROADCAST_PERMISSION, null);
	}

	private boolean isWiFiOpen = false;	
	
	
	void updateWifiInfo() {
		// Reset on every call so values from a previous network never carry over. When Wi-Fi is
		// off they stay at false and -1, while mLocalIp keeps its last value.
		isWiFiOpen = false;
		mAuthMode = -1;
		WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wm.isWifiEnabled();
		if (wifiEnabled == false) {
			ssid = "";
		} else {
			// 目前成功连接的信息
			WifiInfo info = wm.getConnectionInfo();
			ssid = info.getSSID();
			mLocalIp = info.getIpAddress();
			List<ScanResult> mWifiList = new ArrayList<ScanResult>();
			// startScan is asynchronous, so getScanResults returns the results of the last
			// completed scan, not of this request.
			wm.startScan();
			List<ScanResult> datas = wm.getScanResults();
			if (ssid != null) {
				// getSSID wraps names in double quotes when they decode as UTF-8, so the first and
				// last characters are dropped: a quoted "Home" becomes Home.
				if (ssid.length() > 0 && ssid.charAt(0) == '\"') {
					ssid = ssid.substring(1, ssid.length() - 1);
				}
				// These values mean there is no usable name, so the prompt is shown instead. ssid
				// itself is kept, and for a secured network Next rejects the empty and "<unknown
				// ssid>" values.
				if (ssid.equals("<unknown ssid>") || ssid.equals("0x") || ssid.length() <= 0) {
					tv_ssid.setText(R.string.please_choose_wireless);
				} else {
					tv_ssid.setText(ssid);
				}
				for (int i = 0; i < datas.size(); i++) {
					ScanResult result = datas.get(i);
					// Several access points may share the SSID. Each match overwrites isWiFiOpen
					// and mAuthMode, so the last one read wins unless the loop breaks first.
					if (result.SSID.equals(ssid)) {
						isWiFiOpen = Utils.isWifiOpen(result);
						Log.e("dxswifi", "result.capabilities---->"+result.capabilities);
						//current.capabilities=[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]--wpa2
						//current.capabilities=[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP][ESS]==wpa1/wpa2
						wpaPskFound = result.capabilities.contains("WPA-PSK");
						wpa2PskFound = result.capabilities.contains("WPA2-PSK");
						wpaEapFound = result.capabilities.contains("WPA-EAP");
						wpa2EapFound = result.capabilities.contains("WPA2-EAP");
						
						//[WEP][ESS]
						if (result.capabilities.contains("WEP")) {
							mAuthMode = AuthModeOpen;
						}
						
						if (!wpaPskFound && !wpa2PskFound && ! wpaEapFound && !wpa2EapFound) {
							mAuthMode = AuthModeOpen;
						}
						// PSK flags take priority over EAP ones.
						// "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP][ESS]" matches both PSK flags and
						// gives mode 9, while "[WPA2-PSK-CCMP][ESS]" gives 7. The final else is
						// reached only without any WPA flag, where the mode is already 0, and its
						// break ends the loop over the remaining results.
						if (wpaPskFound && wpa2PskFound) {
							mAuthMode = AuthModeWPA1PSKWPA2PSK;
						} else if (wpa2PskFound) {
							mAuthMode = AuthModeWPA2PSK;
						} else if (wpaPskFound) {
							mAuthMode = AuthModeWPAPSK;
						}else if (wpaEapFound && wpa2EapFound) {
							mAuthMode = AuthModeWPA1WPA2;
						}else if (wpa2EapFound) {
							mAuthMode = AuthModeWPA2;
						}else if (wpaEapFound) {
							mAuthMode = AuthModeWPA;
						}else {
							// no WPA scheme on this network, stop scanning
							break;
						}
					}
				}
				// Hidden for open networks because Next then sends an empty password without
				// reading the field.
				if(isWiFiOpen){
					layout_pwd.setVisibility(View.GONE);
				}else{
					layout_pwd.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_see_password:
			if(isPlaintextpassword){
				isPlaintextpassword = false;
				seePwd.setImageResource(R.mipmap.pwd_eye_gray);
				edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				isPlaintextpassword = true;
				seePwd.setImageResource(R.mipmap.pwd_eye_blue);
				edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.btn_next:
			Intent intent = new Intent(mContext, ShakeActivity.class);
			// Open networks skip the SSID checks below and always send an empty password.
			if(isWiFiOpen){
				intent.putExtra("wifiPwd", "");
			}else{
				String wifiPwd = edit_pwd.getText().toString();
				if(ssid == null || "".equals(ssid)){
					T.showShort(mContext, R.string.please_choose_wireless); 
					return;
				}else if(ssid.equals("<unknown ssid>")){
					T.showShort(mContext, R.string.please_choose_wireless); 
					return;
				}
				if(wifiPwd == null || wifiPwd.length() <= 0){
					wifiPwd = "";
				} 
				intent.putExtra("wifiPwd", wifiPwd);
			}
			
			Log.e("dxswifi", "ssid-->"+ssid+"---mAuthMode-->"+mAuthMode);
			intent.putExtra("mAuthMode", mAuthMode);
			intent.putExtra("ssidname", ssid);
			intent.putExtra("LocalIp", mLocalIp);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateWifiInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set by regFilter and cleared here, so unregisterReceiver, which throws for a receiver
		// that was never registered, runs only after a registration.
		if (isRegFilter) {
			mContext.unregisterReceiver(wifiReceiver);
			isRegFilter = false;
		}
	}
}
