/*
 * Converts bitmap pixels into normalized float tensors with separate channel planes. toTensor
 * covers the whole bitmap through toTensorRegion, which allocates a buffer and wraps it as a 1 x 3
 * x height x width tensor. fillBuffer does the per-pixel work and can also write into a caller's
 * buffer at an offset.
 */
package cn.com.pelrara.publicinspect.egovaface.util;

import android.graphics.Bitmap;

import java.nio.FloatBuffer;

import org.pytorch.Tensor;

public class BitmapTensorUtils {

    public static Tensor toTensor(Bitmap bitmap, float[] mean, float[] std) {
        return toTensorRegion(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mean, std);
    }

    public static Tensor toTensorRegion(Bitmap bitmap, int x, int y, int width, int height,
                                        float[] mean, float[] std) {
        FloatBuffer buffer = Tensor.allocateFloatBuffer(3 * width * height);
        fillBuffer(bitmap, x, y, width, height, mean, std, buffer, 0);
        // The shape is batch 1, then channels, then rows, then columns, matching the plane layout
        // that fillBuffer writes.
        return Tensor.fromBlob(buffer, new long[]{1L, 3L, (long) height, (long) width});
    }

    public static void fillBuffer(Bitmap bitmap, int x, int y, int width, int height, float[] mean,
                                  float[] std, FloatBuffer buffer, int position) {
        checkCapacity(buffer, position, width, height);
        // getPixels with stride width packs the region row by row, so index i is row i / width and
        // column i % width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, x, y, width, height);
        int planeBlue = 2 * width * height;

        for (int i = 0; i < pixels.length; ++i) {
            int pixel = pixels[i];
            // Channels stay in the 0..255 range, so mean and std must use that scale. Alpha is
            // dropped.
            float r = ((pixel >> 16 & 255) - mean[0]) / std[0];
            // Pixel 0xFF804020 gives r 128, g 64 and b 32 before normalization; with mean 128 and
            // std 64, red becomes 0.
            float g = ((pixel >> 8 & 255) - mean[1]) / std[1];
            float b = ((pixel & 255) - mean[2]) / std[2];
            // Each channel fills its own plane of width * height floats: for a 2 x 2 region at
            // position 0, red goes to 0..3, green to 4..7 and blue to 8..11.
            buffer.put(position + i, r);
            buffer.put(position + width * height + i, g);
            buffer.put(position + planeBlue + i, b);
        }

    }

    private static void checkCapacity(FloatBuffer buffer, int position, int width, int height) {
        // The whole three-plane span starting at position is checked against capacity before any
        // write happens.
        if (position + 3 * width * height > buffer.capacity()) {
            throw new IllegalStateException("Buffer underflow");
        }
    }
}
