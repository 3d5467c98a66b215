package com.brasanix.lowest.base.utils;

public class MCAsyncTaskLoaderImage {

    /** The cache file name of a URL, named as Universal Image Loader names its own. */
    public static String getHash(String url) {
        // Throws NullPointerException for a null url; two urls may share a hash.
        return String.valueOf(url.hashCode());
    }
}
