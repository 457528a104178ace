// Stand-in for RxErrorHandler (me.jessyan.rxerrorhandler): hands each error to the response error
// listener with the context it was built with.
package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public final class RxErrorHandler {
    private final Context mContext;
    private final ResponseErrorListener mListener;

    private RxErrorHandler(Context context, ResponseErrorListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void handleError(Throwable t) {
        mListener.handleResponseError(mContext, t);
    }

    public static final class Builder {
        private Context mContext;
        private ResponseErrorListener mListener;

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener listener) {
            mListener = listener;
            return this;
        }

        public RxErrorHandler build() {
            if (mContext == null || mListener == null) {
                throw new IllegalStateException("context and responseErrorListener are required");
            }
            return new RxErrorHandler(mContext, mListener);
        }
    }
}
