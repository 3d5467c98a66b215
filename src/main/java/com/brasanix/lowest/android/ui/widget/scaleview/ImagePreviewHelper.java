/*
 * Holds two viewer callbacks for the whole process. ImageViewerListener is installed by the code
 * that opens the viewer. ImageViewerSizeListener is how a new image list is pushed to the viewer.
 * One of each is stored, each set replaces the last, and the getters return null until set.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import java.util.List;

public class ImagePreviewHelper {

    public interface ImageViewerListener {
        /**
         * MsgImagePreviewHelper answers this with whether WRITE_EXTERNAL_STORAGE is granted.
         */
        boolean downPermssion();
        void onViewerPageSelect(int position);
    }

    public interface ImageViewerSizeListener {
        void onViewerSizeListener(List<RichImageModel> richImageModels);
    }

    private static final ImagePreviewHelper INSTANCE = new ImagePreviewHelper();

    private ImageViewerListener     listener;
    private ImageViewerSizeListener sizeListener;

    public static ImagePreviewHelper getInstance() {
        return INSTANCE;
    }

    public ImageViewerListener getListener() {
        return listener;
    }

    public void setListener(ImageViewerListener listener) {
        this.listener = listener;
    }

    public ImageViewerSizeListener getOnViewSizeListener() {
        return sizeListener;
    }

    public void setOnViewSizeListener(ImageViewerSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }
}
