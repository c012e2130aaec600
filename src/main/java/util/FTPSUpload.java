package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import view.MenuBar;

/**
 * Lädt die Dateien aus ~/gamestats per FTPS (explizites TLS) hoch und holt danach den Ordner
 * /Outgoing des Servers nach ~/gamestats. Server, Port, Benutzer und Passwort kommen aus den
 * Umgebungsvariablen FTP_SERVER, FTP_PORT (Vorgabe 21), FTP_USER und FTP_PASSWORD.
 */
public final class FTPSUpload {

    private static final Logger logger = LoggerFactory.getLogger(FTPSUpload.class);
    private static final FTPSUpload INSTANCE = new FTPSUpload();

    private final String ftpServer = System.getenv("FTP_SERVER");
    private final String user = System.getenv("FTP_USER");
    private final String password = System.getenv("FTP_PASSWORD");

    private FTPSUpload() {
    }

    public static FTPSUpload getInstance() {
        return INSTANCE;
    }

    /**
     * Lädt alle Dateien ~/gamestats/*ext hoch und danach /Outgoing herunter.
     *
     * @param ext Dateiendung, z. B. ".csv"
     * @return true, wenn Upload und Download gelungen sind
     */
    public boolean runFTPupload(String ext) {
        if (ftpServer == null || ftpServer.isBlank() || user == null) {
            logger.info("Kein FTP-Server eingestellt (FTP_SERVER, FTP_USER, FTP_PASSWORD): kein Upload.");
            MenuBar.getInstance().setUploading(false);
            return false;
        }
        FTPSClient ftps = new FTPSClient(false);
        boolean success = false;
        ftps.setControlEncoding("UTF-8");
        try {
            ftps.connect(ftpServer, getPort());
            if (!ftps.login(user, password)) {
                logger.error("FTP-Anmeldung als {} an {} fehlgeschlagen.", user, ftpServer);
            } else {
                ftps.execPBSZ(0);
                ftps.execPROT("P");
                ftps.enterLocalPassiveMode();
                ftps.setFileType(FTP.BINARY_FILE_TYPE);
                File localDir = new File(System.getProperty("user.home"), FolderStructureAndDbFile.getGamestatsSaveDir());
                File[] files = localDir.listFiles((dir, name) -> name.endsWith(ext));
                success = true;
                for (File file : files == null ? new File[0] : files) {
                    try (InputStream in = new FileInputStream(file)) {
                        if (!ftps.storeFile(file.getName(), in)) {
                            logger.error("Upload von {} fehlgeschlagen: {}", file.getName(), ftps.getReplyString());
                            success = false;
                        }
                    }
                }
                new FTPSDownload().downloadFiles(ftps, localDir.getPath(), user, "doko");
                ftps.logout();
            }
        } catch (Exception e) {
            logger.error("FTP-Upload fehlgeschlagen: {}", e.getMessage());
            success = false;
        } finally {
            try {
                if (ftps.isConnected()) {
                    ftps.disconnect();
                }
            } catch (Exception e) {
                logger.warn("FTP-Verbindung konnte nicht getrennt werden: {}", e.getMessage());
            }
            MenuBar.getInstance().setUploading(false);
        }
        return success;
    }

    /** @return die externe Adresse dieses Rechners */
    public String getIpExt() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }

    /** @return der FTP-Benutzer, zugleich der Spielort */
    public String getUserID() {
        return user != null ? user : "";
    }

    /** @return der Port aus FTP_PORT, 21 wenn er fehlt oder leer ist */
    public int getPort() {
        String port = System.getenv("FTP_PORT");
        return port == null || port.isBlank() ? 21 : Integer.parseInt(port.trim());
    }
}
