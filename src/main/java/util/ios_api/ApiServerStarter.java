package util.ios_api;

import util.NetworkUtil;

/**
 * Hilfsklasse zum Starten des API-Servers
 * Diese Klasse kann von anderen Anwendungen verwendet werden, um den API-Server zu starten
 */
public class ApiServerStarter {

    /**
     * Set only after the server reports running, so a failed start leaves it false and a later
     * call retries.
     */
    private static boolean isInitialized = false;

    /**
     * Startet den API-Server, wenn er noch nicht läuft
     * 
     * @return Die Server-URL, wenn der Server gestartet wurde, sonst null
     */
    public static String startServer() {
        // A second call returns null, like a failed start, so null alone does not show whether a
        // server is running.
        if (isInitialized) {
            // Server wurde bereits initialisiert
            return null;
        }

        // Starte den Server
        GameStatsApiServer server = GameStatsApiServer.getInstance();
        server.startServer();

        if (server.isRunning()) {
            isInitialized = true;
            // Verwende NetworkUtil, um die IP-Adresse des Besitzers zu ermitteln
            String ownerIp = NetworkUtil.getInstance().getOwnerIp();
            // The port is written here and must match the port GameStatsApiServer listens on.
            String url = ownerIp + ":8080";
            return "http://" + url;
        }

        return null;
    }

    /**
     * Stoppt den API-Server, wenn er gestartet wurde
     */
    public static void stopServer() {
        // Calling this when nothing was started does nothing, so the shutdown hook can run it
        // unconditionally.
        if (isInitialized) {
            GameStatsApiServer.getInstance().stopServer();
            isInitialized = false;
        }
    }

    /**
     * Fügt einen Shutdown-Hook hinzu, der den API-Server beim Beenden der Anwendung
     * stoppt
     */
    public static void addShutdownHook() {
        // The hook runs on its own thread at JVM exit, not on the Swing event thread.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            stopServer();
            System.out.println("API-Server wurde beim Beenden der Anwendung gestoppt.");
        }));
    }
}
