package com.pelbeto.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbeto.R;

/**
 * The eye toggle of a password field: a tap on this layout shows or hides the text of the
 * EditText given to setEditextListener. An ImageView inside the layout shows the state.
 */
public class MyPassLinearLayout extends LinearLayout implements View.OnClickListener {
	private EditText etPass;
	private ImageView ivEye;
	// true: the password is shown as plain text
	private boolean isPlaintextpassword = false;

	public MyPassLinearLayout(Context context) {
		super(context);
	}

	public MyPassLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the field to toggle; its current transformation decides the starting state.
	 */
	public void setEditextListener(EditText editText) {
		this.etPass = editText;
		// The eye is the first direct ImageView child, not a nested one. With none the toggle
		// still works and only the icon stays unchanged.
		ivEye = findEye(this);
		// Any transformation other than a password one, including none, counts as plain text.
		isPlaintextpassword = !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
		showState();
		// Clicks are taken only once a field is set; calling again replaces the field and the eye.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (etPass == null) {
			return;
		}
		isPlaintextpassword = !isPlaintextpassword;
		if (isPlaintextpassword) {
			// Setting a transformation resets the text, which moves the cursor; the lines below
			// put it back at the end.
			etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// 光标移到末尾
		etPass.setSelection(etPass.getText().length());
		showState();
	}

	private void showState() {
		if (ivEye != null) {
			ivEye.setImageResource(isPlaintextpassword ? R.mipmap.pwd_eye_blue : R.mipmap.pwd_eye_gray);
		}
	}

	private ImageView findEye(LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof ImageView) {
				return (ImageView) layout.getChildAt(i);
			}
		}
		return null;
	}
}
