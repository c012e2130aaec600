// Stand-in for the FTPS server that util.FTPSUpload and util.FTPSDownload talk to (Apache FtpServer, see below).
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in für den FTPS-Server, mit dem util.FTPSUpload und util.FTPSDownload arbeiten: ein Apache
 * FtpServer auf 127.0.0.1 mit explizitem TLS (AUTH TLS), passiven Datenverbindungen auf 127.0.0.1 und
 * einem Benutzer, dessen Home-Ordner die Wurzel "/" ist; darin liegt der Ordner /Outgoing, dessen
 * Dateien das Programm nach ~/gamestats holt. Das Schlüsselpaar (selbst signiert) erzeugt keytool
 * bei jedem Start neu.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.FtpsServerStandIn
 * Argumente (optional): [Port, Vorgabe 2121] [Home-Ordner, Vorgabe ein neuer temporärer Ordner]
 */
public class FtpsServerStandIn {

    public static final String USER = "doko";
    public static final String PASSWORD = "doko";

    private final FtpServer server;

    /**
     * Startet den Server auf 127.0.0.1:port; home wird (mit home/Outgoing) angelegt.
     */
    public FtpsServerStandIn(int port, Path home, String user, String password) throws Exception {
        Files.createDirectories(home.resolve("Outgoing"));

        SslConfiguration ssl = createSslConfiguration();
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setSslConfiguration(ssl);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl);
        listener.setImplicitSsl(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(home.toAbsolutePath().toString());
        ftpUser.setAuthorities(List.of(new WritePermission()));
        users.save(ftpUser);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** Erzeugt mit keytool einen selbst signierten Schlüssel in einem temporären Keystore. */
    private static SslConfiguration createSslConfiguration() throws Exception {
        // The key is self-signed and made anew at each start, valid for 30 days, so clients see a
        // different certificate on every run.
        Path dir = Files.createTempDirectory("ftps-standin-key");
        File keystore = dir.resolve("keystore.p12").toFile();
        String storePassword = "standin";
        Process keytool = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", storePassword, "-keypass", storePassword)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool konnte keinen Schlüssel erzeugen");
        }
        dir.toFile().deleteOnExit();
        keystore.deleteOnExit();

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(storePassword);
        ssl.setKeyPassword(storePassword);
        return ssl.createSslConfiguration();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2121;
        Path home = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("ftps-standin-home");
        FtpsServerStandIn standIn = new FtpsServerStandIn(port, home, USER, PASSWORD);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));

        System.out.println("FTPS-Stand-in läuft auf 127.0.0.1:" + port + " (explizites TLS).");
        System.out.println("Home-Ordner des Benutzers " + USER + ": " + home.toAbsolutePath());
        System.out.println("Dateien zum Herunterladen nach " + home.toAbsolutePath().resolve("Outgoing") + " legen.");
        System.out.println("Das Programm so darauf zeigen lassen:");
        System.out.println("  export FTP_SERVER=127.0.0.1 FTP_PORT=" + port + " FTP_USER=" + USER + " FTP_PASSWORD=" + PASSWORD);
        System.out.println("Beenden mit Strg+C.");
        Thread.currentThread().join();
    }
}
