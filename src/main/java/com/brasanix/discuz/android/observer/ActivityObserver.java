package com.brasanix.discuz.android.observer;

/**
 * Empty body, so an observer overrides only the events it needs.
 */
public class ActivityObserver {

    /** A message's original picture has been downloaded. */
    public void downLoadGotyeBigPicture() {
    }
}
