/*
 * Loads a bitmap for the given image id on a background thread through ImageUtils.getBitmap, then
 * sets it on the supplied ImageView in onPostExecute, which runs on the UI thread.
 */
package com.pelbeto.Asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pelbeto.utils.ImageUtils;

public class SetBitmapTask extends AsyncTask<Void, Void, Bitmap> {

    private ImageView ivWelcome;

    private int imageid;

    public SetBitmapTask(ImageView ivWelcome, int imageid) {
        this.ivWelcome = ivWelcome;
        this.imageid = imageid;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.getBitmap(imageid, 1);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        ivWelcome.setImageBitmap(bitmap);
    }

}
