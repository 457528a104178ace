package org.pytorch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for PyTorch Android's Module, the engine that runs a trained model (its native code is built
 * for Android devices only, and the trained models are not in the project). load reads the model
 * file; forward answers zero-filled outputs of the shapes the app reads, so nothing is ever detected:
 * for a 1x3xHxW frame of at least 128 px, the face detector's tuple (boxes Ax4, scores Ax3,
 * landmarks Ax16, pose Ax3, one anchor pair per 32 and per 64 px cell); for a smaller crop, the
 * anti-spoof classifier's 1x3 scores.
 */
public class Module {

    private final String path;
    private final long size;

    private Module(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public static Module load(String modelPath) {
        File file = new File(modelPath);
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (bytes.length == 0) {
                throw new IllegalArgumentException("Empty model file " + modelPath);
            }
            return new Module(modelPath, bytes.length);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model file " + modelPath, e);
        }
    }

    public IValue forward(IValue... inputs) {
        long[] shape = inputs[0].toTensor().shape();
        long h = shape[2];
        long w = shape[3];
        if (Math.min(h, w) < 128) {
            return IValue.from(Tensor.fromBlob(new float[3], new long[]{1, 3}));
        }
        int anchors = (int) (2 * cells(h, 32) * cells(w, 32) + 2 * cells(h, 64) * cells(w, 64));
        return IValue.tupleFrom(zeros(anchors, 4), zeros(anchors, 3), zeros(anchors, 16), zeros(anchors, 3));
    }

    private static long cells(long side, int stride) {
        return (side + stride - 1) / stride;
    }

    private static IValue zeros(int anchors, int width) {
        return IValue.from(Tensor.fromBlob(new float[anchors * width], new long[]{1, anchors, width}));
    }

    @Override
    public String toString() {
        return "Module(" + path + ", " + size + " bytes)";
    }
}
