package test;

import java.awt.Dimension;
import java.awt.Point;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import util.ui.ResolutionManager;

/**
 * Umfassender Test fuer alle geforderten Aufloesungs- und Skalierungs-Kombinationen.
 */
public class ComprehensiveScalingTest {

	/**
	 * The groups follow the three buckets in evaluateScaling: up to 1600x900 counts as small, at
	 * least 3840x2160 counts as 4K, and everything in between counts as medium.
	 */
	private static final TestScenario[] TEST_SCENARIOS = {
		// Kleine Auflösungen mit verschiedenen Skalierungen
		new TestScenario("1600x900 @ 100%", 1600, 900, 1.0),
		new TestScenario("1600x900 @ 125%", 1600, 900, 1.25),
		new TestScenario("1600x900 @ 150%", 1600, 900, 1.5),

		// Mittlere Auflösungen mit verschiedenen Skalierungen
		new TestScenario("1920x1080 @ 100%", 1920, 1080, 1.0),
		new TestScenario("1920x1080 @ 125%", 1920, 1080, 1.25),
		new TestScenario("1920x1080 @ 150%", 1920, 1080, 1.5),
		new TestScenario("1920x1080 @ 175%", 1920, 1080, 1.75),
		new TestScenario("1920x1080 @ 200%", 1920, 1080, 2.0),

		// 2K Auflösungen
		new TestScenario("2560x1440 @ 100%", 2560, 1440, 1.0),
		new TestScenario("2560x1440 @ 125%", 2560, 1440, 1.25),
		new TestScenario("2560x1440 @ 150%", 2560, 1440, 1.5),
		new TestScenario("2560x1440 @ 175%", 2560, 1440, 1.75),
		new TestScenario("2560x1440 @ 200%", 2560, 1440, 2.0),
		new TestScenario("2560x1440 @ 225%", 2560, 1440, 2.25),

		// 4K Auflösungen
		new TestScenario("3840x2160 @ 100%", 3840, 2160, 1.0),
		new TestScenario("3840x2160 @ 125%", 3840, 2160, 1.25),
		new TestScenario("3840x2160 @ 150%", 3840, 2160, 1.5),
		new TestScenario("3840x2160 @ 175%", 3840, 2160, 1.75),
		new TestScenario("3840x2160 @ 200%", 3840, 2160, 2.0),
		new TestScenario("3840x2160 @ 225%", 3840, 2160, 2.25),
		new TestScenario("3840x2160 @ 250%", 3840, 2160, 2.5)};

	public static void main(String[] args) {
		System.out.println("=== Umfassender GUI-Skalierungs-Test ===");
		System.out.println("Testet alle geforderten Auflösungs-/Skalierungs-Kombinationen\n");

		// Scenarios run in order and share the system properties and the singleton, so each run
		// first overwrites the state left by the one before.
		for (TestScenario scenario : TEST_SCENARIOS) {
			testScenario(scenario);
		}

		System.out.println("\n=== Test abgeschlossen ===");
	}

	/**
	 * Every exception is caught here, so one failing scenario only prints an error and the loop
	 * goes on to the next.
	 */
	private static void testScenario(TestScenario scenario) {
		try {
			System.out.println("--- " + scenario.name + " ---");

			// Setze die Test-Bildschirmgroesse
			mockScreenSize(scenario.width, scenario.height);

			// Erstelle ResolutionManager mit Test-Konfiguration
			ResolutionManager manager = createTestResolutionManager(scenario);

			// Teste verschiedene Aspekte der Skalierung
			double uiScale = manager.getUIScale();
			int fontSize = manager.getFontSize();
			int headerSize = manager.getHeaderSize();
			Dimension optimalSize = manager.getOptimalWindowSize();
			Point optimalPosition = manager.getOptimalWindowPosition();

			// Prüfe ob GUI auf Bildschirm passt
			boolean fitsOnScreen = optimalPosition.x + optimalSize.width <= scenario.width &&
				optimalPosition.y + optimalSize.height <= scenario.height;

			// Bewerte die Skalierung
			String evaluation = evaluateScaling(scenario, uiScale, fontSize);

			// The fit check compares the right and bottom window edges with the screen size, and
			// an edge exactly at the border counts as fitting. For example, x=50 with width=1500
			// gives 1550, which is at most 1600.
			System.out.printf("  UI-Skalierung: %.2f\n", uiScale);
			System.out.printf("  Schriftgröße: %d px\n", fontSize);
			System.out.printf("  Header-Größe: %d px\n", headerSize);
			System.out.printf("  Fenstergröße: %dx%d\n", optimalSize.width, optimalSize.height);
			System.out.printf("  Passt auf Bildschirm: %s\n", fitsOnScreen ? "✓" : "✗");
			System.out.printf("  Bewertung: %s\n", evaluation);
			System.out.println();

		} catch (Exception e) {
			System.err.println("Fehler beim Testen von " + scenario.name + ": " + e.getMessage());
		}
	}

	/**
	 * Mockt die Bildschirmgroesse fuer den Test.
	 */
	private static void mockScreenSize(int width, int height) {
		// Setze die Systemeigenschaften fuer den Test
		System.setProperty("test.screen.width", String.valueOf(width));
		System.setProperty("test.screen.height", String.valueOf(height));
	}

	/**
	 * Erstellt einen Test-ResolutionManager.
	 */
	private static ResolutionManager createTestResolutionManager(TestScenario scenario) {
		// This needs a static field named "instance" and the members set below. If one is missing
		// or cannot be set, the reflection error is wrapped in a RuntimeException, which
		// testScenario reports.
		try {
			// Verwende Reflection um den Singleton zu umgehen
			Field instanceField = ResolutionManager.class.getDeclaredField("instance");
			instanceField.setAccessible(true);
			// Clearing the static field makes the next getInstance() build a new manager. Without
			// it, every scenario would reuse the first one's values.
			instanceField.set(null, null); // Reset singleton

			ResolutionManager manager = ResolutionManager.getInstance();

			// Der Manager liest den echten Bildschirm: Aufloesung und Skalierung des Szenarios per
			// Reflection einsetzen, dann Profil und Konfiguration daraus neu bestimmen
			setField(manager, "screenWidth", scenario.width);
			setField(manager, "screenHeight", scenario.height);
			setField(manager, "systemDPIScale", scenario.dpiScale);
			Method detect = ResolutionManager.class.getDeclaredMethod("detectResolutionProfile");
			detect.setAccessible(true);
			Object profile = detect.invoke(manager);
			setField(manager, "currentProfile", profile);
			Field configs = ResolutionManager.class.getDeclaredField("SCALING_CONFIGS");
			configs.setAccessible(true);
			setField(manager, "currentConfig", ((Map<?, ?>) configs.get(null)).get(profile));
			return manager;

		} catch (Exception e) {
			throw new RuntimeException("Konnte Test-ResolutionManager nicht erstellen", e);
		}
	}

	private static void setField(ResolutionManager manager, String name, Object value) throws ReflectiveOperationException {
		Field field = ResolutionManager.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(manager, value);
	}

	/**
	 * Bewertet die Skalierung fuer eine gegebene Konfiguration.
	 */
	private static String evaluateScaling(TestScenario scenario, double uiScale, int fontSize) {
		// Definiere Bewertungskriterien basierend auf Aufloesung und Skalierung

		if (scenario.width <= 1600 && scenario.height <= 900) {
			// Kleine Bildschirme: UI sollte kompakt sein
			if (uiScale <= 0.8 && fontSize >= 10) {
				// Small screens are optimal only with a scale of at most 0.8 and a font of at
				// least 10 px. A scale of exactly 1.2 is still rated acceptable, not too large.
				return "✓ Optimal - Kompakte UI mit lesbarer Schrift";
			} else if (uiScale > 1.2) {
				return "✗ Zu groß - UI wird zu viel Platz einnehmen";
			} else {
				return "~ Akzeptabel";
			}

		} else if (scenario.width >= 3840 && scenario.height >= 2160) {
			// 4K: UI sollte grosszügig aber nicht übertrieben sein
			if (uiScale >= 1.0 && fontSize >= 12) {
				// On 4K, a scale of exactly 0.8 is rated acceptable. Only values below 0.8 are
				// rated too small.
				return "✓ Optimal - Gute Lesbarkeit auf großem Display";
			} else if (uiScale < 0.8) {
				return "✗ Zu klein - Schwer lesbar auf großem Display";
			} else {
				return "~ Akzeptabel";
			}

		} else {
			// Mittlere Bildschirme: Ausgewogene Skalierung
			if (uiScale >= 0.9 && uiScale <= 1.5 && fontSize >= 10) {
				// For medium screens, both scale bounds are inclusive, so 0.9 and 1.5 both count
				// as optimal.
				return "✓ Optimal - Ausgewogene Skalierung";
			} else {
				return "~ Akzeptabel";
			}
		}
	}

	/**
	 * Test-Szenario fuer verschiedene Aufloesungen.
	 */
	static class TestScenario {

		final String name;
		final int width;
		final int height;
		final double dpiScale;

		/**
		 * Width and height are in pixels. The scale factor is a ratio, for example 1.25 for 125 %.
		 */
		TestScenario(String name, int width, int height, double dpiScale) {
			this.name = name;
			this.width = width;
			this.height = height;
			this.dpiScale = dpiScale;
		}
	}
}
