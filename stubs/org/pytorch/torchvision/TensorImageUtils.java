package org.pytorch.torchvision;

import android.graphics.Bitmap;

import org.pytorch.Tensor;

import java.nio.FloatBuffer;

/**
 * Stand-in for PyTorch Android's torchvision TensorImageUtils (see Tensor): a bitmap to a 1x3xHxW
 * float tensor, channels as planes (R, G, B), each value scaled to 0..1 then normalised as
 * (value - mean) / std.
 */
public final class TensorImageUtils {

    public static Tensor bitmapToFloat32Tensor(Bitmap bitmap, float[] mean, float[] std) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int plane = width * height;
        int[] pixels = new int[plane];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        FloatBuffer buffer = Tensor.allocateFloatBuffer(3 * plane);
        for (int i = 0; i < plane; i++) {
            int c = pixels[i];
            buffer.put(i, ((c >> 16 & 0xff) / 255f - mean[0]) / std[0]);
            buffer.put(plane + i, ((c >> 8 & 0xff) / 255f - mean[1]) / std[1]);
            buffer.put(2 * plane + i, ((c & 0xff) / 255f - mean[2]) / std[2]);
        }
        return Tensor.fromBlob(buffer, new long[]{1, 3, height, width});
    }
}
