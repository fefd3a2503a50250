package com.pelbeto.fragment;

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
import com.pelbeto.activity.MainActivity;
import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.T;

/**
 * Page 1 of AltogetherRegisterActivity: registration by email. On success the new account
 * becomes the active one and the home screen opens.
 */
public class RegisterEmailFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    private EditText etEmail, etPwd, etPwdAgain;
    private Button btnRegister;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_ui2_register, container, false);
        mContext = getActivity();
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        etEmail = (EditText) view.findViewById(R.id.et_register_account);
        etEmail.setHint(R.string.ui2_hint_email);
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etPwd = (EditText) view.findViewById(R.id.et_register_pwd);
        etPwdAgain = (EditText) view.findViewById(R.id.et_register_pwd_again);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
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
        String email = etEmail.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        String pwdAgain = etPwdAgain.getText().toString();
        if (email.equals("")) {
            T.showShort(mContext, R.string.ui2_input_email);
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
        if (!pwd.equals(pwdAgain)) {
            T.showShort(mContext, R.string.ui2_password_differ);
            return;
        }
        // null: the account is already registered
        String threeNum = AccountService.getInstance().register(email, pwd);
        if (threeNum == null) {
            T.showShort(mContext, R.string.ui2_account_registered);
            return;
        }
        Account account = new Account();
        account.three_number = threeNum;
        account.phone = "";
        account.email = email;
        account.password = pwd;
        AccountPersist.getInstance().setActiveAccount(mContext, account);
        NpcCommon.mThreeNum = threeNum;
        T.showShort(mContext, R.string.ui2_register_success);
        startActivity(new Intent(mContext, MainActivity.class));
        getActivity().finish();
    }
}
