package com.pelbeto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelbeto.entity.DeviceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The devices the radar found, one DeviceView each, with the state of each id: an id is marked
 * done (updateFlag) once the device has been added.
 */
public class IpcListAdapter extends BaseAdapter {
    private List<DeviceView> data;
    // id -> true once the device has been handled
    private HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

    public IpcListAdapter(Context context, ArrayList<String> newIds,
                          ArrayList<String> oldIds, List<DeviceView> data) {
        // The list is kept, not copied. A change the caller makes shows after
        // notifyDataSetChanged.
        this.data = data;
    }

    /**
     * Marks the device with this id as handled (true) or not.
     */
    public void updateFlag(String id, boolean isHandled) {
        // A null id is ignored, so no null key ever enters flags.
        if (id == null) {
            return;
        }
        flags.put(id, isHandled);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each DeviceView is itself the row, so convertView is never reused.
        DeviceView view = data.get(position);
        // An id never passed to updateFlag has no entry and counts as not handled.
        Boolean handled = flags.get(view.getDeviceid());
        // A handled device cannot be tapped again.
        view.getTv_devicename().setEnabled(handled == null || !handled);
        return view;
    }
}
