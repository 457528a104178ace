/*
 * Checks that CircleProgressHelper keeps setProgress within 0 to 100: -5 reads back as 0, 140 as
 * 100, and 42 comes back unchanged.
 */
package cn.com.pelrara.publicinspect.face.base.progress;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressHelperTest {

    @Test
    public void clampsProgressToPercentRange() {
        // A bare View is all the helper needs, with Robolectric's application as its Context.
        CircleProgressHelper helper = new CircleProgressHelper(new View(RuntimeEnvironment.getApplication()));
        helper.setProgress(-5);
        assertEquals(0, helper.getProgress());
        helper.setProgress(140);
        assertEquals(100, helper.getProgress());
        helper.setProgress(42);
        assertEquals(42, helper.getProgress());
    }
}
