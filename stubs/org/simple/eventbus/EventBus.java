// Stand-in for AndroidEventBus (org.simple.eventbus): post(event, tag) calls, on each registered
// object, every @Subscriber method of that tag whose parameter takes the event, on the thread its
// mode names.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        for (Object target : mSubscribers) {
            for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscriber s = method.getAnnotation(Subscriber.class);
                    if (s != null && s.tag().equals(tag) && method.getParameterTypes().length == 1
                            && MethodType.methodType(method.getParameterTypes()[0]).wrap().returnType().isInstance(event)) {
                        deliver(s.mode(), target, method, event);
                    }
                }
            }
        }
    }

    private void deliver(ThreadMode mode, final Object target, final Method method, final Object event) {
        Runnable call = () -> {
            try {
                method.setAccessible(true);
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        if (mode == ThreadMode.ASYNC) {
            new Thread(call).start();
        } else if (mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(call);
        } else {
            call.run();
        }
    }
}
