/*
 * Splash screen that shows the logo for two seconds, then opens the welcome screen on the first
 * launch or the main screen on later launches, and closes itself. The delay runs through a handler
 * message posted in onCreate.
 */
package com.pelbeto.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelbeto.R;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.Utils;

public class LogoActivity extends BaseActivity{

	Handler handler;
	private ImageView ivLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		if (Utils.isSpecification(Build.VERSION_CODES.KITKAT)) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Translucent navigation bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ivLogo = (ImageView)findViewById(R.id.iv_logo);

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//判断当前应用启动是否是第一次
				Boolean isFirstStart = SharedPreferencesManager.getInstance().getIsFirstStart(MyApp.app);
				// The flag is cleared before the welcome screen starts, so every later launch goes
				// straight to the main screen.
				if (isFirstStart) {
					SharedPreferencesManager.getInstance().putIsFirstStart(MyApp.app,false);
					Intent i = new Intent(LogoActivity.this, WelcomeActivity.class);
					startActivity(i);
				}else {
					Intent i = new Intent(LogoActivity.this, MainActivity.class);
					startActivity(i);
				}
				// Finishing removes the splash from the back stack, so Back on the next screen
				// does not return here.
				finish();

			}
		};
		Message msg = new Message();
		// This tag must match the value onDestroy removes, or a pending message would still fire.
		msg.what = 17;
		// The 2000 ms delay is how long the logo stays visible.
		handler.sendMessageDelayed(msg, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back during the splash: no next screen
		handler.removeMessages(17);
	}

	@Override
	public int getActivityInfo_2() {
		return 0;
	}


}
