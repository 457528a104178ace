/*
 * Robolectric checks that toTensorRegion turns a bitmap region into a normalised float tensor laid
 * out one colour plane at a time, and that fillBuffer refuses a buffer that is too small before
 * writing anything.
 */
package cn.com.pelrara.publicinspect.egovaface.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.nio.FloatBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pytorch.Tensor;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapTensorUtilsTest {
    private static final float[] MEAN = {10f, 20f, 30f};
    private static final float[] STD = {1f, 2f, 5f};

    @Test
    public void regionBecomesChannelPlanes() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 1, Color.rgb(110, 40, 80));
        bitmap.setPixel(2, 1, Color.rgb(20, 220, 255));
        // The region is the 2x1 strip starting at (1,1), covering exactly the two pixels set
        // above.
        Tensor tensor = BitmapTensorUtils.toTensorRegion(bitmap, 1, 1, 2, 1, MEAN, STD);
        // The shape is batch 1, 3 channels, height 1 and width 2. The expected R values are
        // (110-10)/1=100 and (20-10)/1=10, the G values (40-20)/2=10 and (220-20)/2=100, and the B
        // values (80-30)/5=10 and (255-30)/5=45.
        assertArrayEquals(new long[]{1, 3, 1, 2}, tensor.shape());
        // R plane, then G plane, then B plane: (value - mean) / std on the 0..255 scale
        assertArrayEquals(new float[]{100f, 10f, 10f, 100f, 10f, 45f}, tensor.getDataAsFloatArray(), 1e-4f);
    }

    @Test
    public void tooSmallBufferIsRefusedBeforeWriting() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A 2x2 region needs 3*4=12 floats, and writing from offset 1 would need 13, one more than
        // this buffer holds.
        FloatBuffer buffer = FloatBuffer.allocate(12);
        try {
            BitmapTensorUtils.fillBuffer(bitmap, 0, 0, 2, 2, MEAN, STD, buffer, 1);
            fail();
        } catch (IllegalStateException expected) {
            // A freshly allocated FloatBuffer is all zeros, so a zero at offset 1 shows that
            // nothing was written.
            assertEquals(0f, buffer.get(1), 0f);
        }
    }
}
