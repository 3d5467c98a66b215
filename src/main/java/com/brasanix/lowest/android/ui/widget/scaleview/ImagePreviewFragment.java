/*
 * Shows one image of the viewer as a pager page, using a ScaleView created in each onCreateView
 * and loaded through Universal Image Loader. GIFs are first copied into the app's image cache on a
 * background task and shown from that file. The hosting activity must implement
 * ImageViewerFragmentSelectedListener: a tap is forwarded to onSingleTap, and onSelected is called
 * if this page is the pager's current item when its view is made. The model and position live only
 * in the arguments bundle set by newInstance, so they survive re-creation.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasanix.lowest.android.ui.widget.gif.GifCache;
import com.brasanix.lowest.base.utils.MCLibIOUtil;
import com.brasanix.lowest.base.utils.MCStringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImagePreviewFragment extends Fragment {

    public interface ImageViewerFragmentSelectedListener {
        ViewPager getViewPager();
        void onSingleTap();
        void onSelected();
    }

    /**
     * Shared by every page. Disk caching means an image once displayed can later be found in the
     * loader's disk cache.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

    private ScaleView imageView;

    /**
     * The position is stored so onCreateView can compare it with the pager's current item.
     */
    public static ImagePreviewFragment newInstance(RichImageModel model, int position) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putSerializable("model", model);
        fragment.getArguments().putInt("position", position);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the activity does not implement the listener.
        final ImageViewerFragmentSelectedListener listener = (ImageViewerFragmentSelectedListener) getActivity();
        imageView = new ScaleView(getActivity());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleTap();
            }
        });
        final String url = getImageUrl();
        // The extension is whatever follows the last dot, compared in lower case, so "a.GIF"
        // counts. A URL without a dot yields the whole URL, which is not "gif".
        if ("gif".equals(MCStringUtil.getExtensionName(url).toLowerCase())) {
            // A GIF is fetched into the app's own cache, where the save finds it, and shown from there.
            final File gif = new File(MCLibIOUtil.getImageCachePathByApp(getActivity()) + GifCache.getHash(url));
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The copy's result is ignored. On failure copy deletes the file, so the
                    // display below has nothing to load.
                    MCLibIOUtil.copy(url, gif);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after the copy and loads the local file through its
                    // file URI like any other image.
                    ImageLoader.getInstance().displayImage(Uri.fromFile(gif).toString(), imageView, OPTIONS);
                }
            }.execute();
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
        }
        // A page built off-screen by the pager skips this. The current page reports itself
        // selected as soon as its view exists.
        if (listener.getViewPager().getCurrentItem() == getArguments().getInt("position")) {
            listener.onSelected();
        }
        return imageView;
    }

    public RichImageModel getImageModel() {
        return (RichImageModel) getArguments().getSerializable("model");
    }

    public String getImageUrl() {
        return getImageModel().getImageUrl();
    }

    /**
     * Null until onCreateView has run.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
