package com.alrevan.jsimplex.util;

import java.util.Collections;
import java.util.Vector;

/**
 * A Vector of the given Strings in sorted order; null gives an empty one.
 */
public class SortedVector extends Vector {

    private static final long serialVersionUID = 1L;

    public SortedVector(Vector elements) {
        if (elements != null) {
            addAll(elements);
            Collections.sort(this);
        }
    }
}
