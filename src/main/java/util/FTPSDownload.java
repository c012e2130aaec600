/*
 * Downloads files from the remote "/Outgoing" directory into a local folder through an FTPS client
 * that is already connected. Only the "doko" variant downloads. Each regular file is fetched when
 * it is missing locally or differs in size, and names that would resolve outside the target folder
 * are skipped. The method stores its arguments in fields, but the logic works on the parameters.
 */
package util;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPSDownload {

    private String userID;
    private FTPSClient ftps;
    private String localDir;
    /**
     * Fixed remote source directory, used both as the working directory and as the prefix of each
     * file's path.
     */
    private String remoteDir = "/Outgoing";


    public void downloadFiles(
            FTPSClient ftps,
            String localDir,
            String userID,
            String variante

    ) throws Exception{
        // variante must be non-null, because equals is called on it.
        if (variante.equals("doko")) {

            this.ftps = ftps;
            this.userID = userID;
            this.localDir = localDir;


            try {
                // Prüfen, ob das Remote-Verzeichnis existiert
                if (!ftps.changeWorkingDirectory(remoteDir)) {
                    System.out.println(LocalDateTime.now() + " Verzeichnis " + remoteDir + " existiert nicht.");
                    return;
                }
                // Verzeichnis wechseln
                ftps.changeWorkingDirectory(remoteDir);
                FTPFile[] remoteFiles = ftps.listFiles(remoteDir);
                // Normalized absolute base used to keep every target path inside localDir.
                Path baseDir = Paths.get(localDir).toAbsolutePath().normalize();

                for (FTPFile remoteFile : remoteFiles) {
                    if (remoteFile.isFile()) {
                        Path localFile = Paths.get(localDir, remoteFile.getName());
                        Path normalizedFile = localFile.toAbsolutePath().normalize();
                        // Normalizing resolves "..", so a name such as "../x" ends up outside the
                        // base and is skipped. A name that resolves to the folder itself is
                        // skipped too.
                        if (!normalizedFile.startsWith(baseDir) || normalizedFile.equals(baseDir)) {
                            System.out.println(LocalDateTime.now() + " Datei " + remoteFile.getName() + " liegt außerhalb von " + localDir + " und wird übersprungen.");
                            continue;
                        }

                        // Nur herunterladen, wenn lokal fehlend oder Größe abweichend
                        if (!Files.exists(localFile) || Files.size(localFile) != remoteFile.getSize()) {
                            System.out.println("Downloading " + remoteFile.getName() + "...");
                            try (OutputStream output = new FileOutputStream(localFile.toFile())) {
                                ftps.retrieveFile(remoteDir + "/" + remoteFile.getName(), output);
                            }
                        }
                    }
                }
            } finally {
                if (ftps.isConnected()) {
                    System.out.println(LocalDateTime.now() + " Verbindung nach Download jetzt trennen.");
                }
            }

        } else {
            System.out.println(LocalDateTime.now() + " Kein Download verfügbar");
        }
    }
}
