/*
 * Gives a GIF's cache file name by delegating to MCAsyncTaskLoaderImage.getHash.
 */
package com.brasanix.lowest.android.ui.widget.gif;

import com.brasanix.lowest.base.utils.MCAsyncTaskLoaderImage;

public class GifCache {

    public static String getHash(String url) {
        return MCAsyncTaskLoaderImage.getHash(url);
    }
}
