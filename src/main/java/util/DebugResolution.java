/*
 * Prints the screen size, scale factors and compact-mode flag that ResolutionManager computes,
 * plus a sample card width and the scaling-related system properties. It is a standalone console
 * check and changes no state.
 */
package util;

import util.ui.ResolutionManager;

/**
 * Debug-Utility um die aktuelle Auflösungserkennung zu überprüfen
 */
public class DebugResolution {

    public static void main(String[] args) {
        System.out.println("=== RESOLUTION DEBUG ===");

        // Uses the shared singleton, so the values are the ones the application itself would see.
        ResolutionManager rm = ResolutionManager.getInstance();

        // Hauptinformation ausgeben (enthält alle wichtigen Details)
        System.out.println(rm.getConfigurationInfo());

        // Zusätzliche Details
        System.out.println("\n=== ZUSÄTZLICHE DETAILS ===");
        System.out.println("Screen Width: " + rm.getScreenWidth());
        System.out.println("Screen Height: " + rm.getScreenHeight());
        System.out.println("UI Scale: " + rm.getUIScale());
        System.out.println("Image Scale: " + rm.getImageScale());
        System.out.println("Component Scale: " + rm.getComponentScale());
        System.out.println("Table Scale: " + rm.getTableScale());
        System.out.println("Is Compact Resolution: " + rm.isCompactResolution());

        // Teste Kartengrößen
        int testWidth = 136;
        // The cast cuts toward zero. With a scale of 1.25, 136 becomes 170; with 0.9, 122.4
        // becomes 122.
        int scaledWidth = (int) (testWidth * rm.getImageScale());
        System.out.println("\nErwartete Kartengröße:");
        System.out.println("Original: " + testWidth + "px");
        System.out.println("Skaliert: " + scaledWidth + "px (Faktor: " + rm.getImageScale() + ")");

        // System Properties
        System.out.println("\n=== SYSTEM PROPERTIES ===");
        // A property that is not set prints as "null".
        System.out.println("flatlaf.uiScale: " + System.getProperty("flatlaf.uiScale"));
        System.out.println("sun.java2d.uiScale: " + System.getProperty("sun.java2d.uiScale"));
        System.out.println("flatlaf.defaultFont: " + System.getProperty("flatlaf.defaultFont"));
    }
}
