/* Stand-in for the Gotye SDK's message: its db id, its sender and, for an image, its media. */
package com.gotye.api;

public class GotyeMessage {

    long dbId;
    private final GotyeUser sender;
    private final GotyeMedia media;

    /** Media is null for a text message. */
    public GotyeMessage(GotyeUser sender, GotyeMedia media) {
        this.sender = sender;
        this.media = media;
    }

    public long getDbId() {
        return dbId;
    }

    public GotyeUser getSender() {
        return sender;
    }

    public GotyeMedia getMedia() {
        return media;
    }
}
