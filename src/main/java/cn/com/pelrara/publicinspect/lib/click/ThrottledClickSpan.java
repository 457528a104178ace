/*
 * Clickable text span that passes a click to onThrottledClick only if more than 2000 ms have
 * passed since the last one it passed.
 */
package cn.com.pelrara.publicinspect.lib.click;

import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class ThrottledClickSpan  extends ClickableSpan {
    long lastClickTime = -1;//上次按钮的的生效时间

    @Override
    public void onClick(@NonNull View view) {
        long currentTime = System.currentTimeMillis();
        // Starting at -1 lets the first click through; a click 1500 ms after an accepted one is
        // dropped and doesn't reset the timer.
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            onThrottledClick(view);
        }
    }

    /**
     * 限流点击，用户需要实现
     */
    public abstract void onThrottledClick(@NonNull View view);

}
