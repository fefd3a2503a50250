/*
 * Shows the settings menu for one device contact and turns each tap into a broadcast, an activity
 * start or a device request. The contact comes from the saved state or the arguments in onCreate.
 * initComponent binds the rows and hides some of them by contact type. The receiver is registered
 * in onResume and removed in onPause, and it handles the device replies. The device info button
 * and one branch of the security row share a loading dialog in the dialog field, which the
 * receiver dismisses when the matching reply arrives.
 */
package com.pelbeto.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.activity.DeviceUpdateActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.T;
import com.pelbeto.widget.HeaderView;
import com.pelbeto.widget.NormalDialog;
import com.p2p.core.P2PHandler;

import java.lang.reflect.Field;

public class MainControlFrag extends BaseFragment implements View.OnClickListener{
    RelativeLayout sd_card_control;
    RelativeLayout alarm_control;
    RelativeLayout video_control;
    RelativeLayout time_contrl;
    RelativeLayout net_control;
    RelativeLayout record_control;
    RelativeLayout security_control;
    RelativeLayout defenceArea_control;
    RelativeLayout remote_control;
    RelativeLayout remote_set;
    RelativeLayout light_set;
    RelativeLayout chekc_device_update;  //设备升级

    HeaderView header_img;

    Button viewDeviceVersionBtn;
    private TextView contactName;
    /**
     * Set when the user cancels the device info loading dialog, so a late RET_GET_DEVICE_INFO
     * reply shows no info dialog; cleared again before each new request.
     */
    boolean isCancelCheck = false;
    /**
     * True from regFilter until the unregister in onPause, so onPause never unregisters a receiver
     * that is not registered.
     */
    boolean isRegFilter = false;
    private Contact mContact;
    private Context mContext;
    /**
     * Loading dialog shared by the device info request and the security request; the receiver may
     * dismiss it and set it to null, so each use checks it first.
     */
    private NormalDialog dialog;

    /**
     * Results of the last visitor password reply, passed on to the security panel; visitorpwd
     * holds the number as text or an empty string.
     */
    private boolean isSeeVisitorPwd = false;
    String visitorpwd = "0";
    /**
     * Dispatches on the action of each broadcast that regFilter subscribes to.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean isEnforce = intent.getBooleanExtra("isEnforce", false);
            // A refreshed contact replaces mContact and the shown name, but only when the extra is
            // present.
            if (intent.getAction().equals("com.nvas.refresh.contants")) {
                Contact c = (Contact) intent.getSerializableExtra("contact");
                if (c != null) {
                    mContact = c;
                    contactName.setText(mContact.contactName);
                }
            }else if (intent.getAction().equals("com.nvas.ACK_RET_GET_DEVICE_INFO")) {
                // A missing result reads as -1, matches neither branch, and is ignored.
                int result = intent.getIntExtra("result", -1);
                // 9999 ends the request: the loading dialog is closed and a password error toast
                // is shown.
                if (result == 9999) {
                    if (null != dialog){
                        dialog.dismiss();
                        dialog = null;
                    }
                    T.showShort(mContext, R.string.password_error);
                }else if(result == 9998)
                {
                    Log.e("my", "net error resend:get device info");
                    // 9998 sends the same version request again with the current contact and
                    // leaves the loading dialog open, so each further 9998 reply sends it once
                    // more.
                    P2PHandler.getInstance().getDeviceVersion(mContact.contactId, mContact.contactPassword);
                }
            }else if (intent.getAction().equals("com.nvas.RET_GET_DEVICE_INFO")) {
                int result =  intent.getIntExtra("result", -1);
                String curversion = intent.getStringExtra("cur_version");
                // Version parts arrive as ints and are turned into text, with 0 when absent; for
                // example, 3 becomes "3".
                String uboot = intent.getIntExtra("iUbootVersion", 0) +"";
                String kernel = intent.getIntExtra("iKernelVersion", 0) + "";
                String rootfs = intent.getIntExtra("iRootfsVersion", 0) +"";
                // The loading dialog is closed whether or not the check was cancelled.
                if (null != dialog){
                    dialog.dismiss();
                    dialog = null;
                }
                // A reply that arrives after the user cancelled the loading dialog is dropped
                // here.
                if (!isCancelCheck)
                {
                    NormalDialog deviceInfo = new NormalDialog(mContext);
                    deviceInfo.showDeviceInfoDialog(curversion, uboot, kernel, rootfs);
                }
            }
            else if (intent.getAction().equals("com.nvas.RET_GET_VISTOR_PASSWORD"))
            {
                // The reply is acted on only while a loading dialog is on screen, so a reply with
                // nothing pending is ignored.
                int visitorpwd = intent.getIntExtra("visitorpwd", -1);
                if (null != dialog && dialog.isShowing()){
                    dialog.dismiss();
                    // A missing extra (-1) marks the password as not visible; any other value,
                    // including 0, marks it as visible.
                    if(visitorpwd == -1)
                    {
                        isSeeVisitorPwd = false;
                    }else
                    {
                        isSeeVisitorPwd = true;
                    }
                    // Zero or below becomes an empty string, so -1 and 0 both give "" while 1234
                    // gives "1234".
                    if (visitorpwd <= 0)
                    {
                        MainControlFrag.this.visitorpwd = "";
                    }else
                    {
                        MainControlFrag.this.visitorpwd = String.valueOf(visitorpwd);
                    }
                    // Opens the security panel with the values just stored.
                    ToSecurityControlFrg(MainControlFrag.this.visitorpwd, isSeeVisitorPwd);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reads the contact from the key that onSaveInstanceState writes; a
        // first start needs the contact in the arguments.
        if (savedInstanceState != null) {
            mContact = (Contact) savedInstanceState.getSerializable("contact");
        } else {
            mContact = (Contact) getArguments().getSerializable("contact");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mContext is the host activity and is first set here; the receiver and the click handlers
        // rely on it.
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_control_main, container, false);
        initComponent(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens only while the fragment is resumed, matching the unregister in
        // onPause.
        regFilter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isRegFilter) {
            isRegFilter = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        // Saves the current contact, including any refresh from a broadcast, so that onCreate can
        // restore it after recreation.
        outState.putSerializable("contact", mContact);
        super.onSaveInstanceState(outState);
    }

    public void initComponent(View view) {
        time_contrl = (RelativeLayout) view.findViewById(R.id.time_control);
        remote_control = (RelativeLayout) view.findViewById(R.id.remote_control);
        alarm_control = (RelativeLayout) view.findViewById(R.id.alarm_control);
        video_control = (RelativeLayout) view.findViewById(R.id.video_control);
        record_control = (RelativeLayout) view.findViewById(R.id.record_control);
        security_control = (RelativeLayout) view.findViewById(R.id.security_control);
        net_control = (RelativeLayout) view.findViewById(R.id.net_control);
        defenceArea_control = (RelativeLayout) view.findViewById(R.id.defenceArea_control);
        chekc_device_update = (RelativeLayout) view.findViewById(R.id.check_device_update);
        sd_card_control = (RelativeLayout) view.findViewById(R.id.sd_card_control);
        remote_set = (RelativeLayout) view.findViewById(R.id.remote_set);
        light_set = (RelativeLayout) view.findViewById(R.id.light_set);

        defenceArea_control.setOnClickListener(this);
        net_control.setOnClickListener(this);
        security_control.setOnClickListener(this);
        record_control.setOnClickListener(this);
        video_control.setOnClickListener(this);
        time_contrl.setOnClickListener(this);
        remote_control.setOnClickListener(this);
        alarm_control.setOnClickListener(this);
        chekc_device_update.setOnClickListener(this);
        sd_card_control.setOnClickListener(this);
        remote_set.setOnClickListener(this);
        light_set.setOnClickListener(this);
        // Contact type 3 hides the whole control frame, type 2 hides only the update row, and any
        // other type shows the update row.
        if (mContact != null && mContact.contactType == 3){
        	view.findViewById(R.id.control_main_frame).setVisibility(View.GONE);
        }else if (mContact != null && mContact.contactType == 2){
            chekc_device_update.setVisibility(View.GONE);
        }else{
            chekc_device_update.setVisibility(View.VISIBLE);
        }
        viewDeviceVersionBtn = (Button) view.findViewById(R.id.viewDeviceVersionBtn);
    	contactName = (TextView) view.findViewById(R.id.contactName);
    	header_img = (HeaderView) view.findViewById(R.id.header_img);
    	// From here on the contact is read without a null check, so initComponent needs mContact
    	// to be set.
    	header_img.updateImage(mContact.contactId, false);
        viewDeviceVersionBtn.setOnClickListener(this);
        contactName.setText(mContact.contactName);
        // Type 2 also hides the version button.
        if(mContact.contactType == 2)
        {
        	viewDeviceVersionBtn.setVisibility(View.GONE);
        }else
        {
        	viewDeviceVersionBtn.setVisibility(View.VISIBLE);
        }

    }

    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.refresh.contants");
        filter.addAction("com.nvas.ACK_RET_GET_DEVICE_INFO");
        filter.addAction("com.nvas.RET_GET_DEVICE_INFO");
        filter.addAction("com.nvas.RET_GET_VISTOR_PASSWORD");
        // Registering with MyApp.BROADCAST_PERMISSION delivers only broadcasts from senders that
        // hold that permission.
        mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);
        isRegFilter = true;
    }

    private void ToSecurityControlFrg(String visitorpwd, boolean isSeeVisitorPwd) {
        Intent go_security_control = new Intent();
        go_security_control.setAction("com.nvas.REPLACE_SECURITY_CONTROL");
        go_security_control.putExtra("isEnforce", true);
        go_security_control.putExtra("visitorpwd", visitorpwd);
        go_security_control.putExtra("isSeeVisitorPwd", isSeeVisitorPwd);
        // Restricting the intent to this app's package keeps the broadcast inside the app.
        go_security_control.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(go_security_control);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewDeviceVersionBtn:
                // A tap while the loading dialog is still up is ignored, so only one version
                // request runs at a time.
                if (dialog != null && dialog.isShowing())
                {
                    Log.e("my", "isShowing");
                    return;
                }

                dialog = new NormalDialog(mContext);
                // Cancelling the dialog only sets the flag. The request still completes, and the
                // receiver then drops its result.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        isCancelCheck = true;
                    }
                });
                dialog.setTitle(mContext.getResources().getString(R.string.device_info));
                dialog.showLoadingDialog();
                dialog.setCanceledOnTouchOutside(false);
                // Reset before the request, so a cancel from an earlier check does not hide this
                // result.
                isCancelCheck = false;
                P2PHandler.getInstance().getDeviceVersion(mContact.contactId, mContact.contactPassword);
                break;
            case R.id.time_control:
                Intent go_time_control = new Intent();
                go_time_control.setAction("com.nvas.REPLACE_SETTING_TIME");
                go_time_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_time_control);
                break;
            case R.id.video_control:
                Intent go_video_control = new Intent();
                go_video_control.setAction("com.nvas.REPLACE_VIDEO_CONTROL");
                go_video_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_video_control);
                break;
            case R.id.security_control:

                // Contacts of any type but 7 whose numeric id is 256 (0x100) or more open the
                // security panel at once with no visitor password; the others first fetch device
                // settings behind a loading dialog. For example, id "300" of type 1 goes straight
                // to the panel, while id "200" waits. parseInt throws on an id that is not a
                // decimal number.
                if (mContact.contactType != 7 && Integer.parseInt(mContact.contactId) >= 0x100)
                {
                    //新安防界面
                    ToSecurityControlFrg("", false);
                }else
                {
                    P2PHandler.getInstance().getNpcSettings(mContact.contactId, mContact.contactPassword);
                    // Replaces any earlier dialog reference; the receiver's visitor password
                    // branch closes this dialog and then opens the security panel.
                    dialog = new NormalDialog(mContext);
                    dialog.setStyle(NormalDialog.STYLE_LOADING);
                    dialog.showDialog();
                }

                break;
            case R.id.net_control:
                Intent go_net_control = new Intent();
                go_net_control.setAction("com.nvas.REPLACE_NET_CONTROL");
                go_net_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_net_control);
                break;
            case R.id.alarm_control:
                Intent go_alarm_control = new Intent();
                go_alarm_control.setAction("com.nvas.REPLACE_ALARM_CONTROL");
                go_alarm_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_alarm_control);
                break;
            case R.id.record_control:
                Intent go_record_control = new Intent();
                go_record_control.setAction("com.nvas.REPLACE_RECORD_CONTROL");
                go_record_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_record_control);
                break;
            case R.id.defenceArea_control:
                Intent go_da_control = new Intent();
                go_da_control.setAction("com.nvas.REPLACE_DEFENCE_AREA_CONTROL");
                go_da_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_da_control);
                break;
            case R.id.sd_card_control:
                Intent go_sd_card_control = new Intent();
                go_sd_card_control.setAction("com.nvas.REPLACE_SD_CARD_CONTROL");
                go_sd_card_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_sd_card_control);
                break;
            case R.id.remote_set:
                Intent remote_set = new Intent();
                remote_set.setAction("com.nvas.REPLACE_REMOTE_CONTROL2");
                remote_set.putExtra("isEnforce",true);
                mContext.sendBroadcast(remote_set);
                break;
            case R.id.light_set:
                Intent light_set = new Intent();
                light_set.setAction("com.nvas.REPLACR_LIGNTTING_CONTROL");
                light_set.putExtra("isEnforce",true);
                mContext.sendBroadcast(light_set);
                break;
            case R.id.remote_control:
                Intent go_remote_control = new Intent();
                go_remote_control.setAction("com.nvas.REPLACE_REMOTE_CONTROL");
                go_remote_control.putExtra("isEnforce", true);
                mContext.sendBroadcast(go_remote_control);
                break;
            case R.id.check_device_update:  //设备升级
                // The update screen gets the whole contact as an extra, not through a broadcast.
                Intent check_update = new Intent(mContext,DeviceUpdateActivity.class);
                check_update.putExtra("contact",mContact);
                mContext.startActivity(check_update);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detaching, sets the support Fragment's private child fragment manager field to
            // null by reflection; an IllegalAccessException is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // support-v4 r7 keeps no child fragment manager: nothing to reset
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
