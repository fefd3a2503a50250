/*
 * Shows the active user's unchecked alarm records in a list and, whenever the activity pauses,
 * writes each loaded record back through DataManager.updataAlarmRecord. onCreate sets the layout,
 * initUI binds the list, its empty view and the back button, and initData then loads recodeList
 * and attaches the inner adapter. The adapter, updataDataBase and the logging all read the shared
 * recodeList field, so the list must be loaded before the adapter is set. ViewHolder caches each
 * row's child views in the row's tag so recycled rows skip findViewById.
 */
package com.pelbeto.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.data.AlarmRecord;
import com.pelbeto.data.DataManager;
import com.pelbeto.global.NpcCommon;
import com.pelbeto.utils.Utils;

import java.util.List;

public class UncheckRecodeActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "UncheckRecodeActivity";
	private ListView uncheckRecode;
	private ImageView back;
	private Context mContext;
	/**
	 * Filled once in initData and read by the adapter on every redraw and by updataDataBase on
	 * every pause.
	 */
	List<AlarmRecord> recodeList;
	/**
	 * One holder field is reused across all rows, so it only refers to the current row during a
	 * single getView call.
	 */
	ViewHolder holder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_uncheckrecode);
		mContext=UncheckRecodeActivity.this;
		initUI();
		initData();
	}

	private void initUI(){
		uncheckRecode=(ListView) findViewById(R.id.lv_uncheck_recode);
		TextView emptyView=(TextView) findViewById(R.id.empty);
		// The ListView shows this text instead of rows whenever the adapter reports a count of
		// zero.
		uncheckRecode.setEmptyView(emptyView);
		back=(ImageView) findViewById(R.id.iv_recode_back);
		back.setOnClickListener(this);
	}
	
	private void initData(){
		//判断未查看报警记录是否存在	
		recodeList=DataManager.findUncheckAlarmRecordByActiveUser(mContext,NpcCommon.mThreeNum, 100);
		unCheckAdapter adapter=new unCheckAdapter();
		uncheckRecode.setAdapter(adapter);
		Log.i(TAG, ""+recodeList.size());
	}
		
	@Override
	protected void onPause() {
		Log.e("life", "UncheckRecodeActivity----->onPause");
		// Runs every time the activity leaves the foreground, including after the back button's
		// finish(), so the records are written back before the screen goes away.
		updataDataBase();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.e("life", "UncheckRecodeActivity----->onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e("life", "UncheckRecodeActivity----->onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Calls the update once per loaded record; when recodeList is null the loop is skipped and
	 * nothing is written.
	 */
	void updataDataBase(){
		int count;
		if (recodeList!=null) {
			count = recodeList.size();
			for (int i = 0; i < count; i++) {	
				DataManager.updataAlarmRecord(mContext, recodeList.get(i));
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recode_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public int getActivityInfo_2() {
		return 64;
	}
	
	class  unCheckAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return recodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return recodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view==null) {
				// Passing no parent inflates the row without parent layout params; the ListView
				// attaches it itself.
				view=LayoutInflater.from(mContext).inflate(R.layout.list_alarm_record_item,null);
				holder=new ViewHolder();
				holder.setRobotId((TextView) view.findViewById(R.id.robot_id));
				holder.setAllarmType((TextView) view.findViewById(R.id.allarm_type));
				holder.setAllarmTime((TextView) view.findViewById(R.id.allarm_time));
				holder.setLayout_extern((LinearLayout)view.findViewById(R.id.layout_extern));
				holder.setText_group((TextView)view.findViewById(R.id.text_group));
				view.setTag(holder);
			}else {
				holder=(ViewHolder) view.getTag();
			}
			AlarmRecord ar= recodeList.get(position);
			holder.getRobotId().setText(ar.deviceId);
			holder.getAllarmTime().setText(Utils.getFormatTellDate(mContext,ar.alarmTime));
			holder.getAllarmType().setText(Utils.getAlarmType(ar.alarmType));
			// A recycled row may still show the area row of the record it showed before.
			holder.getLayout_extern().setVisibility(View.GONE);
			// Types 1 and 6 replace the type text with one shared string and show the area row
			// only when both indexes are non-negative, e.g. group 0 and item 2 show it, while
			// group -1 leaves it hidden.
			if(ar.alarmType==1 || ar.alarmType==6)
			{
				holder.getAllarmType().setText(R.string.allarm_type1);
				
				if ((ar.group >= 0) && (ar.item >= 0)) {
					holder.getLayout_extern().setVisibility(View.VISIBLE);
					holder.getText_group().setText(Utils.getAreaAndItemInfo(ar.groupName, ar.alarmItemName));
				}
			}
			
			return view;
		}

	}
	
	 class ViewHolder {
		private TextView robotId;
		private TextView allarmType;
		private TextView allarmTime;
		private LinearLayout layout_extern;
		private TextView text_group;
		
        public LinearLayout getLayout_extern() {
			return layout_extern;
		}
		public void setLayout_extern(LinearLayout layout_extern) {
			this.layout_extern = layout_extern;
		}
		public TextView getText_group() {
			return text_group;
		}
		public void setText_group(TextView text_group) {
			this.text_group = text_group;
		}
		public TextView getRobotId() {
            return robotId;
        }

        public void setRobotId(TextView robotId) {
            this.robotId = robotId;
        }

        public TextView getAllarmType() {
            return allarmType;
        }

        public void setAllarmType(TextView allarmType) {
            this.allarmType = allarmType;
        }

        public TextView getAllarmTime() {
            return allarmTime;
        }

        public void setAllarmTime(TextView allarmTime) {
            this.allarmTime = allarmTime;
        }
    }
}
