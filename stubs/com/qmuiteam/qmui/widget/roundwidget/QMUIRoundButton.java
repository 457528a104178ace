// Stand-in for QMUI 1.x's QMUIRoundButton: a button with a rounded background.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // Fixed in this stub, while QMUI takes radius, border and colors from attributes.
        background.setCornerRadius(1000);
        background.setStroke(2, Color.rgb(0x00, 0x7a, 0xff));
        setBackground(background);
    }
}
