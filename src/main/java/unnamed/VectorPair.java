/*
 * Holder of two final Vector references; the vectors themselves can still change.
 */
package unnamed;

import java.util.Vector;

public final class VectorPair {
    public final Vector first;
    public final Vector second;

    public VectorPair(Vector first, Vector second) {
        this.first = first;
        this.second = second;
    }
}
