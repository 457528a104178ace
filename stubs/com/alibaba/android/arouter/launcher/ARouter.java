// Stand-in for ARouter (com.alibaba.android.arouter). The served ARouter finds its routes by
// scanning the app's dex files, which the JVM has none of, so the app registers each path with
// register(path, activity class). navigation() starts the activity with the postcard's extras; an
// unknown path only logs. inject(target) runs the target's generated "$$ARouter$$Autowired" class.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ARouter {
    private static final String TAG = "ARouter";
    private static final ARouter INSTANCE = new ARouter();
    private static volatile Application sApplication;
    private final Map<String, Class<?>> mRoutes = new ConcurrentHashMap<>();

    public static void init(Application application) {
        sApplication = application;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public void register(String path, Class<? extends Activity> destination) {
        mRoutes.put(path, destination);
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The group is not needed to find a registered path. */
    public Postcard build(String path, String group) {
        return new Postcard(path);
    }

    /** No providers are registered: answers null. */
    public <T> T navigation(Class<? extends T> service) {
        Log.w(TAG, "no provider for " + service.getName());
        return null;
    }

    /** Starts the activity of the postcard's path from the context, else from the Application. */
    public Object navigation(Context context, Postcard postcard) {
        Class<?> destination = mRoutes.get(postcard.getPath());
        final Context from = context != null ? context : sApplication;
        if (destination == null || from == null) {
            Log.w(TAG, "no route for path " + postcard.getPath());
            return null;
        }
        final Intent intent = new Intent(from, destination).putExtras(postcard.getExtras());
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            from.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> from.startActivity(intent));
        }
        return null;
    }

    public void inject(Object target) {
        String name = target.getClass().getName() + "$$ARouter$$Autowired";
        try {
            ((ISyringe) Class.forName(name, true, target.getClass().getClassLoader())
                    .getConstructor().newInstance()).inject(target);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no " + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
