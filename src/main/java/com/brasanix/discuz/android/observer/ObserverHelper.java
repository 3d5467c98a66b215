/*
 * Holds one ActivityObservable for the whole process behind a static singleton. The code that
 * learns of a finished original download and the screens that registered ActivityObservers
 * therefore share one observer list.
 */
package com.brasanix.discuz.android.observer;

import android.database.Observable;

public class ObserverHelper {

    public static class ActivityObservable extends Observable<ActivityObserver> {

        public void notifyDownLoadGotyeBigPicture() {
            // Observable's own register and unregister methods lock the same mObservers, so the
            // list cannot change during this loop.
            synchronized (mObservers) {
                for (ActivityObserver observer : mObservers) {
                    observer.downLoadGotyeBigPicture();
                }
            }
        }
    }

    private static final ObserverHelper INSTANCE = new ObserverHelper();

    private final ActivityObservable activityObservable = new ActivityObservable();

    public static ObserverHelper getInstance() {
        return INSTANCE;
    }

    public ActivityObservable getActivityObservable() {
        return activityObservable;
    }
}
