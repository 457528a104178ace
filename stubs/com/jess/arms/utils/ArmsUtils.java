// Stand-in for MVPArms' ArmsUtils: the AppComponent from a context, a short message (a toast here,
// as no design-support Snackbar is on the class path) and leaving the app.
package com.jess.arms.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jess.arms.base.App;
import com.jess.arms.di.component.AppComponent;
import com.jess.arms.integration.AppManager;

public final class ArmsUtils {

    private ArmsUtils() {
    }

    public static AppComponent obtainAppComponentFromContext(Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkState(context.getApplicationContext() instanceof App,
                "the Application does not implement com.jess.arms.base.App");
        return ((App) context.getApplicationContext()).getAppComponent();
    }

    public static void snackbarText(final String text) {
        final Application app = AppManager.getAppManager().getApplication();
        if (app == null) {
            Log.i("ArmsUtils", text);
            return;
        }
        Runnable show = () -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Finishes every activity of the app. */
    public static void exitApp() {
        AppManager.getAppManager().killAll();
    }
}
