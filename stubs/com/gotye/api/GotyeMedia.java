/* Stand-in for the Gotye SDK's media: its URL and pathEx, its local copy, empty until fetched. */
package com.gotye.api;

public class GotyeMedia {

    private final String url;
    String pathEx = "";

    public GotyeMedia(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPathEx() {
        return pathEx;
    }
}
