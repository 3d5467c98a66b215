/*
 * Starts the image viewer for one chat. It builds a RichImageModel list from every media-carrying
 * message listed under the peer's id and notes the URL of the tapped message. It then installs a
 * viewer listener on ImagePreviewHelper and launches MsgImagePreviewActivity with all of this as
 * intent extras.
 */
package com.brasanix.discuz.module.msg.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brasanix.discuz.module.msg.fragment.activity.MsgImagePreviewActivity;
import com.brasanix.lowest.android.ui.widget.scaleview.ImagePreviewHelper;
import com.brasanix.lowest.android.ui.widget.scaleview.RichImageModel;
import com.gotye.api.GotyeMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MsgImagePreviewHelper {

    public interface MsgImagePreviewListener {
        void sharePic(Activity activity, RichImageModel imageModel, String imagePath);
    }

    private static final MsgImagePreviewHelper INSTANCE = new MsgImagePreviewHelper();

    private MsgImagePreviewListener listener;

    public static MsgImagePreviewHelper getInstance() {
        return INSTANCE;
    }

    public MsgImagePreviewListener getListener() {
        return listener;
    }

    /** Opens the viewer on the image of the message tapped. */
    public void openImagePreview(final Context context, long toUserId, long msgId) {
        // Universal Image Loader is initialised with default settings before the viewer displays
        // anything.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        GotyeMsgHelper msgHelper = GotyeMsgHelper.getInstance(context);
        ArrayList<RichImageModel> images = new ArrayList<RichImageModel>();
        // Stays null when no listed message has msgId, for example -1. The activity then receives
        // a null current URL.
        String currentUrl = null;
        // The peer is looked up by its id written as a decimal string, so 42 becomes "42". Each
        // message's db id goes into the model as its originalIndex.
        for (GotyeMessage message : msgHelper.getMessageListForBigPicture(msgHelper.getNewGotyeUser("" + toUserId))) {
            images.add(new RichImageModel(message.getMedia().getUrl(), message.getDbId()));
            if (message.getDbId() == msgId) {
                currentUrl = message.getMedia().getUrl();
            }
        }
        // Replaces whatever listener the shared ImagePreviewHelper held, so the viewer opened last
        // decides the permission check. Page selections are ignored here.
        ImagePreviewHelper.getInstance().setListener(new ImagePreviewHelper.ImageViewerListener() {
            @Override
            public boolean downPermssion() {
                // The write permission is checked against the given context each time the viewer
                // asks, not once at opening.
                return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public void onViewerPageSelect(int position) {
            }
        });
        // The model list travels as a Serializable ArrayList extra, so every RichImageModel in it
        // must serialize. toUserId and msgId go along as longs.
        context.startActivity(new Intent(context, MsgImagePreviewActivity.class)
                .putExtra(MsgImagePreviewActivity.INTENT_IMAGE_LIST, images)
                .putExtra(MsgImagePreviewActivity.TO_USER_ID, toUserId)
                .putExtra(MsgImagePreviewActivity.MSG_ID_CLICK, msgId)
                .putExtra(MsgImagePreviewActivity.INTENT_CURRENT_URL, currentUrl));
    }
}
