/*
 * Inflates its layout into itself and wires the eye layout to the password field it holds, so that
 * a tap on the eye toggles the masking of that field.
 */
package com.pelbeto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelbeto.R;

/**
 * A password field with its eye toggle, like MyEditextWithPass; only the AttributeSet constructor
 * inflates the layout.
 */
public class MyNewEditextWithPass extends LinearLayout {
	private EditText etPass;
	MyPassLinearLayout llPass;

	public MyNewEditextWithPass(Context context) {
		super(context);
	}

	public MyNewEditextWithPass(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.new_ui2_editext_with_pass, this);
		initUI(view);
	}

	private void initUI(View view) {
		etPass = (EditText) view.findViewById(R.id.et_new_pass);
		llPass = (MyPassLinearLayout) view.findViewById(R.id.ll_new_pass);
		// Must come after both lookups, because setEditextListener reads the field's
		// transformation and looks for the eye image among llPass's children.
		llPass.setEditextListener(etPass);
	}

}
