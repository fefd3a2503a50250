/*
 * Runs a form bound to one Contact handed in by the previous screen. onCreate reads the extras,
 * then initComponent shows the id and wires the two buttons, and regFilter listens for the
 * device's answer to a password set. save validates the id, name and password. Without
 * isCreatePassword it saves at once through saveContact. With isCreatePassword it sends
 * setInitPassword, shows a loading dialog and waits for mReceiver, which calls saveContact only on
 * success. isSettingPassword ties each answer to a request sent from this screen.
 */
package com.pelbeto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.core.P2PHandler;
import com.pelbeto.R;
import com.pelbeto.data.Contact;
import com.pelbeto.global.FList;
import com.pelbeto.global.MyApp;
import com.pelbeto.listener.ManuallyFragment;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.MyPassLinearLayout;
import com.pelbeto.widget.NormalDialog;

/**
 * Second step of the radar add: names a device found on the LAN and gives its password (with
 * isCreatePassword the password is first set on the device), saves it and answers ShakeActivity's
 * request with the device id.
 */
public class AddContactNextActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView ivBack;
    private TextView txContactId;
    private EditText contactName, contactPwd;
    private MyPassLinearLayout llPass;
    private Button btnSave;

    // 设备对象（由雷达页传入）
    private Contact mContact;
    // true: the device has no password yet, the one typed is set on it first
    private boolean isCreatePassword;
    /**
     * ipFlag and ip are read from the intent and, in this class, only logged.
     */
    private String ipFlag;
    private String ip;

    boolean isRegFilter = false;
    // true from the request to set the password until the device answers
    boolean isSettingPassword = false;
    /**
     * Created on the first password request and reused if the user tries again after a failure.
     */
    private NormalDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ui2_add_contact_next);
        mContext = this;
        Intent intent = getIntent();
        // When the extra is absent, the device is taken to have a password already, and the typed
        // one is only stored.
        isCreatePassword = intent.getBooleanExtra("isCreatePassword", false);
        // The contact extra must be present: the log line and every later step dereference it.
        mContact = (Contact) intent.getSerializableExtra("contact");
        ipFlag = intent.getStringExtra("ipFlag");
        ip = intent.getStringExtra("ip");
        Log.i("AddContactNext", "contact:" + mContact.contactId + " ip:" + ip + " ipFlag:" + ipFlag);
        initComponent();
        regFilter();
    }

    public void initComponent() {
        ivBack = (ImageView) findViewById(R.id.iv_add_next_back);
        txContactId = (TextView) findViewById(R.id.tx_add_next_id);
        contactName = (EditText) findViewById(R.id.et_add_next_name);
        contactPwd = (EditText) findViewById(R.id.et_add_next_pwd);
        contactPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        llPass = (MyPassLinearLayout) findViewById(R.id.ll_add_next_pass);
        llPass.setEditextListener(contactPwd);
        btnSave = (Button) findViewById(R.id.btn_add_next_save);

        txContactId.setText(mContact.contactId);
        if (isCreatePassword) {
            // Only the hint changes; the same field takes the new password.
            contactPwd.setHint(R.string.ui2_hint_create_password);
        }
        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    public void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nvas.RET_SET_INIT_PASSWORD");
        // Only senders holding MyApp.BROADCAST_PERMISSION reach mReceiver.
        mContext.registerReceiver(mReceiver, filter, MyApp.BROADCAST_PERMISSION, null);
        isRegFilter = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_next_back:
                finish();
                break;
            case R.id.btn_add_next_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * The checks of the manual form (ManuallyFragment), with its messages.
     */
    private void save() {
        // The id comes from the device found on the LAN, not from typing, yet it passes the same
        // checks as a typed one. Examples: "0123" stops at the zero check, "1234567890" (ten
        // characters) stops at the length check, and "12a" stops at the digit check.
        String input_id = mContact.contactId;
        if (input_id == null || input_id.trim().equals("")) {
            T.showShort(mContext, R.string.input_contact_id);
            return;
        } else if (input_id.charAt(0) == '0') {
            T.showShort(mContext, R.string.robot_id_not_first_with_zero);
            return;
        } else if (input_id.length() > 9) {
            T.showShort(mContext, R.string.contact_id_too_long);
            return;
        } else if (!Utils.isNumeric(input_id)) {
            T.showShort(mContext, R.string.contact_id_must_digit);
            return;
        }
        // A device already in the list stops the save, so the same id is never inserted twice.
        Contact existingContact = FList.getInstance().isContact(input_id);
        if (existingContact != null) {
            T.showShort(mContext, R.string.contact_already_exist);
            return;
        }

        String input_name = contactName.getText().toString();
        String input_pwd = contactPwd.getText().toString();
        // A name made only of spaces counts as empty.
        if (input_name.trim().equals("")) {
            T.showShort(mContext, R.string.input_contact_name);
            return;
        }
        if (isCreatePassword && input_pwd.trim().equals("")) {
            // A device without password needs one to be set.
            T.showShort(mContext, R.string.ui2_input_password);
            return;
        }
        // Without isCreatePassword an empty password is allowed and skips these checks. The length
        // check counts the untrimmed text, so " 12" counts as three characters.
        if (!input_pwd.trim().equals("")) {
            if (input_pwd.length() > 9) {
                T.showShort(mContext, R.string.contact_pwd_too_long);
                return;
            } else if (input_pwd.charAt(0) == '0') {
                T.showShort(mContext, R.string.contact_pwd_must_digit);
                return;
            }
        }
        // Both password fields get the typed text before any request, so saveContact stores it
        // even when it runs later from mReceiver.
        mContact.contactName = input_name;
        mContact.userPassword = input_pwd;
        mContact.contactPassword = input_pwd;
        if (isCreatePassword) {
            // The device answers with com.nvas.RET_SET_INIT_PASSWORD; the contact is saved then.
            isSettingPassword = true;
            P2PHandler.getInstance().setInitPassword(mContact.contactId, input_pwd);
            if (loading == null) {
                loading = new NormalDialog(mContext);
            }
            loading.setTitle(R.string.ui2_setting_password);
            loading.showLoadingDialog();
            // A touch outside the dialog does not dismiss it; the device's answer in mReceiver
            // does.
            loading.setCanceledOnTouchOutside(false);
        } else {
            saveContact();
        }
    }

    /**
     * Saves the device for the active user, tells the app, and answers ShakeActivity.
     */
    void saveContact() {
        // Insert happens only after every check in save has passed, and only once the device has
        // accepted the password when one was being set.
        FList.getInstance().insert(mContact);
        ManuallyFragment.sendSuccessBroadcast(mContext, mContact);
        Intent result = new Intent();
        result.putExtra("RESULT_DEVICE_ID", mContact.contactId);
        // setResult must run before finish, or the caller does not receive the id.
        setResult(ShakeActivity.result_Yes, result);
        finish();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nvas.RET_SET_INIT_PASSWORD")) {
                String contactId = intent.getStringExtra("contactId");
                // An answer for another device is ignored; an answer without a contactId is
                // accepted.
                if (contactId != null && !contactId.equals(mContact.contactId)) {
                    return;
                }
                // Only an answer to a request of this screen counts.
                if (!isSettingPassword) {
                    return;
                }
                // Cleared before the result is handled, so a repeated answer is ignored.
                isSettingPassword = false;
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                int result = intent.getIntExtra("result", -1);
                // Only 0 counts as success. Any other code, including -1 for a missing result,
                // leaves the form open so the user can try again.
                if (result == 0) {
                    saveContact();
                } else {
                    T.showShort(mContext, R.string.set_failed);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so a receiver that was never registered is not unregistered.
        if (isRegFilter) {
            mContext.unregisterReceiver(mReceiver);
            isRegFilter = false;
        }
    }

    @Override
    public int getActivityInfo_2() {
        return 42;
    }
}
