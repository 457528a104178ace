// Stand-in for QMUI 1.x's QMUIProgressBar: a bar filled to progress / 100 with the text of its text
// generator drawn in the middle.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QMUIProgressBar extends View {
    /**
     * The maximum is fixed at 100 in this stub, while QMUI's bar takes its maximum from
     * setMaxValue or a layout attribute.
     */
    private static final int MAX_VALUE = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mValue;
    private QMUIProgressBarTextGenerator mTextGenerator;

    public QMUIProgressBar(Context context) {
        this(context, null);
    }

    public QMUIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mValue;
    }

    /** May be called from any thread; the value is kept within 0..100. */
    public void setProgress(int progress) {
        mValue = Math.max(0, Math.min(progress, MAX_VALUE));
        postInvalidate();
    }

    public void setQMUIProgressBarTextGenerator(QMUIProgressBarTextGenerator textGenerator) {
        mTextGenerator = textGenerator;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // The colors are fixed in this stub, while QMUI reads them from the view's attributes.
        mPaint.setColor(Color.rgb(0x00, 0x7a, 0xff));
        canvas.drawRect(0, 0, getWidth() * mValue / (float) MAX_VALUE, getHeight(), mPaint);
        if (mTextGenerator != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(getHeight() * 0.6f);
            canvas.drawText(mTextGenerator.generateText(this, mValue, MAX_VALUE),
                    getWidth() / 2f, getHeight() * 0.75f, mPaint);
        }
    }

    public interface QMUIProgressBarTextGenerator {
        String generateText(QMUIProgressBar progressBar, int value, int maxValue);
    }
}
