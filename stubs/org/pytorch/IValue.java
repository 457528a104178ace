package org.pytorch;

/**
 * Stand-in for PyTorch Android's IValue (see Tensor): a tensor or a tuple of values.
 */
public class IValue {

    private final Tensor tensor;
    private final IValue[] tuple;

    private IValue(Tensor tensor, IValue[] tuple) {
        this.tensor = tensor;
        this.tuple = tuple;
    }

    public static IValue from(Tensor tensor) {
        return new IValue(tensor, null);
    }

    public static IValue tupleFrom(IValue... values) {
        return new IValue(null, values.clone());
    }

    public Tensor toTensor() {
        if (tensor == null) {
            throw new IllegalStateException("Expected IValue type Tensor, actual type Tuple");
        }
        return tensor;
    }

    public IValue[] toTuple() {
        if (tuple == null) {
            throw new IllegalStateException("Expected IValue type Tuple, actual type Tensor");
        }
        return tuple;
    }
}
