package unnamed;

import java.util.Arrays;

/** Appends to arrays that grow when full; callers keep the returned array and the count. */
public final class GrowableArrays {
    private GrowableArrays() {
    }

    public static int[] appendInt(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            array = Arrays.copyOf(array, Math.max(4, currentSize * 2));
        }
        array[currentSize] = element;
        return array;
    }

    public static <T> T[] appendItem(T[] array, int currentSize, T element) {
        if (currentSize + 1 > array.length) {
            array = Arrays.copyOf(array, Math.max(4, currentSize * 2));
        }
        array[currentSize] = element;
        return array;
    }
}
