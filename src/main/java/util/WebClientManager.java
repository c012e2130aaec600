package util;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager für den Web-Client, stellt sicher, dass die HTML-Datei im Hintergrund kopiert wird
 */
public class WebClientManager {
    private static WebClientManager instance = null;
    private static final Logger logger = LoggerFactory.getLogger("GAMESTATS");
    
    private static final String HTML_RESOURCE_PATH = "/resources/html/gamestats_web_client.html";
    /**
     * The target lies under the user's home, so each run overwrites the copy made by the previous
     * run.
     */
    private static final String HTML_TARGET_DIR = System.getProperty("user.home") + File.separator + "gamestats";
    private static final String HTML_TARGET_FILE = HTML_TARGET_DIR + File.separator + "gamestats_web_client.html";
    
    private WebClientManager() {
        // Private constructor for singleton
    }
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized WebClientManager getInstance() {
        if (instance == null) {
            instance = new WebClientManager();
        }
        return instance;
    }
    
    /**
     * Kopiert die HTML-Datei in einem Hintergrund-Thread und öffnet sie anschließend im Browser
     */
    public void copyHtmlFileAndOpenBrowser() {
        // Erstelle einen eigenen Thread für die I/O-Operationen
        Thread copyThread = new Thread(() -> {
            try {
                // Kopiere die HTML-Datei
                copyHtmlFile();
                
                // Öffne den Browser
                openBrowser();
            } catch (Exception e) {
                handleError(e);
            }
        });
        
        // Thread starten - läuft im Hintergrund
        copyThread.start();
    }
    
    private void copyHtmlFile() throws IOException {
        // Erstelle das Verzeichnis, falls es noch nicht existiert
        File directory = new File(HTML_TARGET_DIR);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new IOException("Konnte Verzeichnis nicht erstellen: " + HTML_TARGET_DIR);
            }
        }
        
        // Aus den Ressourcen lesen
        try (InputStream is = this.getClass().getResourceAsStream(HTML_RESOURCE_PATH)) {
            
            if (is == null) {
                throw new IOException("Ressource nicht gefunden: " + HTML_RESOURCE_PATH);
            }
            
            try (FileOutputStream fos = new FileOutputStream(HTML_TARGET_FILE)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            }
            
            logger.info("HTML-Datei erfolgreich kopiert nach: " + HTML_TARGET_FILE);
        }
    }
    
    private void openBrowser() throws IOException, URISyntaxException {
        // Ermittle den absoluten Pfad zur HTML-Datei
        File htmlFile = new File(HTML_TARGET_FILE);
        if (!htmlFile.exists()) {
            throw new IOException("HTML-Datei nicht gefunden: " + HTML_TARGET_FILE);
        }
        
        // Prüfe, ob Desktop unterstützt wird
        if (!Desktop.isDesktopSupported()) {
            logger.warn("Desktop wird nicht unterstützt. Browser kann nicht automatisch geöffnet werden.");
            logger.info("Bitte öffnen Sie die Datei manuell: " + HTML_TARGET_FILE);
            // Without desktop support the copy is kept and the user is told the path instead of
            // getting an error.
            return;
        }

        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            // Konvertiere den Dateipfad in eine URI
            URI uri = htmlFile.toURI();

            // Öffne die Datei im Standard-Browser
            desktop.browse(uri);
            logger.info("Browser erfolgreich geöffnet mit: " + uri);
        } else {
            logger.warn("Browsing wird nicht unterstützt. Browser kann nicht automatisch geöffnet werden.");
            logger.info("Bitte öffnen Sie die Datei manuell: " + HTML_TARGET_FILE);
        }
    }
    
    private void handleError(Exception e) {
        logger.error("Fehler beim Kopieren der HTML-Datei oder Öffnen des Browsers: " + e.getMessage(), e);
    }
}
