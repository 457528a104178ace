// Stand-in for QMUI 1.x's QMUIDialog and its builders, as a plain Android dialog. CustomDialogBuilder's
// content is what a subclass's onCreateContent adds.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
            if (mMessage != null) {
                TextView text = new TextView(mContext);
                text.setText(mMessage);
                text.setPadding(0, 24, 0, 24);
                parent.addView(text);
            }
        }
    }

    public static class MenuDialogBuilder extends QMUIDialogBuilder<MenuDialogBuilder> {
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;

        public MenuDialogBuilder(Context context) {
            super(context);
        }

        public MenuDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Each call here replaces the items and listener given before, while QMUI's addItems
            // appends to the items already added.
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, ViewGroup parent) {
            for (int i = 0; i < mItems.length; i++) {
                final int which = i;
                TextView item = new TextView(mContext);
                item.setText(mItems[i]);
                item.setPadding(0, 30, 0, 30);
                item.setOnClickListener(v -> mListener.onClick(dialog, which));
                parent.addView(item);
            }
        }
    }

    /**
     * There is no setLayout here, unlike QMUI's CustomDialogBuilder, so the content stays empty
     * unless a subclass overrides onCreateContent.
     */
    public static class CustomDialogBuilder extends QMUIDialogBuilder<CustomDialogBuilder> {
        public CustomDialogBuilder(Context context) {
            super(context);
        }
    }
}
