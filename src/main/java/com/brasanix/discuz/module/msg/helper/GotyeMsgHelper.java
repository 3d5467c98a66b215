/*
 * Wraps the shared GotyeAPI for the image viewer. It lists a user's messages that carry media and
 * starts downloads of a message's media. As the API's download listener, it turns each download
 * that ends with CODE_OK into notifyDownLoadGotyeBigPicture on the shared ActivityObservable.
 */
package com.brasanix.discuz.module.msg.helper;

import android.content.Context;

import com.brasanix.discuz.android.observer.ObserverHelper;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;

import java.util.ArrayList;
import java.util.List;

public class GotyeMsgHelper implements GotyeAPI.DownloadListener {

    private static GotyeMsgHelper instance;

    private final GotyeAPI api = GotyeAPI.getInstance();

    private GotyeMsgHelper() {
        // Registers this singleton as the API's download listener, replacing any earlier one.
        // Creating the instance through getInstance is therefore what wires up the notification
        // path.
        api.setDownloadListener(this);
    }

    /**
     * The context is not used. The first call creates the instance and later calls return it.
     */
    public static synchronized GotyeMsgHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GotyeMsgHelper();
        }
        return instance;
    }

    public GotyeUser getNewGotyeUser(String name) {
        return new GotyeUser(name);
    }

    /**
     * Keeps only messages whose media is non-null, in the order getMessageList gives them. The
     * result is an empty list when there are none.
     */
    public List<GotyeMessage> getMessageListForBigPicture(GotyeUser user) {
        List<GotyeMessage> images = new ArrayList<GotyeMessage>();
        for (GotyeMessage message : api.getMessageList(user)) {
            if (message.getMedia() != null) {
                images.add(message);
            }
        }
        return images;
    }

    public int downloadMediaInMessage(GotyeMessage message) {
        return api.downloadMediaInMessage(message);
    }

    /** Tells the observers, on the main thread, once an original is in. */
    @Override
    public void onDownloadMediaInMessage(int code, GotyeMessage message) {
        if (code == GotyeAPI.CODE_OK) {
            ObserverHelper.getInstance().getActivityObservable().notifyDownLoadGotyeBigPicture();
        }
    }
}
