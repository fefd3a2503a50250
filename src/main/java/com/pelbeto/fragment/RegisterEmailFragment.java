/*
 * Reuses RegisterFragment's whole registration page and changes only how the account field asks
 * for input and which message an empty account shows.
 */
package com.pelbeto.fragment;

import android.text.InputType;
import android.widget.EditText;

import com.pelbeto.R;
import com.pelbeto.activity.RegisterFragment;

/**
 * Page 1 of AltogetherRegisterActivity: registration by email, as RegisterFragment registers by
 * phone.
 */
public class RegisterEmailFragment extends RegisterFragment {

    @Override
    protected void initAccountField(EditText et) {
        et.setHint(R.string.ui2_hint_email);
        // The email variation makes keyboards offer email keys such as @.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    protected int getEmptyAccountText() {
        return R.string.ui2_input_email;
    }
}
