/*
 * Holds only the kind fixed at construction and has no behavior.
 */
package callbacks;

/**
 * The callbacks the input sink is built with; kind says which.
 */
public final class SinkCallbacks {
    public final int kind;

    public SinkCallbacks(int kind) {
        this.kind = kind;
    }
}
