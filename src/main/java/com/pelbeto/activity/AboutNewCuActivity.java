/*
 * Shows the app version and lets the user check for and install an app update. A tap on the check
 * button shows a loading NormalDialog and starts UpdateCheckVersionThread, whose result comes back
 * to MyHandler. When there is no update, MyHandler shows a prompt. When there is one, it sends a
 * local broadcast that mReceiverUpdata turns into an update dialog. That receiver is registered
 * only between onResume and onPause. Choosing to update downloads the APK on a worker thread, and
 * the handlers field reports progress, failure or completion, opening the system installer on
 * completion.
 */
package com.pelbeto.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.global.MyApp;
import com.pelbeto.thread.UpdateCheckVersionThread;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;
import com.pelbeto.widget.NormalDialog;
import com.p2p.core.MediaPlayer;
import com.p2p.core.update.UpdateManager;
import com.p2p.core.utils.MyUtils;

import java.io.File;

public class AboutNewCuActivity extends BaseActivity implements View.OnClickListener{
	private Button btnCheckVersion;
	private Context mContext;
	private ImageView back;
	private TextView tvVersion;
	private Handler handler;
	private NormalDialog dialog;
	/**
	 * Set by the loading dialog's cancel listener, so a check result that arrives after the user
	 * cancelled is dropped instead of shown.
	 */
	private boolean isCancelCheck = false;
	private AlertDialog dialog_update;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutnew);
		mContext = this;
		initUI();
		initData();
	}
	private void initUI() {
		back = (ImageView) findViewById(R.id.iv_about_back);
		tvVersion = (TextView) findViewById(R.id.tv_about_version);
		btnCheckVersion = (Button) findViewById(R.id.btn_check_version);
		handler = new MyHandler();
		back.setOnClickListener(this);
		btnCheckVersion.setOnClickListener(this);
	}
	private void initData() {
		// The layout's version text is used as a format pattern, and MyUtils.getVersion() fills in
		// its placeholder.
		String version = tvVersion.getText().toString();
		version = String.format(version, MyUtils.getVersion());
		tvVersion.setText(version);
		MediaPlayer.getInstance().des_password();
	}
	
	/**
	 * Pairs each registration with exactly one unregistration in onPause, since regFilterUpdata
	 * runs on every resume.
	 */
	boolean isUpdataRegFilter = false;
	void regFilterUpdata(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nvas.ACTION_UPDATE");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverUpdata, intentFilter);
		isUpdataRegFilter = true;
	}
	private BroadcastReceiver mReceiverUpdata = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.nvas.ACTION_UPDATE")){
				// A second broadcast while the update dialog is open is ignored, so stacked
				// dialogs never appear.
				if (dialog_update != null && dialog_update.isShowing()) {
					Log.e("my","isShowing");
					return;
				}
				View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
				TextView tv_title = (TextView) layout.findViewById(R.id.title_text);
				WebView web = (WebView) layout.findViewById(R.id.content_text);
				TextView btn_cancel = (TextView) layout.findViewById(R.id.button1_text);
				TextView btn_ok = (TextView) layout.findViewById(R.id.button2_text);
				
				tv_title.setText(R.string.update);
				// Both the background colour and the drawable alpha are zeroed so the dialog's own
				// background shows behind the HTML.
				web.setBackgroundColor(0);
				web.getBackground().setAlpha(0);
				String description = intent.getStringExtra("updateDescription");
				// The description from the broadcast is rendered as HTML with no base URL.
				web.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
				btn_cancel.setText(R.string.update_now);
				btn_ok.setText(R.string.next_time);
				
				// Despite its name, btn_cancel carries the update-now label and starts the
				// download, while btn_ok carries the next-time label and only cancels the dialog.
				btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog_update != null){
							dialog_update.dismiss();
							dialog_update = null;
						}
						// Repeated taps while UpdateManager reports a download in progress do not
						// start a second download.
						if(UpdateManager.getInstance().getIsDowning())
							return;
						
						// Shows the download notification at 0 using the same code 17 that the
						// progress case of handlers uses.
						MyApp.app.showDownNotification(17,0);
						T.showShort(mContext, R.string.start_down);
						
						new Thread(){
							@Override
							public void run() {
								// The download runs off the UI thread and reports back through
								// handlers, using the folder and file name that case 18 later
								// rebuilds.
								UpdateManager.getInstance().downloadApk(handlers, "NVAS/apk", "NVAS.apk");
							}
						}.start();
					}
				});
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(dialog_update != null){
							dialog_update.cancel();
						}
					}
				});
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// For an AlertDialog, setContentView must follow show(), because showing installs
				// the dialog's default layout and would replace a view set earlier.
				dialog_update = builder.create();
				dialog_update.show();
				dialog_update.setContentView(layout);
				// The layout params exist only after setContentView has attached the layout to the
				// dialog's frame, which is why the cast comes after that call.
				FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) layout.getLayoutParams();
				l.width = (int) mContext.getResources().getDimension(R.dimen.update_dialog_width);
				layout.setLayoutParams(l);
				dialog_update.setCanceledOnTouchOutside(false);
				dialog_update.getWindow().setWindowAnimations(R.style.dialog_normal);
			}
		}
	};
	
	/**
	 * Receives download messages: 17 for progress, 18 for completion and 19 for failure, with arg1
	 * passed to the notification.
	 */
	Handler handlers = new Handler(){
		long last_time;
		public void handleMessage(android.os.Message msg) {
			int arg1 = msg.arg1;
			switch(msg.what){
			case 17:
				// Progress updates are throttled to one per second. last_time starts at 0, so the
				// first message always updates, and messages arriving every 400 ms refresh the
				// notification only about every third time.
				if(System.currentTimeMillis() - last_time > 1000){
					MyApp.app.showDownNotification(17,arg1);
					last_time = System.currentTimeMillis();
				}
				break;
			case 18:
				MyApp.app.hideDownNotification();
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The installer is launched only if the downloaded file exists at the expected
				// path. If it is missing, the notification is hidden and nothing else happens.
				File f = new File(Environment.getExternalStorageDirectory()+"/NVAS/apk/NVAS.apk");
				if(f.exists()){
					i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					mContext.startActivity(i);
				}
				break;
			case 19:
				MyApp.app.showDownNotification(19, arg1);
				T.showShort(mContext, R.string.down_fault);
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_back:
			finish();
			break;
		case R.id.btn_check_version:
			// While the loading dialog is showing, taps are ignored so only one check thread runs
			// at a time.
			if(dialog != null && dialog.isShowing()){
				Log.e("my","isShowing");
				return;
			}
			dialog = new NormalDialog(mContext);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancelCheck = true;
				}
			});
			dialog.setTitle(mContext.getResources().getString(R.string.check_update));
			dialog.showLoadingDialog();
			dialog.setCanceledOnTouchOutside(false);
			// Reset before the thread starts, so a cancel from an earlier check does not suppress
			// this result.
			isCancelCheck = false;
			new UpdateCheckVersionThread(handler).start();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The update receiver listens only while the activity is resumed, so a broadcast sent
		// while it is paused is not delivered to it.
		regFilterUpdata();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isUpdataRegFilter){
			isUpdataRegFilter = false;
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverUpdata);
		}
	}
	
	@Override
	public int getActivityInfo_2() {
		return 0x36;
	}
	/**
	 * Handles check results on the UI thread. Each branch first dismisses the loading dialog and
	 * then stops if the user cancelled. The no-update branch shows a prompt containing the current
	 * version. The has-update branch forwards the description from msg.obj as the
	 * com.nvas.ACTION_UPDATE local broadcast, which reaches mReceiverUpdata only while it is
	 * registered.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UpdateCheckVersionThread.MSG_NO_UPDATE:
				Log.e("my", "diss");
				if(dialog != null){
					Log.e("my", "diss ok");
					dialog.dismiss();
					dialog = null;
				}
				
				if (isCancelCheck)
					return;
				
				dialog = new NormalDialog(mContext, 
						mContext.getResources().getString(R.string.update_prompt_title), 
						Utils.getFormatString(R.string.update_check_false, MyUtils.getVersion()), "","");
				dialog.setStyle(NormalDialog.STYLE_PROMPT);
				dialog.showDialog();
				break;
			case UpdateCheckVersionThread.MSG_HAS_UPDATE:
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				
				if (isCancelCheck)
					return;
				
				Intent i = new Intent("com.nvas.ACTION_UPDATE");
				i.putExtra("updateDescription", (String)msg.obj);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
				
				break;
			default:
				break;
			}

		}
	}
}
