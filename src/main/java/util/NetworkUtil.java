package util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Getter;

/**
 * Utility-Klasse zur Netzwerkerkennung für GameStats.
 * Ermittelt lokale IP-Adresse, Server-Erreichbarkeit und andere Netzwerkdetails.
 */
@Getter
public class NetworkUtil {
    private static final Logger LOGGER = Logger.getLogger(NetworkUtil.class.getName());

    // Standard-Ports
    private static final int DEFAULT_API_PORT = 8080;
    
    // Timeout für Netzwerkverbindungen
    private static final int CONNECTION_TIMEOUT_MS = 200;
    
    // Maximale Anzahl von parallelen Threads für Netzwerkscans
    private static final int THREAD_POOL_SIZE = 20;
    
    // Singleton-Instanz
    private static NetworkUtil instance = null;
    
    // Netzwerkinformationen
    private String ownerIp = "localhost";
    private String ownerHostName = "unknown";
    private String ownerMac = null;
    private String networkPrefix = null;
    private String ownerNetworkDeviceName = null;
    
    /**
     * Singleton-Zugriff auf NetworkUtil.
     */
    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }
    
    /**
     * Privater Konstruktor für Singleton.
     */
    private NetworkUtil() {
        // Network details are read once when the singleton is first created and never refreshed
        // afterwards.
        determineIpAddress();
    }
    
    /**
     * Ermittelt die lokale IP-Adresse und andere Netzwerkinformationen.
     */
    private void determineIpAddress() {
        try {
            // Hostname ermitteln
            try {
                ownerHostName = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                LOGGER.log(Level.WARNING, "Hostname konnte nicht ermittelt werden: {0}", e.getMessage());
                ownerHostName = "unknown";
            }
            
            // Netzwerkinterfaces durchsuchen
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                
                // Überspringe Loopback und nicht-aktive Interfaces
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                
                // IP-Adressen des Interfaces durchsuchen
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    
                    // Nur IPv4-Adressen berücksichtigen
                    if (address instanceof Inet4Address) {
                        String hostAddress = address.getHostAddress();
                        
                        // Prüfen auf lokale private IP-Adressen (192.168.x.x oder 10.x.x.x)
                        if (hostAddress.startsWith("192.168") || hostAddress.startsWith("10.")) {
                            ownerIp = hostAddress;
                            
                            // Netzwerk-Prefix extrahieren (ersten 3 Oktette)
                            networkPrefix = hostAddress.substring(0, hostAddress.lastIndexOf('.') + 1);
                            
                            // MAC-Adresse ermitteln
                            byte[] macBytes = networkInterface.getHardwareAddress();
                            if (macBytes != null) {
                                ownerMac = formatMacAddress(macBytes);
                            }
                            
                            // Interface-Name speichern
                            ownerNetworkDeviceName = networkInterface.getDisplayName();
                            
                            LOGGER.log(Level.INFO, "Lokale Netzwerkinformationen ermittelt: IP={0}, Gerät={1}", 
                                    new Object[]{ownerIp, ownerNetworkDeviceName});
                            
                            // Stops at the first matching address, so with several interfaces the
                            // enumeration order decides which one is used.
                            return; // Erste private IP-Adresse gefunden
                        }
                    }
                }
            }
            // Reached only when no interface matched; the field defaults stay in place.
            LOGGER.warning("Keine passende private IPv4-Adresse gefunden. Verwende localhost.");
        } catch (SocketException e) {
            LOGGER.log(Level.SEVERE, "Fehler bei der IP-Adressbestimmung: {0}", e.getMessage());
        }
    }
    
    /**
     * Formatiert eine MAC-Adresse in lesbares Format.
     */
    private String formatMacAddress(byte[] macBytes) {
        StringBuilder macAddress = new StringBuilder();
        for (int i = 0; i < macBytes.length; i++) {
            macAddress.append(String.format("%02x", macBytes[i]));
            if (i < macBytes.length - 1) {
                macAddress.append(":");
            }
        }
        return macAddress.toString();
    }
    
    /**
     * Gibt den Status der lokalen Netzwerkverbindung zurück.
     */
    public String getNetworkStatus() {
        StringBuilder status = new StringBuilder();
        status.append("Server erreichbar unter: http://").append(ownerIp).append(":").append(DEFAULT_API_PORT);
        return status.toString();
    }
    
    /**
     * Erzeugt einen detaillierten Netzwerkstatusbericht.
     * Dieser kann zur Anzeige in der UI verwendet werden.
     */
    public String getNetworkInfo() {
        StringBuilder info = new StringBuilder();
        info.append("Netzwerkinformationen:\n");
        info.append("Hostname: ").append(ownerHostName).append("\n");
        info.append("IP-Adresse: ").append(ownerIp).append("\n");
        info.append("MAC-Adresse: ").append(ownerMac != null ? ownerMac : "Nicht verfügbar").append("\n");
        info.append("Netzwerkgerät: ").append(ownerNetworkDeviceName != null ? ownerNetworkDeviceName : "Nicht verfügbar").append("\n");
        info.append("API: ").append(getNetworkStatus()).append("\n");
        return info.toString();
    }
    
    /**
     * Interface for progress callback functionality
     */
    public interface ProgressCallback {
        void onProgress(int progressPercentage);
    }
    
    /**
     * Durchsucht das lokale Netzwerk nach laufenden API-Server-Instanzen.
     * Verwendet parallele Threads für schnellere Erkennung.
     * 
     * @param progressCallback Optional callback for progress updates
     * @return Liste mit URLs der gefundenen Server
     */
    public List<String> findApiServersInNetwork(ProgressCallback progressCallback) {
        return findApiServersInNetwork(progressCallback, DEFAULT_API_PORT);
    }
    
    public List<String> findApiServersInNetwork(ProgressCallback progressCallback, int port) {
        // A set so that the same URL found twice is listed once; the returned list has no fixed
        // order.
        HashSet<String> foundServerUrls = new HashSet<>();
        LOGGER.log(Level.INFO, "Starte Suche nach API-Servern im Netzwerk auf Port {0}", port);
        
        // Extract base IP from our IP (e.g. 192.168.1)
        String baseIp = getBaseIp(ownerIp);
        if (baseIp == null) {
            LOGGER.warning("Konnte keinen gültigen IP-Basisbereich ermitteln");
            return new ArrayList<>();
        }
        
        // Create thread pool for concurrent scanning
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        List<Future<String>> futures = new ArrayList<>();
        
        // Check known server IPs specifically
        final String[] knownServerIps = {"192.168.178.72", "192.168.178.187"};
        for (String ip : knownServerIps) {
            // These addresses are probed synchronously on the calling thread before the parallel
            // scan starts.
            checkAndAddServer(ip, port, foundServerUrls);
        }
        
        // Submit scans for each IP address in the network range
        for (int i = 1; i <= 254; i++) {
            final int hostIndex = i;
            futures.add(executor.submit(() -> {
                String currentIp = baseIp + hostIndex;
                
                // Skip if this is one of our already checked IPs
                if (isKnownServer(currentIp, knownServerIps)) {
                    return null;
                }
                
                if (isApiServerRunning(currentIp, port)) {
                    return "http://" + currentIp + ":" + port;
                }
                return null;
            }));
        }
        
        // Collect results
        AtomicInteger completedTasks = new AtomicInteger(0);
        for (Future<String> future : futures) {
            try {
                // Each wait is capped at the connect timeout, but because the futures run in
                // parallel, later ones are usually already done.
                String result = future.get(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (result != null) {
                    foundServerUrls.add(result);
                    LOGGER.log(Level.INFO, "API-Server gefunden: {0}", result);
                }
                
                // Update progress
                int completed = completedTasks.incrementAndGet();
                // Progress is reported only for tasks that finished in time; a timed out future
                // skips its update, so the final value can stay below 100.
                if (progressCallback != null) {
                    int progressPercentage = (int)((completed * 100.0) / futures.size());
                    progressCallback.onProgress(progressPercentage);
                }
            } catch (Exception e) {
                // Ignore individual failures
            }
        }
        
        // Interrupts scans still running; their results are discarded.
        executor.shutdownNow();
        LOGGER.log(Level.INFO, "Suche abgeschlossen. {0} Server gefunden.", foundServerUrls.size());
        
        return new ArrayList<>(foundServerUrls);
    }
    
    /**
     * Prüft, ob eine IP-Adresse in der Liste bekannter Server ist
     */
    private boolean isKnownServer(String ip, String[] knownServers) {
        for (String knownIp : knownServers) {
            if (knownIp.equals(ip)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Helper method to check if a server is running at the given IP and add it to the result set
     */
    private void checkAndAddServer(String ip, int port, HashSet<String> results) {
        if (isApiServerRunning(ip, port)) {
            String url = "http://" + ip + ":" + port;
            results.add(url);
            LOGGER.log(Level.INFO, "Bekannter API-Server erreichbar: {0}", url);
        }
    }
    
    /**
     * Extrahiert den Basis-IP-Bereich (ersten drei Oktette) aus einer IP-Adresse.
     */
    private String getBaseIp(String ip) {
        // The localhost default means no private address was found, so no range is scanned.
        if (ip == null || ip.equals("localhost")) {
            return null;
        }
        
        // Find the last dot and take everything before it
        int lastDotIndex = ip.lastIndexOf('.');
        // Requires a dot after the first character; the dot stays in the prefix so host numbers
        // can be appended directly.
        if (lastDotIndex > 0) {
            return ip.substring(0, lastDotIndex + 1);
        }
        
        return null;
    }
    
    /**
     * Prüft, ob ein API-Server auf der angegebenen IP-Adresse und Port läuft.
     */
    private boolean isApiServerRunning(String ip, int port) {
        // A server counts as running if any TCP connect to the port succeeds within the timeout;
        // no request is sent.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECTION_TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
