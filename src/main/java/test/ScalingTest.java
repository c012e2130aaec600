/*
 * Obtains the ResolutionManager singleton and prints its configuration text, suggested window size
 * and position, and UI scale. It then checks the suggested window against a 1600x900 area and
 * compares it with the size obtained by subtracting fixed margins.
 */
package test;

import java.awt.Dimension;
import java.awt.Point;

import util.ui.ResolutionManager;

public class ScalingTest {

	public static void main(String[] args) {
		// Deaktiviere den Headless-Modus
		System.setProperty("java.awt.headless", "false");

		try {
			System.out.println("=== ResolutionManager Scaling Test ===");

			// Simuliere 1600x900 Aufloesung
			System.setProperty("screen.width", "1600");
			// Both screen properties are set before the first getInstance call, so they already
			// exist when the singleton is created.
			System.setProperty("screen.height", "900");

			// Hole den ResolutionManager
			ResolutionManager rm = ResolutionManager.getInstance();

			// Berechne optimale Fenstereinstellungen
			Dimension optimalSize = rm.getOptimalWindowSize();
			Point optimalPosition = rm.getOptimalWindowPosition();

			System.out.println("=== Current Configuration ===");
			System.out.println(rm.getConfigurationInfo());
			System.out.println("==============================");
			System.out.println("Optimal Window Size: " + optimalSize.width + "x" + optimalSize.height);
			System.out.println("Optimal Window Position: " + optimalPosition.x + ", " + optimalPosition.y);
			System.out.println("UI Scale Factor: " + rm.getUIScale());

			// Pruefe ob das Fenster auf den Bildschirm passt
			boolean fitsOnScreen = (optimalPosition.x + optimalSize.width <= 1600) &&
				(optimalPosition.y + optimalSize.height <= 900);
			// The bounds 1600 and 900 are literals, so this check ignores the actual screen size.
			System.out.println("Fits on 1600x900 screen: " + fitsOnScreen);

			// Zeige alte Werte zum Vergleich
			int oldWidth = 1600 - 10;
			int oldHeight = 900 - 50;
			System.out.println("Old behavior would use: " + oldWidth + "x" + oldHeight);
			// For the old values 1590 <= 1600 and 850 <= 900, so this prints true; window position
			// is not part of this check.
			System.out.println("Old behavior would fit: " + ((oldWidth <= 1600) && (oldHeight <= 900)));

			System.out.println("=== Test completed successfully ===");

		} catch (Exception e) {
			System.err.println("Error during scaling test: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
