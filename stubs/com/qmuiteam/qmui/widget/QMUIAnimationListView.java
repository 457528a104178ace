// Stand-in for QMUI 1.x's QMUIAnimationListView: a plain ListView (no change animations).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class QMUIAnimationListView extends ListView {

    public QMUIAnimationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
