// Small working replacement for the image-see gallery library: one page per image file, the
// picture decoded from the file; a tap on it goes to the onImageClikListiner.
package com.lib.imagesee;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {
    private onImageClikListiner mOnImageClikListiner;

    public FilePagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    public void setOnImageClickListeneer(onImageClikListiner listener) {
        mOnImageClikListiner = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(BitmapFactory.decodeFile(mResources.get(position)));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnImageClikListiner != null) {
                    mOnImageClikListiner.onPhotoClicked();
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
