package org.pytorch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * Stand-in for PyTorch Android's float tensor (pytorch_android is served, but only with native code
 * built for Android devices): a shape and a float buffer holding the data in row-major order.
 */
public class Tensor {

    private final FloatBuffer data;
    private final long[] shape;

    private Tensor(FloatBuffer data, long[] shape) {
        this.data = data;
        this.shape = shape.clone();
    }

    public static FloatBuffer allocateFloatBuffer(int numElements) {
        return ByteBuffer.allocateDirect(numElements * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static Tensor fromBlob(FloatBuffer data, long[] shape) {
        if (data.capacity() != numel(shape)) {
            throw new IllegalArgumentException("Shape " + Arrays.toString(shape) + " needs " + numel(shape) + " elements, buffer has " + data.capacity());
        }
        return new Tensor(data, shape);
    }

    public static Tensor fromBlob(float[] data, long[] shape) {
        FloatBuffer buffer = allocateFloatBuffer(data.length);
        buffer.put(data);
        return fromBlob(buffer, shape);
    }

    public static long numel(long[] shape) {
        long n = 1;
        for (long dim : shape) {
            n *= dim;
        }
        return n;
    }

    public long[] shape() {
        return shape.clone();
    }

    public float[] getDataAsFloatArray() {
        float[] out = new float[data.capacity()];
        FloatBuffer view = data.duplicate();
        view.rewind();
        view.get(out);
        return out;
    }
}
