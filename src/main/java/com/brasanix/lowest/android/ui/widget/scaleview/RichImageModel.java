/*
 * An immutable, serializable pair of an image URL and a long index, passed in intent extras and
 * fragment arguments. MsgImagePreviewHelper fills the index with the message's db id.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import java.io.Serializable;

public class RichImageModel implements Serializable {

    private final String imageUrl;
    private final long   originalIndex;

    public RichImageModel(String imageUrl, long originalIndex) {
        this.imageUrl = imageUrl;
        this.originalIndex = originalIndex;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getOriginalIndex() {
        return originalIndex;
    }
}
