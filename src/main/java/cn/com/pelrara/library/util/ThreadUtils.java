/*
 * Sends work either to the shared AsyncTask thread pool or to the main thread. init has to run
 * before postToMainThread, or before runOnMainThread is called from a background thread, because
 * the main-thread Handler is created only there.
 */
package cn.com.pelrara.library.util;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Android 线程辅助类
 */
public class ThreadUtils
{
    private static Application application;
    private static Handler mainHandler;

    public static synchronized void init(Application application)
    {
        // Only the first call takes effect; later calls keep the first Application even if a
        // different one is passed.
        if (ThreadUtils.application != null)
        {
            return;
        }
        ThreadUtils.application = application;
        if (ThreadUtils.mainHandler == null)
        {
            ThreadUtils.mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void execute(Runnable runnable)
    {
        getExecutor().execute(runnable);
    }

    /**
     * 获取SDK默认线程池
     */
    public static Executor getExecutor()
    {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * 在主线程中执行任务：当前已是主线程则立即执行，否则投递到主线程队列
     */
    public static void runOnMainThread(Runnable r)
    {
        // Comparing against the main looper's thread lets main-thread callers run synchronously
        // instead of waiting for a later pass of the message queue.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            r.run();
        } else
        {
            postToMainThread(r);
        }
    }

    /**
     * 将一个任务放到主线程队列中进行执行
     */
    public static void postToMainThread(Runnable r)
    {
        mainHandler.post(r);
    }
}
