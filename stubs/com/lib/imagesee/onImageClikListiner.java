// Small working replacement for the image-see gallery library: what the pictures report.
package com.lib.imagesee;

public interface onImageClikListiner {
    /** A tap on the picture. */
    void onPhotoClicked();

    void onPagerDestroy();
}
