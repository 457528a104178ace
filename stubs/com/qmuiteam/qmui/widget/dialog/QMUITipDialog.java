// Stand-in for QMUI 1.x's QMUITipDialog: a plain dialog showing a spinner for the loading icon type
// and its tip word (Builder), or a layout of the caller's (CustomBuilder).
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        public static final int ICON_TYPE_NOTHING = 0;
        public static final int ICON_TYPE_LOADING = 1;
        private final Context mContext;
        private int mIconType = ICON_TYPE_NOTHING;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setPadding(48, 48, 48, 48);
            // Any type other than loading shows no icon in this stub, while QMUI also draws icons
            // for its success, fail and info types.
            if (mIconType == ICON_TYPE_LOADING) {
                root.addView(new ProgressBar(mContext));
            }
            if (mTipWord != null) {
                TextView text = new TextView(mContext);
                text.setText(mTipWord);
                root.addView(text);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }

    public static class CustomBuilder {
        private final Context mContext;
        private int mLayoutRes;

        public CustomBuilder(Context context) {
            mContext = context;
        }

        public CustomBuilder setContent(int layoutRes) {
            mLayoutRes = layoutRes;
            return this;
        }

        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            dialog.setContentView(LayoutInflater.from(mContext).inflate(mLayoutRes, null));
            return dialog;
        }
    }
}
