// Stand-in for QMUI 1.x's QMUIDialogBuilder (the served QMUI 2.x is AndroidX-only): a plain dialog
// with its title, the content the subclass adds and a row of action buttons.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {
    protected final Context mContext;
    private String mTitle;
    private final List<QMUIDialogAction> mActions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    public T setTitle(String title) {
        mTitle = title;
        return (T) this;
    }

    public T setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public T addAction(QMUIDialogAction action) {
        mActions.add(action);
        return (T) this;
    }

    public T addAction(CharSequence str, QMUIDialogAction.ActionListener listener) {
        return addAction(new QMUIDialogAction(mContext, str, listener));
    }

    public T addAction(int strRes, QMUIDialogAction.ActionListener listener) {
        return addAction(mContext.getString(strRes), listener);
    }

    protected void onCreateContent(QMUIDialog dialog, ViewGroup parent) {
    }

    public QMUIDialog create() {
        QMUIDialog dialog = new QMUIDialog(mContext);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 36, 48, 24);
        // An empty title still gets a view in this stub, while QMUI shows the title only when it
        // is non-null and non-empty.
        if (mTitle != null) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(18);
            root.addView(title);
        }
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(content);
        onCreateContent(dialog, content);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.END);
        for (int i = 0; i < mActions.size(); i++) {
            bar.addView(mActions.get(i).buildView(mContext, dialog, i));
        }
        root.addView(bar);
        dialog.setContentView(root);
        return dialog;
    }

    public QMUIDialog show() {
        QMUIDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
