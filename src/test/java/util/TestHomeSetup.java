package util;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Bereitet vor allen Tests das leere user.home der Tests (target/test-home) so vor, wie es
 * Start beim Programmstart tut: Ordner ~/gamestats und Datenbank mit ihren Tabellen.
 */
public class TestHomeSetup implements LauncherSessionListener {

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // This runs once per launcher session, before any test class, so tests find ~/gamestats
        // and the database tables in the empty test home.
        FolderStructureAndDbFile.initialize();
    }
}
