// Stand-in for the app's log facade that the files know only by its decompiled name (c.a.a), writing
// to android.util.Log: a / b / d = debug / info / error. a(String) both logs its text and answers a
// logger with that text as its tag, as the files use it both ways.
package c.a;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "c.a";

    private a_2() {
    }

    public static Tagged a(String message) {
        Log.d(TAG, String.valueOf(message));
        return new Tagged(String.valueOf(message));
    }

    public static void a(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void b(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void b(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /** a / b / c / d = debug / info / warn / error under its tag. */
    public static final class Tagged {
        private final String mTag;

        Tagged(String tag) {
            mTag = tag;
        }

        public void a(String message) {
            Log.d(mTag, String.valueOf(message));
        }

        public void b(String message) {
            Log.i(mTag, String.valueOf(message));
        }

        public void c(String message) {
            Log.w(mTag, String.valueOf(message));
        }

        public void d(String message, Throwable t) {
            Log.e(mTag, String.valueOf(message), t);
        }
    }
}
