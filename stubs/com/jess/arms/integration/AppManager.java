// Stand-in for MVPArms' AppManager: keeps the Application and its living activities.
package com.jess.arms.integration;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> mActivities = new CopyOnWriteArrayList<>();
    private Application mApplication;

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        mActivities.clear();
        // This stub tracks activities through its own lifecycle callbacks, while in MVPArms the
        // framework's activity lifecycle hook adds and removes them.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { mActivities.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { mActivities.remove(activity); }
        });
    }

    public Application getApplication() {
        return mApplication;
    }

    /** Whether an activity of this class lives. */
    public boolean activityClassIsLive(Class<?> activityClass) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == activityClass) {
                return true;
            }
        }
        return false;
    }

    /** Finishes every living activity. */
    public void killAll() {
        // MVPArms removes each activity from its list as it finishes it, while this stub keeps it
        // listed until onActivityDestroyed.
        for (Activity activity : mActivities) {
            activity.finish();
        }
    }
}
