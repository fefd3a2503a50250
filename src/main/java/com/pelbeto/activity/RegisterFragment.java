/*
 * Checks the account and two password fields in order and stops at the first problem with a toast.
 * It then registers through AccountService, which returns the new user number or null when the
 * account already exists. On success it stores that number as the active account, opens
 * MainActivity and finishes the host activity. A subclass can override initAccountField and
 * getEmptyAccountText together to use a different kind of account field and empty-field message.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.p2p.core.account.AccountService;
import com.pelbeto.R;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.utils.T;

/**
 * Page 0 of AltogetherRegisterActivity: registration by phone number. On success the new account
 * becomes the active one and the home screen opens.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText etAccount, etPwd, etPwdAgain;
    private Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_ui2_register, container, false);
        // mContext is set before initUI, because the click handler's toasts use it.
        mContext = getActivity();
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        etAccount = (EditText) view.findViewById(R.id.et_register_account);
        // The hook runs on the account field only, so an override changes the hint and input type
        // there and leaves the password fields alone.
        initAccountField(etAccount);
        etPwd = (EditText) view.findViewById(R.id.et_register_pwd);
        etPwdAgain = (EditText) view.findViewById(R.id.et_register_pwd_again);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
    }

    /** The account field: a phone number here. */
    protected void initAccountField(EditText et) {
        et.setHint(R.string.ui2_hint_phone);
        et.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /** What an empty account field says. */
    protected int getEmptyAccountText() {
        return R.string.ui2_input_phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
            default:
                break;
        }
    }

    private void register() {
        // Only the account is trimmed; passwords are compared as typed, so "abc " and "abc" count
        // as different and show the mismatch toast.
        String name = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        String pwdAgain = etPwdAgain.getText().toString();
        if (name.equals("")) {
            T.showShort(mContext, getEmptyAccountText());
            return;
        }
        if (pwd.equals("")) {
            T.showShort(mContext, R.string.ui2_input_password);
            return;
        }
        if (pwdAgain.equals("")) {
            T.showShort(mContext, R.string.ui2_input_password_again);
            return;
        }
        // Empty checks come first, so this runs only when both passwords are filled in. For
        // example "1234" and "1243" stop here.
        if (!pwd.equals(pwdAgain)) {
            T.showShort(mContext, R.string.ui2_password_differ);
            return;
        }
        // null: the account is already registered
        String threeNum = AccountService.getInstance().register(name, pwd);
        if (threeNum == null) {
            T.showShort(mContext, R.string.ui2_account_registered);
            return;
        }
        // The stored account carries only the returned number.
        Account account = new Account();
        account.three_number = threeNum;
        // also makes NpcCommon.mThreeNum the new user id
        AccountPersist.getInstance().setActiveAccount(mContext, account);
        T.showShort(mContext, R.string.ui2_register_success);
        startActivity(new Intent(mContext, MainActivity.class));
        // Finishing the host means Back from MainActivity does not return to registration.
        getActivity().finish();
    }
}
