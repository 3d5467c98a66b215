/* Stand-in for the Gotye chat SDK, which no registry serves: conversations kept in memory, media fetched from its URL. */
package com.gotye.api;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GotyeAPI {

    public static final int CODE_OK = 0, CODE_WAITING = 1, CODE_FAILED = 2;

    public interface DownloadListener {
        void onDownloadMediaInMessage(int code, GotyeMessage message);
    }

    private static final GotyeAPI INSTANCE = new GotyeAPI();

    private final Map<String, List<GotyeMessage>> conversations = new HashMap<String, List<GotyeMessage>>();
    private long lastDbId;
    private DownloadListener downloadListener;

    public static GotyeAPI getInstance() {
        return INSTANCE;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public synchronized void receiveMessage(GotyeMessage message) {
        message.dbId = ++lastDbId;
        conversations.computeIfAbsent(message.getSender().getName(), name -> new ArrayList<GotyeMessage>()).add(message);
    }

    public synchronized List<GotyeMessage> getMessageList(GotyeUser user) {
        return new ArrayList<GotyeMessage>(conversations.computeIfAbsent(user.getName(), name -> new ArrayList<GotyeMessage>()));
    }

    /** Reads the media's URL into a local file, its pathEx; the listener hears the code on the main thread. */
    public int downloadMediaInMessage(final GotyeMessage message) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try (InputStream in = new URL(message.getMedia().getUrl()).openStream()) {
                    File original = File.createTempFile("gotye", null);
                    Files.copy(in, original.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    message.getMedia().pathEx = original.getPath();
                    return CODE_OK;
                } catch (Exception e) {
                    return CODE_FAILED;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                downloadListener.onDownloadMediaInMessage(code, message);
            }
        }.execute();
        return CODE_WAITING;
    }
}
