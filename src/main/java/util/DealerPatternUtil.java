/*
 * Gives, for each game number, a 0/1 pattern for 4 to 7 players, shifted by the game number.
 * findGeberPattern picks a fixed base pattern, copies it and rotates the copy right by the game
 * number, using three in-place reversals.
 */
package util;

import java.util.Arrays;

public final class DealerPatternUtil {
    private static final int[] VIER_SPIELER_PATTERN = {1, 1, 1, 1};
    private static final int[] FÜNF_SPIELER_PATTERN = {0, 1, 1, 1, 1};
    private static final int[] SECHS_SPIELER_PATTERN = {0, 1, 1, 0, 1, 1};
    private static final int[] SIEBEN_SPIELER_PATTERN = {0, 1, 0, 1, 0, 1, 1};

    private DealerPatternUtil() {
        // Utility-Klasse
    }

    /**
     * A player count outside 4 to 7 falls back to the four-player pattern. The copy keeps the
     * shared constants unchanged.
     */
    public static int[] findGeberPattern(int spielNummer, int anzahlSpieler) {
        int[] pattern = switch (anzahlSpieler) {
            case 4 -> VIER_SPIELER_PATTERN;
            case 5 -> FÜNF_SPIELER_PATTERN;
            case 6 -> SECHS_SPIELER_PATTERN;
            case 7 -> SIEBEN_SPIELER_PATTERN;
            default -> VIER_SPIELER_PATTERN;
        };

        int[] patternCopy = Arrays.copyOf(pattern, pattern.length);
        rotateArray(patternCopy, spielNummer);
        return patternCopy;
    }

    public static void rotateArray(int[] array, int d) {
        if (array == null || d < 0) {
            throw new IllegalArgumentException("Das Array darf nicht null sein und d muss >= 0 sein.");
        }

        int n = array.length;
        // Rotation is right by d mod n. Example: {0,1,1,1,1} with d=1 gives {1,1,1,1,0} after
        // reversing all, then {1,0,1,1,1} after reversing the tail from index 1; d=6 also rotates
        // by 1.
        d = d % n; // Um überflüssige Rotationen zu vermeiden

        reverse(array, 0, n - 1);
        reverse(array, 0, d - 1);
        reverse(array, d, n - 1);
    }

    private static void reverse(int[] array, int start, int end) {
        while (start < end) {
            int temp = array[start];
            array[start] = array[end];
            array[end] = temp;
            start++;
            end--;
        }
    }
}
