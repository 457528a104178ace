// Stand-in for QMUI 1.x's QMUIDialogAction: a dialog button whose press calls its listener with the
// dialog and the button's index.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.widget.Button;

public class QMUIDialogAction {
    private final CharSequence mText;
    private final ActionListener mListener;

    public QMUIDialogAction(Context context, CharSequence str, ActionListener listener) {
        mText = str;
        mListener = listener;
    }

    Button buildView(Context context, final QMUIDialog dialog, final int index) {
        Button button = new Button(context);
        button.setText(mText);
        button.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(dialog, index);
            }
        });
        return button;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
