/*
 * Shows the languages from R.array.language_list with a check mark on the current one, and applies
 * a tapped choice. getLanguageByNum turns the stored language name into a list index, and a tap
 * turns the index back into a name with setLanguageByNum. The array order must therefore follow
 * the mapping 0 zh, 1 zh-tw, 2 en. Applying a language saves it through Utils, may insert defence
 * area names for the local devices, and then restarts the app from its launch activity.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.data.DataManager;
import com.pelbeto.data.DefenceAreaName;
import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.entity.LocalDevice;
import com.pelbeto.global.FList;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.Utils;

import java.util.List;

public class SetLuaguageActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lvLanguage;
	/**
	 * This is the index of the checked row. getView compares each position with it, and a tap
	 * changes it before the list is redrawn.
	 */
	private int SelectLanguage;
	private Context context;
	private String[] languageStrs;
	private ImageView btnBack;
	LanguageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_list);
		context = SetLuaguageActivity.this;
		initUI();
		initData();

	}

	private void initUI() {
		languageStrs=MyApp.app.getResources().getStringArray(R.array.language_list);
		lvLanguage = (ListView) findViewById(R.id.lv_language_list);
		// Reading the index before the adapter exists means the first drawing already checks the
		// right row.
		SelectLanguage = getLanguageByNum();
		btnBack = (ImageView) findViewById(R.id.iv_language_back);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		adapter=new LanguageAdapter();
		lvLanguage.setAdapter(adapter);
	}

	void setLanguage(String language) {
		Utils.setLanguage(context, language);
		setDefenceAreaNameByCountry(language);

		reLuancher();
	}

	/**
	 * 根据语言设置相应的地区名称列表
	 */
	private void setDefenceAreaNameByCountry(String language) {
		// Only the first local device's names are looked up; with an empty device list nothing
		// happens. When that lookup returns null, names in the new language are inserted for every
		// local device id on a separate thread, so the UI thread does not wait on the insert.
		List<LocalDevice> lists = FList.getInstance().getLocalDevices();
		if (lists.size() > 0) {
			List<DefenceAreaName> name = DataManager
					.findAllDefenceAreaName(
							context, lists.get(0).contactId);
			String[] contactIds = new String[lists.size()];
			int i = 0;
			for (LocalDevice device : lists) {
				contactIds[i++] = device.contactId;
			}
			if (name == null) {
				Thread t = new Thread() {
					@Override
					public void run() {
						Utils.insertDefenceName(language,
								contactIds);
						super.run();
					}
				};
				t.start();
			}
		}
	}

	void reLuancher() {
		Intent intent = MyApp.app
				.getBaseContext()
				.getPackageManager()
				.getLaunchIntentForPackage(
						MyApp.app.getBaseContext().getPackageName());
		// CLEAR_TASK clears the existing task as the launch activity starts, so the screens that
		// were open are not kept.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		MyApp.app.startActivity(intent);
	}

	/**
	 * Maps a row index to a language code. Any index other than 0 or 1 gives "en", so every extra
	 * row in a longer array would select English.
	 */
	String setLanguageByNum(int language) {
		String strLanguage = null;
		switch (language) {
		case 0:
			strLanguage = "zh";
			break;
		case 1:
			strLanguage = "zh-tw";
			break;
		case 2:
			strLanguage = "en";
			break;
		default:
			strLanguage = "en";
			break;
		}
		return strLanguage;
	}

	int getLanguageByNum() {
		int selectLanguage = 0;
		// Any stored name other than zh-tw or en, for example zh, yields index 0, the first row.
		String languageName = SharedPreferencesManager.getInstance().getLanguage(MyApp.app);
		if (languageName.equals("zh-tw"))
			selectLanguage = 1;
		else if (languageName.equals("en"))
			selectLanguage = 2;
		else
			selectLanguage = 0;
		return selectLanguage;

	}

	@Override
	public int getActivityInfo_2() {
		return 59;
	}

	class ViewHolder {
		public TextView txLanguage;
		public ImageView ivLanguageSelect;
	}

	class LanguageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return languageStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return languageStrs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_language_item, null);
				holder.txLanguage = (TextView) convertView
						.findViewById(R.id.tx_language);
				holder.ivLanguageSelect = (ImageView) convertView
						.findViewById(R.id.iv_language_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txLanguage.setText(languageStrs[position]);
			// Both images are set on every call, so a recycled row never keeps an old check mark.
			if (SelectLanguage == position) {
				holder.ivLanguageSelect
						.setImageResource(R.mipmap.check1_video_mode);
			} else {
				holder.ivLanguageSelect
						.setImageResource(R.mipmap.check2_video_mode);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The check mark moves first and the list redraws, then setLanguage saves the
					// choice and relaunches the app.
					SelectLanguage = position;
					adapter.notifyDataSetChanged();
					setLanguage(setLanguageByNum(position));

				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_language_back:
			finish();
			break;

		default:
			break;
		}

	}

}
