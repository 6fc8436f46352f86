/*
 * One static varargs helper that copies its arguments, in order, into a new ArrayList.
 */
package com.google.android.voicesearch;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helpers for building lists.
 */
public class Lists {

    /**
     * Returns a new modifiable ArrayList holding the given elements in order.
     */
    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Sized to the element count, so adding the elements never grows the list.
        ArrayList<E> list = new ArrayList<E>(elements.length);
        Collections.addAll(list, elements);
        return list;
    }
}
