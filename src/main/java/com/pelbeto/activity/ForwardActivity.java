/*
 * Opens MainActivity when an account is active and activity_stack has no entry under key 0x1, then
 * closes itself in every case without showing a layout.
 */
package com.pelbeto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelbeto.entity.Account;
import com.pelbeto.global.AccountPersist;

public class ForwardActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Account account = AccountPersist.getInstance()
				.getActiveAccountInfo(ForwardActivity.this);
		if (account != null&& !activity_stack.containsKey(0x1)) {
			Log.e("my", "forward:MainActivity");
			Intent i = new Intent(ForwardActivity.this,
					MainActivity.class);
			startActivity(i);
		}
		// finish runs whether or not MainActivity was started, so this activity never stays on the
		// back stack.
		finish();
	}


	@Override
	public int getActivityInfo_2() {
		return 11;
	}

}
