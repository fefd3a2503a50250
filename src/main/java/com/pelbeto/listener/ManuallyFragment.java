/*
 * Screen for adding a device contact by typing its id, name and password. Tapping save runs save,
 * which checks the id, and then save2, which checks the name and password and looks for duplicates
 * among the active user's stored contacts. Any failed check shows a short toast and stops. When
 * all checks pass, the filled-in Contact is inserted into FList, the success broadcasts go out and
 * MainActivity is started.
 */
package com.pelbeto.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelbeto.R;
import com.pelbeto.activity.MainActivity;
import com.pelbeto.data.Contact;
import com.pelbeto.data.DataManager;
import com.pelbeto.global.FList;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.MyEditextWithPass;
import com.pelbeto.widget.MyNewEditextWithPass;
import com.pelbeto.widget.MyPassLinearLayout;

import java.util.List;

public class ManuallyFragment extends Fragment implements View.OnClickListener {

	Context mContext;
	// 布局文件
	EditText contactId, contactName, contactPwd;
	private Button btnSave;
	// 设备对象（新增一个设备）
	Contact mContact;
	private MyPassLinearLayout llpass;
	
	private MyEditextWithPass EditextTest;
	private MyNewEditextWithPass EditextNewTest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_1, container, false);
		mContext = getActivity();
		initUI(view);
		return view;
	}
	
	private void initUI(View view) {
		// A fresh Contact per view. save and save2 fill its fields in turn, so a retry after a
		// failed check reuses the same object.
		mContact = new Contact();
		contactId = (EditText) view.findViewById(R.id.et_contact_id);
		contactName = (EditText) view.findViewById(R.id.et_contact_name);
		contactPwd = (EditText) view.findViewById(R.id.et_contact_pwd);
		contactPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		llpass = (MyPassLinearLayout)view.findViewById(R.id.ll_p);
		llpass.setEditextListener(contactPwd);
		EditextTest = (MyEditextWithPass)view.findViewById(R.id.et_test);
		EditextNewTest = (MyNewEditextWithPass)view.findViewById(R.id.et_newtest);
		btnSave = (Button) view.findViewById(R.id.btn_manually_save);
		btnSave.setOnClickListener(this);
		if (mContact != null) {
			contactId.setText(mContact.contactId);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_manually_save:
			save();
			break;

		default:
			break;
		}
	}
	
	private void save() {
		String input_id = contactId.getText().toString();
		// getText().toString() gives no null, so only blank input matters here. Passing this check
		// also means the string is non-empty before charAt(0) below.
		if (input_id != null && input_id.trim().equals("")) {
			T.showShort(mContext, R.string.input_contact_id);
			return;
		}else if(input_id.charAt(0) == '0'){
			T.showShort(mContext, R.string.robot_id_not_first_with_zero); 
			return;
		}else if(input_id.length()>9){
			T.showShort(mContext, R.string.contact_id_too_long);
			return;
		}else if(!Utils.isNumeric(input_id)){
			T.showShort(mContext, R.string.contact_id_must_digit);
			return;
		}
		// Checks the in-memory contact list; save2 repeats the check against the contacts stored
		// for the active user.
		Contact existingContact = FList.getInstance().isContact(input_id);
		if(existingContact!=null){
			T.showShort(mContext, R.string.contact_already_exist);
			return;
		}
		if (input_id.charAt(0) == '0') {
			mContact.contactType = 3;
		} else {
			mContact.contactType = 0;
		}
		// Ties the contact to NpcCommon.mThreeNum, the same value save2 uses to look up stored
		// contacts.
		mContact.activeUser = NpcCommon.mThreeNum;
		mContact.contactId = input_id;
		save2();
	}

	void save2(){
		String input_name = contactName.getText().toString();
		String input_pwd = contactPwd.getText().toString();
		if (input_name != null && input_name.trim().equals("")) {
			T.showShort(mContext, R.string.input_contact_name);
			return;
		}else if(mContact.contactType != 3){
			// An empty or all-blank password skips both checks and is stored as typed. A non-blank
			// one must be at most nine characters and must not start with '0', so "0123" is
			// rejected.
			if(input_pwd != null && !input_pwd.trim().equals("")){
				if(input_pwd.length() > 9){
					T.showShort(mContext, R.string.contact_pwd_too_long);
					return;
				}else if(input_pwd.charAt(0) == '0'){
					T.showShort(mContext, R.string.contact_pwd_must_digit); 
					return;
				}
			}
			// Compares ids against the contacts stored for NpcCommon.mThreeNum, which catches
			// contacts the FList check in save did not find.
			List<Contact> contactlist = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
			for (Contact contact : contactlist) {
				if(contact.contactId.equals(mContact.contactId)){
					T.showShort(mContext, R.string.contact_already_exist);
					return;
				}
			}
			mContact.contactName = input_name;
			mContact.userPassword = input_pwd;
			mContact.contactPassword = input_pwd;
			// The contact is inserted before the broadcasts announce it, and MainActivity is
			// started last.
			FList.getInstance().insert(mContact);
			sendSuccessBroadcast(mContext, mContact);
			startActivity(new Intent(mContext, MainActivity.class));
		}
	}
	
	/**
	 * Tells the rest of the app that a contact was added; all but the last intent are limited to
	 * this package. The radar add (AddContactNextActivity) sends them too.
	 */
	public static void sendSuccessBroadcast(Context context, Contact contact) {
		Intent refreshContans = new Intent();
		refreshContans.setAction("com.nvas.refresh.contants");
		refreshContans.setPackage(context.getPackageName());
		refreshContans.putExtra("contact", contact);
		context.sendBroadcast(refreshContans);
		Intent createPwdSuccess = new Intent();
		createPwdSuccess.setAction("com.nvas.UPDATE_DEVICE_FALG");
		createPwdSuccess.setPackage(context.getPackageName());
		createPwdSuccess.putExtra("threeNum", contact.contactId);
		context.sendBroadcast(createPwdSuccess);
		Intent add_success = new Intent();
		add_success.setAction("com.nvas.ADD_CONTACT_SUCCESS");
		add_success.setPackage(context.getPackageName());
		add_success.putExtra("contact", contact);
		context.sendBroadcast(add_success);
		Intent refreshNearlyTell = new Intent();
		refreshNearlyTell.setAction("com.nvas.ACTION_REFRESH_NEARLY_TELL");
		// Sent after the three package-limited intents and before the toast, and carries no
		// extras.
		context.sendBroadcast(refreshNearlyTell);
		T.showShort(context, R.string.add_success);
	}
	
}
