package com.pelbeto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelbeto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The strip of screenshots under the monitor view. Item 0 is the placeholder that
 * MonitorActivity.searchTheFile puts first; the others are screenshot paths, newest first. The
 * list is the caller's own, so add and remove change it too.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
    // thumbnail height when the strip has not been laid out yet
    private static final int DEFAULT_THUMB_HEIGHT = 160;
    private Context mContext;
    private List<String> paths;
    private RelativeLayout rlScreenShot;
    private onItemClickListener listener;
    // path -> thumbnail
    private HashMap<String, Bitmap> mMemoryCache = new HashMap<String, Bitmap>();
    private List<MyViewHolder> holders = new ArrayList<MyViewHolder>();

    public RecyclerAdapter(Context context, List<String> paths, RelativeLayout rlScreenShot) {
        this.mContext = context;
        this.paths = paths;
        this.rlScreenShot = rlScreenShot;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        // The thumbnail fills the strip's height, 16:9, once the strip has been laid out.
        int height = rlScreenShot != null
                ? rlScreenShot.getHeight() - view.getPaddingTop() - view.getPaddingBottom() : 0;
        // Before layout the height is 0, and the item layout's own size stays. E.g. a strip 180
        // high with padding 10 above and below gives 160 high and 160 * 16 / 9 = 284 wide.
        if (height > 0) {
            holder.ivScreenShot.setLayoutParams(new LinearLayout.LayoutParams(height * 16 / 9, height));
        }
        // Every holder is kept so that releaseMemorCache can clear its image; this list only
        // grows.
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String path = paths.get(position);
        // The path tag lets a later tap find the item's current place.
        holder.view.setTag(path);
        if (position == 0) {
            // 占位项，不显示图片
            holder.ivScreenShot.setImageDrawable(null);
            holder.ivScreenShot.setVisibility(View.GONE);
        } else {
            holder.ivScreenShot.setVisibility(View.VISIBLE);
            holder.ivScreenShot.setImageBitmap(getBitmap(path));
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The position is looked up when tapped, as items may have moved since binding.
                int item = paths.indexOf(v.getTag());
                // A path no longer in the list gives -1, and the tap is ignored. indexOf finds the
                // first equal path, so duplicate paths all report the first one's place.
                if (item < 0) {
                    return;
                }
                // E.g. a tap on item 3 reports 2, and the placeholder reports -1.
                listener.onClick(v, item == 0 ? -1 : item - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Inserts a screenshot at this place of the list (1 is the newest).
     */
    public void add(String path, int position) {
        // The position counts the placeholder, so 0 would go before it.
        paths.add(position, path);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // The position counts the placeholder too. The removed path's thumbnail leaves the cache
        // without being recycled.
        String path = paths.remove(position);
        mMemoryCache.remove(path);
        notifyItemRemoved(position);
    }

    /**
     * Frees every cached thumbnail; the items shown decode theirs again.
     */
    public void releaseMemorCache() {
        for (MyViewHolder holder : holders) {
            // Images are cleared before the bitmaps are recycled, since drawing a recycled bitmap
            // throws.
            holder.ivScreenShot.setImageDrawable(null);
        }
        for (Bitmap bitmap : mMemoryCache.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        mMemoryCache.clear();
        notifyDataSetChanged();
    }

    /**
     * The thumbnail of one screenshot, decoded sampled down to the strip's height, from the cache
     * when it is there; null when the file cannot be read.
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmap = mMemoryCache.get(path);
        // A recycled bitmap counts as missing and is decoded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        int reqHeight = rlScreenShot != null && rlScreenShot.getHeight() > 0
                ? rlScreenShot.getHeight() : DEFAULT_THUMB_HEIGHT;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the halved height still reaches reqHeight. E.g. 1080 high with
        // reqHeight 160: 540 and 270 pass, 135 fails, so the sample is 4 and the thumbnail 270
        // high. An unreadable file leaves outHeight at 0 or -1, so the sample stays 1.
        while (options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A null result is not cached, so an unreadable file is tried again on every bind.
        if (bitmap != null) {
            mMemoryCache.put(path, bitmap);
        }
        return bitmap;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * position: -1 for the placeholder, else the index into the screenshot list (item - 1).
     */
    public interface onItemClickListener {
        void onClick(View view, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivScreenShot;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            ivScreenShot = (ImageView) itemView.findViewById(R.id.iv_sreenshot_monitor);
        }
    }
}
