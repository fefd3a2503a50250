/*
 * Image view that shows a header picture from a jpg on external storage, using an ImageLoader
 * obtained from ImageTools. The constructor turns off memory and disk caching, so each updateImage
 * call reads the file again. An empty uri, a failed load or an exception while building the path
 * all show the bundled header icon.
 */
package com.pelbeto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelbeto.R;
import com.pelbeto.global.NpcCommon;
import com.lib.imagebrowser.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class HeaderView extends ImageView{

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Context context;
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        options=new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
                .showImageForEmptyUri(R.mipmap.new_header_icon)
                .showImageOnFail (R.mipmap.new_header_icon)
                .build();
        imageLoader=ImageTools.getImageLoaderInstance(context);

    }

    public void updateImage(String imageName,boolean shouldLoad){
        String imagePath;
        try {
            // Built as external storage path + /screenshot/tempHead/ + NpcCommon.mThreeNum + / +
            // name + .jpg, so the name "a" ends in /a.jpg.
            imagePath =  Environment.getExternalStorageDirectory().getPath() + "/screenshot/tempHead/"
                    + NpcCommon.mThreeNum + "/" + imageName + ".jpg";
            Uri imageUri = Uri.fromFile(new File(imagePath));
            String uri = imageUri.toString();
            imageLoader.displayImage(uri, this, options);
        }catch (Exception e){
            // Only exceptions thrown while building the uri or starting the display reach this
            // point. Failures during the loader's asynchronous load fall to showImageOnFail
            // instead.
            setImageResource (R.mipmap.new_header_icon);
        }


    }
}
