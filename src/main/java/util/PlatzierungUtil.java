/*
 * Array helpers: a linear search using equals, and an in-place right rotation built from three
 * reversals.
 */
package util;

/**
 * Hilfsmethoden für den Platzierung-Prozess.
 */
public final class PlatzierungUtil {

    private PlatzierungUtil() {
        // Private Konstruktor verhindert Instanziierung
    }

    /**
     * Returns the first index whose element equals targetValue, or -1. Elements must be non-null
     * because equals is called on them.
     */
    public static int findIndex(final String[] arrayToCheck, final String targetValue) {
        for (int i = 0; i < arrayToCheck.length; i++) {
            if (arrayToCheck[i].equals(targetValue)) {
                return i;
            }
        }
        return -1;
    }

    public static void rotateArray(int[] array, int shiftRightBy) {
        if (array == null) {
            throw new IllegalArgumentException("Das Array darf nicht null sein.");
        }

        int n = array.length;
        // Maps any shift, negative ones included, into 0 to n-1: with n=5, -1 becomes 4, which is
        // a left rotation by one.
        int shift = ((shiftRightBy % n) + n) % n;

        // With shift 2, [1,2,3,4,5] becomes [5,4,3,2,1], then [4,5,3,2,1], then [4,5,1,2,3].
        reverse(array, 0, n - 1);
        reverse(array, 0, shift - 1);
        reverse(array, shift, n - 1);
    }

    public static void reverse(int[] array, int start, int end) {
        while (start < end) {
            int temp = array[start];
            array[start] = array[end];
            array[end] = temp;
            start++;
            end--;
        }
    }
}
