package jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import test.ComprehensiveScalingTest;
import util.ui.ResolutionManager;

/**
 * Das Handprogramm test.ComprehensiveScalingTest: jedes Szenario wird mit seiner eigenen Auflösung
 * bewertet, nicht mit der des Bildschirms, auf dem es läuft.
 */
public class ScalingProgramTest {

    @Test
    public void eachScenarioUsesItsOwnResolution() throws Exception {
        Field instance = ResolutionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ResolutionManager screen = ResolutionManager.getInstance();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            ComprehensiveScalingTest.main(new String[0]);
        } finally {
            System.setOut(out);
            // die übrigen Tests arbeiten mit dem Manager des echten Bildschirms weiter
            instance.set(null, screen);
        }

        String text = printed.toString(StandardCharsets.UTF_8);
        String small = text.substring(text.indexOf("--- 1600x900 @ 125%"), text.indexOf("--- 1600x900 @ 150%"));
        assertTrue(small.contains("Fenstergröße: 1568x882") && small.contains("Passt auf Bildschirm: ✓"), small);
        String uhd = text.substring(text.indexOf("--- 3840x2160 @ 250%"));
        assertTrue(uhd.contains("Fenstergröße: 3456x1944"), uhd);
    }
}
