/*
 * Lists and plays one device's local recordings. The device's callId arrives as a sticky EventBus
 * event when the fragment registers in onCreateView. Each onResume then rebuilds the shared videos
 * list from the recordings folder, sorts it and refreshes VideoAdapter, which reads that same
 * list. A tap hands the chosen file to an outside video player.
 */
package com.pelbeto.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeto.R;
import com.pelbeto.entity.wandh;
import com.pelbeto.utils.T;
import com.pelbeto.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 录像fragment: the recordings of one device (the files Utils.getVideoRecodeName names for its
 * callId), newest first; a tap opens one in the system's video player.
 */
public class VideoRecodeFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Null until a wandh event arrives; while it is null, updateData lists nothing.
     */
    String callId;
    private Context context;
    private ListView lvVideo;
    private TextView txEmptyVideo;
    private VideoAdapter adapter;
    /**
     * Shared by updateData, onItemClick and VideoAdapter; it is cleared and refilled in place, so
     * the adapter always reads the current contents.
     */
    private List<File> videos = new ArrayList<File>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_ui2_video_recode, container, false);
        context = getActivity();
        // The sticky wandh event gives the callId, as in ImageScreenFragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if a subscriber registers twice, hence the check; registerSticky
            // hands over the last posted wandh at once, so callId is set before the first
            // updateData if such an event exists.
            EventBus.getDefault().registerSticky(this);
        }
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        lvVideo = (ListView) view.findViewById(R.id.lv_video_recode);
        txEmptyVideo = (TextView) view.findViewById(R.id.tx_empty_video);
        adapter = new VideoAdapter();
        lvVideo.setEmptyView(txEmptyVideo);
        lvVideo.setAdapter(adapter);
        lvVideo.setOnItemClickListener(this);
    }

    /**
     * 接收上一界面传递过来的ID
     */
    public void onEvent(wandh sticky) {
        callId = sticky.getCallId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so recordings made meanwhile show.
        updateData();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Lists the folder of this device's recordings: the files whose names start with the callId.
     */
    void updateData() {
        // Cleared first, so with no callId, a "noSD" answer or an unreadable folder the list ends
        // empty and the empty view shows.
        videos.clear();
        if (callId != null) {
            String recodeName = Utils.getVideoRecodeName(callId);
            if (!"noSD".equals(recodeName)) {
                // Only the folder part of the name Utils builds is used, to find every recording
                // of this device at once.
                File dir = new File(recodeName).getParentFile();
                File[] files = dir == null ? null : dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // The underscore keeps ids that share a prefix apart: for callId "123",
                        // "123_a.mp4" matches but "1234_a.mp4" does not; folders are skipped.
                        if (file.isFile() && file.getName().startsWith(callId + "_")) {
                            videos.add(file);
                        }
                    }
                }
            }
        }
        // 最新的在前
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The newer file sorts first: with lastModified 2000 and 1000 this returns -1, so
                // the 2000 file comes before the other.
                if (f1.lastModified() != f2.lastModified()) {
                    return f1.lastModified() > f2.lastModified() ? -1 : 1;
                }
                // Equal times fall back to reverse name order, so "b" comes before "a" and the
                // order is the same on every reload.
                return f2.getName().compareTo(f1.getName());
            }
        });
        // Called after the sort so the rows appear in the sorted order.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = videos.get(position);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no matching player startActivity throws; a short toast is shown instead and the
            // screen stays open.
            T.showShort(context, R.string.ui2_no_video_player);
        }
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever updateData reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to recycle; a recycled row just
            // gets the new file name.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.new_ui2_item_video_recode, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tx_video_recode_name);
            name.setText(videos.get(position).getName());
            return convertView;
        }
    }
}
