/*
 * Prints, rather than asserts, the arrays DealerPatternUtil.findGeberPattern returns for chosen
 * positions with six and seven players, so the patterns can be checked by eye; main ignores its
 * arguments.
 */
package test.java.util;

import java.util.Arrays;

import util.DealerPatternUtil;

/**
 * Hilfsprogramm zum Anzeigen der Geber-Muster für 6 und 7 Spieler.
 * Dies ist kein echter Test, sondern ein Tool zur Verifizierung der Patterns.
 */
public class PrintDealerPatterns {
    
    public static void main(String[] args) {
        System.out.println("6 Spieler Patterns:");
        // findGeberPattern takes the position first and the player count second; only positions 0,
        // 1, 3 and 5 of the six are printed.
        System.out.println("Position 0: " + Arrays.toString(DealerPatternUtil.findGeberPattern(0, 6)));
        System.out.println("Position 1: " + Arrays.toString(DealerPatternUtil.findGeberPattern(1, 6)));
        System.out.println("Position 3: " + Arrays.toString(DealerPatternUtil.findGeberPattern(3, 6)));
        System.out.println("Position 5: " + Arrays.toString(DealerPatternUtil.findGeberPattern(5, 6)));
        
        System.out.println("\n7 Spieler Patterns:");
        System.out.println("Position 0: " + Arrays.toString(DealerPatternUtil.findGeberPattern(0, 7)));
        System.out.println("Position 2: " + Arrays.toString(DealerPatternUtil.findGeberPattern(2, 7)));
        System.out.println("Position 4: " + Arrays.toString(DealerPatternUtil.findGeberPattern(4, 7)));
        System.out.println("Position 6: " + Arrays.toString(DealerPatternUtil.findGeberPattern(6, 7)));
    }
}
