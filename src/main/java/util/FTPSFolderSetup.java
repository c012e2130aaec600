/*
 * Logs in to an FTPS server and makes sure three folders exist side by side in the login
 * directory. It connects, logs in, checks or creates each folder, then logs out and disconnects.
 * Any IOException is printed, followed by a best-effort disconnect and a false result.
 */
package util;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPSFolderSetup {


  private String ftpServer;
  private int port;
  private String user;
  private String password;

  public FTPSFolderSetup(String ftpServer, int port, String user, String password) {
    this.ftpServer = ftpServer;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  public boolean setupFolderStructure() {
    // A new client per call, so no connection is shared between calls.
    FTPClient ftpClient = new FTPSClient();
    try {
      ftpClient.connect(ftpServer, port);
      if (!ftpClient.login(user, password)) {
        return false;
      }

      String[] folders = {"upload", "download", "backup"};
      for (String folder : folders) {
        // A failed change of directory is treated as the folder not existing, so the code tries to
        // create it.
        if (!ftpClient.changeWorkingDirectory(folder)) {
          // If creation fails, the session is closed and false is returned; folders already
          // created are kept.
          if (!ftpClient.makeDirectory(folder)) {
            ftpClient.logout();
            ftpClient.disconnect();
            return false;
          }
        } else {
          // Zurück ins Ausgangsverzeichnis, damit die Ordner nebeneinander liegen
          ftpClient.changeToParentDirectory();
        }
      }

      ftpClient.logout();
      ftpClient.disconnect();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      try {
        if (ftpClient.isConnected()) {
          ftpClient.disconnect();
        }
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      return false;
    }
  }

}
