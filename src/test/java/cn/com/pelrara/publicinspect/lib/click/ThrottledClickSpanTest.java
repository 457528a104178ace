/*
 * Checks that ThrottledClickSpan passes a click on to onThrottledClick only when more than two
 * seconds have gone by since the last accepted one.
 */
package cn.com.pelrara.publicinspect.lib.click;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThrottledClickSpanTest {
    private int clicks;

    @Test
    public void dropsSecondClickWithinTwoSeconds() {
        ThrottledClickSpan span = new ThrottledClickSpan() {
            @Override
            public void onThrottledClick(View view) {
                clicks++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        span.onClick(view);
        span.onClick(view);
        assertEquals(1, clicks);
        // Moving lastClickTime back 2001 ms puts the third click past the window without sleeping.
        span.lastClickTime -= 2001;
        span.onClick(view);
        assertEquals(2, clicks);
    }
}
