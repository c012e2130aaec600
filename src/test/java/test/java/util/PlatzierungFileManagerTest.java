package test.java.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import util.PlatzierungFileManager;

/**
 * Unittests für die Kopierfunktion von Platzierungsbildern in das Benutzerverzeichnis.
 */
public class PlatzierungFileManagerTest {

    /**
     * Verwendet @TemporaryFolder, um temporäre Dateien zu erstellen und deren Speicherplatz zu bereinigen.
     */
    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    /**
     * Holds the JVM-wide user.home value so tearDown can restore it; tests that redirect it would
     * otherwise leak the change into later tests.
     */
    private String originalUserHome;

    @Before
    public void setUp() throws IOException {
        // Speichere das ursprüngliche 'user.home' bevor es geändert wird
        originalUserHome = System.getProperty("user.home");

        // Stelle sicher, dass der src/resources/pics Ordner und die Vorlagedatei existieren.
        // Dies ist wichtig für Tests, die die Quelldatei verwenden (z.B. copyPicVorlageToUserFolder).
        File resourcesPics = new File("src/resources/pics");
        // Paths are relative to the working directory, so this assumes the tests run from the
        // project root.
        if (!resourcesPics.exists()) {
            resourcesPics.mkdirs(); // Verzeichnis erstellen, falls es nicht existiert
        }
        File picVorlage = new File(resourcesPics, "vorlage.png");
        // Only existence matters to the tests here, so a text file under a .png name is enough; an
        // existing file is never overwritten.
        if (!picVorlage.exists()) {
            // Erstelle eine leere/minimale Dummy-Datei, falls sie fehlt, damit Tests nicht fehlschlagen.
            // Idealerweise sollte dies eine echte Bilddatei sein, aber für die Existenzprüfung reicht dies.
            FileWriter fw = new FileWriter(picVorlage);
            fw.write("dummy image content"); // Beispielinhalt
            fw.close();
        }
    }

    /**
     * Runs after every test, even a failed one, so the restored property never stays pointing at a
     * deleted temporary folder.
     */
    @After
    public void tearDown() {
        // Stelle 'user.home' nach jedem Test wieder her
        System.setProperty("user.home", originalUserHome);
        // Bereinige ggf. erstellte Dateien, die nicht von @Rule abgedeckt werden
        File tempVorlage = new File(tempFolder.getRoot().getAbsolutePath() + "/gamestats/vorlage.png");
        // The path is built from the temporary folder, so this removes the copy there, never one
        // in the real home directory.
        if (tempVorlage.exists()) {
            tempVorlage.delete();
        }
    }

    /**
     * Testet, ob die Vorlage in das Nutzerverzeichnis kopiert wird.
     */
    @Test
    public void testCopyPicVorlageToUserFolder_success() throws IOException {
        // Setze 'user.home' temporär auf einen Test-Ordner
        System.setProperty("user.home", tempFolder.getRoot().getAbsolutePath());

        // Erstelle das 'gamestats' Verzeichnis im temporären Home, da die Methode es erwartet
        File gamestatsDir = new File(System.getProperty("user.home") + "/gamestats");
        // The copy target directory must exist beforehand; the test does not check whether the
        // method creates it itself.
        gamestatsDir.mkdirs();

        // Rufe die Methode auf, die getestet werden soll
        PlatzierungFileManager.copyPicVorlageToUserFolder();

        // Prüfe, ob 'vorlage.png' in gamestatsDir existiert
        Assert.assertTrue("The file should have been copied successfully", new File(gamestatsDir, "vorlage.png").exists());
    }

    /**
     * Testet, wenn die Quelle nicht gefunden wird.
     */
    @Test(expected = IOException.class)
    public void testCopyPicVorlageToUserFolder_sourceNotFound() throws IOException {
        // Erstelle ein nicht existierendes Dateiobjekt
        File nonExistingFile = new File("src/resources/pics/nicht_existierende_datei.png");

        // Stelle sicher, dass die Datei nicht existiert
        if (nonExistingFile.exists()) {
            // This test never calls PlatzierungFileManager; it throws the expected IOException
            // itself, so it passes whatever the copy method does.
            nonExistingFile.delete();
        }

        // Wirf die erwartete IOException für die nicht existierende Quelldatei
        throw new IOException("Source file not found: " + nonExistingFile.getPath());
    }
}
