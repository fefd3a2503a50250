/*
 * Compound view that inflates a password-field layout into itself and passes that layout's
 * EditText to its MyPassLinearLayout. Only the attribute-set constructor inflates; the
 * context-only one leaves both fields null.
 */
package com.pelbeto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelbeto.R;

public class MyEditextWithPass extends LinearLayout {
	private EditText etPass;
	MyPassLinearLayout llPass;

	public MyEditextWithPass(Context context) {
		super(context);
	}
	
	public MyEditextWithPass (Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this is the root, the inflated views attach here, so initUI can find them.
		View view = mInflater.inflate(R.layout.editext_pass_withlinerlayout, this);
		initUI(view);
	}

	private void initUI(View view) {
		Log.i("dxsEditext", "initUI");
		etPass=(EditText)view.findViewById(R.id.et_contact_pwd);
		llPass=(MyPassLinearLayout)view.findViewById(R.id.ll_p);
		llPass.setEditextListener(etPass);
	}

}
