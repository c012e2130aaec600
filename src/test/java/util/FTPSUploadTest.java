/*
 * Runs FTPSUpload.runFTPupload and FtpSetupDialog against a local FTPS server that each test
 * starts on the FTP_PORT port, with its home in a fresh temporary directory. Files with umlaut
 * names go into ~/gamestats and into the server's Outgoing folder; after the transfer the test
 * checks both copies and that MenuBar's uploading flag is cleared, after a failed login as well.
 * tearDown stops the server and deletes the two local files.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.FtpsServerStandIn;
import util.ai.OpenAITTS;
import util.ai.commentgeneration.AIGameCommenter;
import util.api.DokoApiClient;
import view.FtpSetupDialog;
import view.MenuBar;

/**
 * FTPSUpload gegen den FTPS-Stand-in. Surefire setzt FTP_SERVER, FTP_PORT (ein freier Port), FTP_USER
 * und FTP_PASSWORD (pom.xml); die Tests starten den Stand-in auf genau diesem Port.
 */
class FTPSUploadTest {

    /**
     * Read when the class loads; if FTP_PORT is missing, Integer.parseInt(null) throws and no test
     * runs. FTPSUpload.getPort reads the same variable.
     */
    private static final int PORT = Integer.parseInt(System.getenv("FTP_PORT"));
    private static final String USER = System.getenv("FTP_USER");

    @TempDir
    Path serverHome;

    /**
     * The same folder runFTPupload lists for upload and downloads into.
     */
    private final Path gamestats = Paths.get(System.getProperty("user.home"), FolderStructureAndDbFile.getGamestatsSaveDir());
    private FtpsServerStandIn server;

    @BeforeAll
    static void initCommenter() {
        // MenuBar braucht den Kommentator, wie ihn Start anlegt
        AIGameCommenter.getInstance(new OpenAITTS(), new DokoApiClient());
    }

    @AfterEach
    void tearDown() throws Exception {
        // server stays null when a test failed before starting it.
        if (server != null) {
            server.stop();
        }
        Files.deleteIfExists(gamestats.resolve("ftps_jürgen.csv"));
        Files.deleteIfExists(gamestats.resolve("ftps_müller.csv"));
    }

    @Test
    void uploadsLocalCsvAndDownloadsOutgoingWithUmlautNames() throws Exception {
        // The server gets the same credentials FTPSUpload reads from the environment, so login
        // succeeds.
        server = new FtpsServerStandIn(PORT, serverHome, USER, System.getenv("FTP_PASSWORD"));
        Files.createDirectories(gamestats);
        Files.writeString(gamestats.resolve("ftps_jürgen.csv"), "1;Anna;10;Bernd;-10\n");
        // writeString needs Outgoing to exist, so the test relies on the started server having
        // created it under serverHome.
        Files.writeString(serverHome.resolve("Outgoing").resolve("ftps_müller.csv"), "1;Clara;20;Dieter;-20\n");
        // Set first, so the assertion afterwards shows that runFTPupload cleared it.
        MenuBar.getInstance().setUploading(true);

        assertTrue(FTPSUpload.getInstance().runFTPupload(".csv"));

        assertEquals("1;Anna;10;Bernd;-10\n", Files.readString(serverHome.resolve("ftps_jürgen.csv")));
        assertEquals("1;Clara;20;Dieter;-20\n", Files.readString(gamestats.resolve("ftps_müller.csv")));
        assertFalse(MenuBar.getInstance().isUploading());
    }

    @Test
    void ftpSetupDialogCreatesTheFoldersWithTheUploadSettings() throws Exception {
        server = new FtpsServerStandIn(PORT, serverHome, USER, System.getenv("FTP_PASSWORD"));
        JButton[] setup = new JButton[1];
        SwingUtilities.invokeAndWait(() -> {
            FtpSetupDialog dialog = new FtpSetupDialog(null);
            setup[0] = (JButton) ((JPanel) dialog.getContentPane().getComponent(0)).getComponent(1);
        });
        // invokeLater keeps the test thread free while the click opens a modal message dialog.
        SwingUtilities.invokeLater(setup[0]::doClick);

        // Die Meldung nach dem Einrichten ist modal: lesen und schließen
        String message = null;
        // Checks up to 300 times at 100 ms, about 30 s, for a showing dialog holding a
        // JOptionPane, reads its message and closes it.
        for (int i = 0; i < 300 && message == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                for (Component c : w.isShowing() && w instanceof JDialog ? ((JDialog) w).getContentPane().getComponents() : new Component[0]) {
                    if (c instanceof JOptionPane) {
                        message = String.valueOf(((JOptionPane) c).getMessage());
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
            }
        }

        assertEquals("Ordnerstruktur erfolgreich eingerichtet.", message);
        for (String folder : new String[] {"upload", "download", "backup"}) {
            assertTrue(Files.isDirectory(serverHome.resolve(folder)), folder);
        }
    }

    @Test
    void wrongPasswordReturnsFalseAndStopsLed() throws Exception {
        // The server expects another password than FTP_PASSWORD, so login fails and runFTPupload
        // returns false; its finally block still clears the flag.
        server = new FtpsServerStandIn(PORT, serverHome, USER, "anderesPasswort");
        MenuBar.getInstance().setUploading(true);

        assertFalse(FTPSUpload.getInstance().runFTPupload(".csv"));

        assertFalse(MenuBar.getInstance().isUploading());
    }
}
