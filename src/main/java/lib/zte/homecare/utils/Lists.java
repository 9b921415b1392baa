/*
 * Creates an empty, mutable ArrayList whose element type the caller infers.
 */
package lib.zte.homecare.utils;

import java.util.ArrayList;

/** List helpers. */
public class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
