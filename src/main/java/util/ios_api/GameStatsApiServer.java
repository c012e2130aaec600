package util.ios_api;

import controller.TableLogic;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import lombok.Getter;

import model.FileAction;
import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import util.NetworkUtil;
import util.TableToJson;

import view.MainFenster;

/**
 * Ein einfacher HTTP-Server, der JSON-Daten über ein REST-API bereitstellt.
 * Die Daten können von der iOS-App abgerufen und an den Tischrechner übertragen werden.
 */
public class GameStatsApiServer {
    
    private static GameStatsApiServer instance = null;
    
    private ServerSocket serverSocket;
    @Getter private boolean isRunning = false;
    private final Sheet sheet = Sheet.getInstance();
    
    /**
     * Private Konstruktor für Singleton-Muster.
     * Verwenden Sie getInstance(), um auf die Instanz zuzugreifen.
     */
    private GameStatsApiServer() {
    }
    
    /**
     * Gibt die Singleton-Instanz des GameStatsApiServer zurück.
     * 
     * @return Die Singleton-Instanz des GameStatsApiServer
     */
    public static synchronized GameStatsApiServer getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new GameStatsApiServer();
        }
        return instance;
    }
    
    /**
     * The version is read once, when the singleton is constructed.
     */
    private String version = MainFenster.version; // Lädt die Version aus MainFenster
    
    /**
     * Startet den Server auf Port 8080
     */
    public void startServer() {
        startServer(8080);
    }
    
    /**
     * Startet den Server auf dem angegebenen Port (Tests)
     */
    public void startServer(int port) {
        // Calling start on a running server does nothing. If binding the port fails, the error is
        // only logged and isRunning stays false.
        if (isRunning) {
            return;
        }
        
        try {
            serverSocket = new ServerSocket(port);
            isRunning = true;
            
            // Accepting runs on its own thread so that the caller returns immediately. Each
            // connection then gets its own thread.
            new Thread(this::acceptConnections).start();
            System.out.println("GameStatsApiServer läuft auf " + NetworkUtil.getInstance().getOwnerIp() + ":" + port);
        } catch (IOException e) {
            System.err.println("Server konnte nicht gestartet werden: " + e.getMessage());
        }
    }
    
    /**
     * Stoppt den Server
     */
    public void stopServer() {
        if (!isRunning) {
            return;
        }
        
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Schließen des Servers: " + e.getMessage());
        }
        
        isRunning = false;
        System.out.println("GameStatsApiServer wurde gestoppt");
    }
    
    /**
     * Akzeptiert eingehende Verbindungen und startet einen Thread für jede neue Verbindung
     */
    private void acceptConnections() {
        while (isRunning) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> handleRequest(socket)).start();
            } catch (IOException e) {
                // Closing the server socket makes accept throw. Errors that occur once the server
                // is stopped are not logged.
                if (isRunning) {
                    System.err.println("Fehler beim Akzeptieren der Verbindung: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Verarbeitet eine eingehende HTTP-Anfrage
     * 
     * @param socket Der Socket der Verbindung
     */
    private void handleRequest(Socket socket) {
        // The writer and outputStream both wrap the socket's one output stream. Text written
        // through the writer must be flushed before raw bytes go to outputStream, or they arrive
        // out of order.
        try (
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            OutputStream outputStream = socket.getOutputStream()
        ) {
            // Lese die Zeile mit der HTTP-Methode und dem Pfad
            String requestLine = reader.readLine();
            if (requestLine == null) return;
            
            String[] requestParts = requestLine.split(" ");
            if (requestParts.length < 3) {
                sendErrorResponse(writer, 400, "Bad Request");
                return;
            }
            
            String method = requestParts[0];
            // The query string is dropped before routing. For example, "/api/players/?x=1" becomes
            // "/api/players/" here and "/api/players" after the next step.
            String path = requestParts[1].split("\\?")[0]; // Entferne Query-Parameter wenn vorhanden
            
            // Vereinheitliche die Pfade - entferne Slash am Ende wenn vorhanden
            if (path.endsWith("/") && path.length() > 1) {
                // The length check keeps "/" itself intact. Because this runs first,
                // "/api/playerimages/" with no name loses its slash and falls through to 404.
                path = path.substring(0, path.length() - 1);
            }
            
            // Lese die Header
            Map<String, String> headers = new HashMap<>();
            String line;
            // A blank line ends the headers. A null means the client closed the stream.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colonIndex = line.indexOf(':');
                // Lines with no colon, or with a colon at position 0, have no header name and are
                // skipped.
                if (colonIndex > 0) {
                    String key = line.substring(0, colonIndex).trim();
                    String value = line.substring(colonIndex + 1).trim();
                    // Header names are stored in lower case so that lookups like "content-length"
                    // match whatever case the client used. A repeated header keeps its last value.
                    headers.put(key.toLowerCase(), value);
                }
            }
            
            // Routendefinitionen
            if ("GET".equals(method)) {
                if ("/api/gamedata".equals(path)) {
                    // Verwende die TableToJson-Klasse, um vollständige Spieldaten zu erhalten
                    JSONObject gameData = TableToJson.createCompactGameDataJson(sheet);
                    
                    // Header-Zuordnungen zum GameData-Objekt hinzufügen
                    JSONObject headerAssignments = getHeaderAssignments();
                    gameData.put("headerAssignments", headerAssignments);
                    
                    sendJsonResponse(writer, gameData.toString());
                } else if ("/api/players".equals(path)) {
                    sendJsonResponse(writer, getPlayersJson().toString());
                } else if ("/api/gametypes".equals(path)) {
                    sendJsonResponse(writer, getGameTypesJson().toString());
                } else if (path.startsWith("/api/playerimages/")) {
                    // Player image request - direct binary response (Name kommt URL-kodiert, z.B. j%C3%BCrgen)
                    sendPlayerImage(outputStream, URLDecoder.decode(path.substring("/api/playerimages/".length()), StandardCharsets.UTF_8));
                } else if ("/api/db/players".equals(path) || path.startsWith("/api/db/players")) {
                    sendJsonResponse(writer, getDbPlayerNamesJson().toString());
                } else if ("/api/version".equals(path)) {
                    sendJsonResponse(writer, getVersionJson().toString());
                } else {
                    sendErrorResponse(writer, 404, "Not Found");
                }
            } else if ("POST".equals(method) && "/api/gamedata".equals(path)) {
                // Lese Content-Length aus Headers
                int contentLength = 0;
                if (headers.containsKey("content-length")) {
                    contentLength = Integer.parseInt(headers.get("content-length"));
                }
                
                // A missing or zero Content-Length is answered with 400 without reading any body.
                if (contentLength > 0) {
                    // The body must come from the same BufferedReader that parsed the headers,
                    // because that reader may already hold body bytes in its buffer.
                    String requestBody = readBody(reader, contentLength);
                    
                    try {
                        JSONObject gameData = new JSONObject(requestBody);
                        // If processGameData rejects the data (it returns false), the client gets
                        // 400. Malformed JSON or any other exception here gives 500.
                        boolean success = processGameData(gameData);
                        
                        if (success) {
                            sendJsonResponse(writer, "{\"status\":\"success\"}");
                        } else {
                            sendErrorResponse(writer, 400, "Bad Request");
                        }
                    } catch (Exception e) {
                        sendErrorResponse(writer, 500, "Internal Server Error");
                    }
                } else {
                    sendErrorResponse(writer, 400, "Bad Request");
                }
            } else if ("POST".equals(method) && "/api/save".equals(path)) {
                // Write current sheet to file now
                try {
                    JSONObject result = saveSheetNow();
                    if (result != null) {
                        sendJsonResponse(writer, result.toString());
                    } else {
                        sendErrorResponse(writer, 500, "Could not save file");
                    }
                } catch (Exception e) {
                    sendErrorResponse(writer, 500, "Internal Server Error");
                }
            } else if ("POST".equals(method) && "/api/players".equals(path)) {
                int contentLength = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                if (contentLength > 0) {
                    JSONArray arr = new JSONArray(readBody(reader, contentLength));
                    boolean success = updateSheetPlayerNames(arr);
                    if (success) {
                        sendJsonResponse(writer, "{\"status\":\"success\"}");
                    } else {
                        sendErrorResponse(writer, 500, "Could not update names");
                    }
                } else {
                    sendErrorResponse(writer, 400, "Bad Request");
                }
            } else if ("POST".equals(method) && "/api/header".equals(path)) {
                int contentLength = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                if (contentLength > 0) {
                    JSONObject headerAssignments = new JSONObject(readBody(reader, contentLength));
                    boolean success = updateHeaderAssignments(headerAssignments);
                    if (success) {
                        sendJsonResponse(writer, "{\"status\":\"success\"}");
                    } else {
                        sendErrorResponse(writer, 500, "Could not update header assignments");
                    }
                } else {
                    sendErrorResponse(writer, 400, "Bad Request");
                }
            } else if ("OPTIONS".equals(method)) {
                // CORS-Preflight
                sendCorsResponse(writer);
            } else {
                sendErrorResponse(writer, 405, "Method Not Allowed");
            }
        } catch (IOException e) {
            System.err.println("Fehler bei der Verarbeitung der Anfrage: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                System.err.println("Fehler beim Schließen des Sockets: " + e.getMessage());
            }
        }
    }
    
    /**
     * Liest den Anfrage-Body bis zur angegebenen Länge (Content-Length zählt Bytes, UTF-8) bzw. bis zum Ende des Streams
     */
    private String readBody(BufferedReader reader, int contentLength) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        int remaining = contentLength;
        while (remaining > 0) {
            // The remaining byte count is used as a char limit. Every char takes at least one
            // UTF-8 byte, so this never reads past the body. If the stream ends early, the partial
            // body is returned.
            int n = reader.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n == -1) break;
            sb.append(buffer, 0, n);
            // Content-Length counts bytes, but the reader delivers chars, so the remainder is
            // recomputed from the UTF-8 size of everything read so far. For example, a body "ü" of
            // 2 bytes is one char; after reading it the remainder is 2 - 2 = 0.
            remaining = contentLength - sb.toString().getBytes(StandardCharsets.UTF_8).length;
        }
        return sb.toString();
    }
    
    /**
     * Sendet eine JSON-Antwort mit Standard-HTTP-Headers
     */
    private void sendJsonResponse(PrintWriter writer, String jsonBody) {
        writer.println("HTTP/1.1 200 OK");
        writer.println("Content-Type: application/json; charset=UTF-8");
        writer.println("Access-Control-Allow-Origin: *");
        writer.println("Access-Control-Allow-Methods: GET, POST, OPTIONS");
        writer.println("Access-Control-Allow-Headers: Content-Type");
        // The length is counted in UTF-8 bytes to match the writer's encoding. A char count would
        // be too short for non-ASCII player names.
        writer.println("Content-Length: " + jsonBody.getBytes(StandardCharsets.UTF_8).length);
        writer.println();
        writer.println(jsonBody);
        writer.flush();
    }
    
    /**
     * Sendet eine CORS-Preflight-Antwort
     */
    private void sendCorsResponse(PrintWriter writer) {
        writer.println("HTTP/1.1 200 OK");
        writer.println("Access-Control-Allow-Origin: *");
        writer.println("Access-Control-Allow-Methods: GET, POST, OPTIONS");
        writer.println("Access-Control-Allow-Headers: Content-Type");
        writer.println("Content-Length: 0");
        writer.println();
        writer.flush();
    }
    
    /**
     * Erzeugt ein JSON-Array mit den Spielernamen
     */
    private JSONArray getPlayersJson() {
        JSONArray playersArray = new JSONArray();
        
        // This assumes the header has at least 8 columns. Unset headers are reported as "Spieler
        // i".
        for (int i = 1; i <= 7; i++) { // Spalten 1-7 für maximal 7 Spieler
            Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
            String playerName = headerValue != null ? headerValue.toString() : "Spieler " + i;
            playersArray.put(playerName);
        }
        
        return playersArray;
    }
    
    /**
     * Erzeugt ein JSON-Array mit den Spieltypen
     */
    private JSONArray getGameTypesJson() {
        JSONArray gameTypesArray = new JSONArray();
        
        // Spieltypen aus dem Sheet holen
        String[] gameTypes = getGameTypesFromSheet();
        
        for (String gameType : gameTypes) {
            gameTypesArray.put(gameType);
        }
        
        return gameTypesArray;
    }
    
    /**
     * Sendet eine Fehlermeldung mit dem angegebenen Statuscode
     */
    private void sendErrorResponse(PrintWriter writer, int statusCode, String statusMessage) {
        // The message is inserted into the JSON without escaping, so it must not contain quotes or
        // backslashes. All callers here pass fixed ASCII texts.
        String jsonBody = "{\"status\":\"error\",\"message\":\"" + statusMessage + "\"}";
        
        // The same text serves as the HTTP reason phrase.
        writer.println("HTTP/1.1 " + statusCode + " " + statusMessage);
        writer.println("Content-Type: application/json; charset=UTF-8");
        writer.println("Access-Control-Allow-Origin: *");
        writer.println("Content-Length: " + jsonBody.getBytes(StandardCharsets.UTF_8).length);
        writer.println();
        writer.println(jsonBody);
        writer.flush();
    }
    
    /**
     * Verarbeitet Spieldaten, die von der iOS-App gesendet wurden
     * 
     * @param gameData Die JSON-Daten mit den Spielinformationen
     * @return true, wenn die Daten erfolgreich verarbeitet wurden, sonst false
     */
    private boolean processGameData(JSONObject gameData) {
        try {
            // Extrahiere die Daten aus dem JSON
            int row = gameData.getInt("row");
            JSONObject players = gameData.getJSONObject("players");
            JSONArray boecke = gameData.getJSONArray("boecke");
            String gameType = gameData.getString("gameType");
            // Basis-/Einsatzbetrag kommt von der App in "basiswert"
            int spielerAnzahl = gameData.optInt("spielerAnzahl", 5); // Standard ist 5 Spieler
            int baseBet = gameData.optInt("basiswert", spielerAnzahl); // Fallback auf Spieleranzahl als Basis

            // Erstelle eine Map mit den Spielernamen aus der Tabelle (für schnelleren Zugriff)
            Map<String, Integer> playerNameMap = new HashMap<>();
            // Each column is reachable both by its header text and by its "SP" alias. If two keys
            // collide, the later put wins. For example, a column 1 header named "SP2" ends up
            // mapped to column 2.
            for (int i = 1; i <= 7; i++) { // Spalten 1-7 für maximal 7 Spieler
                Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
                String playerName = headerValue != null ? headerValue.toString() : "SP" + i;
                playerNameMap.put(playerName, i);
                playerNameMap.put("SP" + i, i); // Auch nach Spalten-ID suchen (SP1, SP2, etc.)
            }
            
            // Setze die Spielerwerte in die richtige Zeile
            Iterator<String> playerKeys = players.keys();
            while (playerKeys.hasNext()) {
                String playerName = playerKeys.next();
                Integer columnIndex = playerNameMap.get(playerName);
                
                if (columnIndex != null) {
                    int pointValue = players.getInt(playerName);
                    sheet.setValueAt(pointValue, row, columnIndex);
                } else {
                    System.err.println("Warnung: Unbekannter Spielername '" + playerName + "' - konnte nicht auf Spaltenindex abgebildet werden.");
                }
            }
            
            // Verarbeite die Böcke (falls vorhanden)
            if (boecke.length() > 0 && boecke.getInt(0) > 0) {
                // Nur verarbeiten, wenn mindestens ein Bock vorhanden ist
                int boeckeCount = boecke.getInt(0);
                
                // Die Böcke werden in die nächste Zeile eingetragen
                int nextRow = row + 1;
                // When the current row is the last one, the Bock entry is skipped without any
                // warning.
                if (nextRow < sheet.getRowCount()) {
                    // Suche nach einer freien Spalte für Böcke (Spalten 11-22)
                    boolean boeckeEingetragen = false;
                    // Columns 11 to 22 inclusive give 12 slots. The first one that is null or
                    // blank receives the count as a string.
                    for (int col = 11; col <= 22; col++) {
                        Object cellValue = sheet.getValueAt(nextRow, col);
                        if (cellValue == null || cellValue.toString().trim().isEmpty()) {
                            sheet.setValueAt(String.valueOf(boeckeCount), nextRow, col);
                            boeckeEingetragen = true;
                            break;
                        }
                    }
                    
                    if (!boeckeEingetragen) {
                        System.err.println("Warnung: Keine freie Spalte für Böcke gefunden.");
                    }
                }
            }
            
            // Setze den Spieltyp in der aktuellen Zeile
            sheet.setValueAt(gameType, row, Sheet.SheetColumns.SPIELTYP.getIndex());
            
            // Setze den Einsatzbetrag in die Spalte SPIELER der aktuellen Zeile
            sheet.setValueAt(String.valueOf(baseBet), row, Sheet.SheetColumns.SPIELER.getIndex());
            
            // Update Spieleranzahl and auto-save
            // No need to wait synchronously - fire and forget
            SwingUtilities.invokeLater(() -> {
                // This runs later on the Swing thread, after true has already been returned, so a
                // failure here never reaches the client. Row 0 of the SPIELER column holds the
                // player count, while the current row holds the base bet.
                sheet.setValueAt(String.valueOf(spielerAnzahl), 0, Sheet.SheetColumns.SPIELER.getIndex());
                sheet.setSpielerAnzahl(spielerAnzahl);
                TableLogic.getInstance().aktualisiereSheet();
                triggerSaveAfterApiOperation();
            });
            
            return true;
        } catch (Exception e) {
            System.err.println("Fehler beim Verarbeiten der Spieldaten: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Extrahiert die Spieltypen aus dem Sheet.
     * Verwendet die gleiche Methode wie das Sheet, um konsistente Spieltypen zu gewährleisten.
     */
    private String[] getGameTypesFromSheet() {
        // Verwende die gleiche Methode, die auch im Sheet verwendet wird
        return Sheet.getGAME_TYPES();
    }
    
    /**
     * Sendet ein Spielerbild als Binärdaten
     * 
     * @param outputStream Der OutputStream für die Antwort
     * @param playerName Der Name des Spielers, dessen Bild angefordert wird
     */
    private void sendPlayerImage(OutputStream outputStream, String playerName) {
        try {
            // Verwende den PlayerImageLoader, um das Icon zu laden
            ImageIcon icon = util.PlayerImageLoader.loadPlayerIcon(playerName, getClass().getClassLoader());
            
            // A missing image still yields an ImageIcon, but with a width of -1. The width check
            // therefore routes that case to the 404 branch.
            if (icon != null && icon.getIconWidth() > 0) {
                // Konvertiere das Icon in ein BufferedImage
                java.awt.image.BufferedImage bufferedImage = new java.awt.image.BufferedImage(
                    icon.getIconWidth(), 
                    icon.getIconHeight(), 
                    java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g2d = bufferedImage.createGraphics();
                icon.paintIcon(null, g2d, 0, 0);
                g2d.dispose();
                
                // Sende HTTP-Header
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
                writer.println("HTTP/1.1 200 OK");
                writer.println("Content-Type: image/png");
                writer.println("Access-Control-Allow-Origin: *");
                writer.println("Cache-Control: max-age=86400"); // Cache für 24 Stunden
                writer.println();
                writer.flush();
                
                // Sende das Bild als PNG
                javax.imageio.ImageIO.write(bufferedImage, "png", outputStream);
                outputStream.flush();
            } else {
                // Bild nicht gefunden - sende 404
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
                writer.println("HTTP/1.1 404 Not Found");
                writer.println("Content-Type: text/plain");
                writer.println("Access-Control-Allow-Origin: *");
                // 22 is the character count of "Player image not found", all ASCII.
                writer.println("Content-Length: 22");
                writer.println();
                writer.println("Player image not found");
                writer.flush();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Senden des Spielerbildes: " + e.getMessage());
            // Sende Fehlerantwort
            try {
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);
                writer.println("HTTP/1.1 500 Internal Server Error");
                writer.println("Content-Type: text/plain");
                writer.println("Access-Control-Allow-Origin: *");
                // 22 is the character count of "Error processing image".
                writer.println("Content-Length: 22");
                writer.println();
                writer.println("Error processing image");
                writer.flush();
            } catch (Exception e1) {
                System.err.println("Fehler beim Senden der Fehlermeldung: " + e1.getMessage());
            }
        }
    }

    /**
     * Liefert die Spielernamen aus der Datenbank als JSONArray.
     */
    private JSONArray getDbPlayerNamesJson() {
        JSONArray arr = new JSONArray();
        SpielerEntityImpl impl = new SpielerEntityImpl();
        for (SpielerEntity s : impl.getAllEntries()) {
            arr.put(s.getNickname());
        }
        return arr;
    }

    /**
     * Aktualisiert die Spielernamen im Sheet (Headerzellen für Spieler-Spalten)
     * 
     * Diese Methode wird von der iOS-App verwendet, um die Spielernamen im Sheet zu aktualisieren.
     * Sie setzt die Header-Zellen ab Spalte 1 mit den Namen aus dem übergebenen JSONArray.
     * 
     * @param payload JSONArray mit den Spielernamen in der Reihenfolge der Spieler-Spalten
     * @return true bei Erfolg, false bei einem Fehler
     */
    private boolean updateSheetPlayerNames(JSONArray payload) {
        try {
            // Muss im Swing-Thread ausgeführt werden, um Thread-Sicherheit zu gewährleisten
            SwingUtilities.invokeAndWait(() -> {
                // Names beyond the available columns are ignored. With 8 columns, at most 7 names
                // go into columns 1 to 7.
                int max = sheet.getTableHeader().getColumnModel().getColumnCount();
                
                // Spielernamen in Header-Zellen des Sheets setzen
                for (int i = 0; i < payload.length() && (i + 1) < max; i++) {
                    // A non-string element throws, and the failure surfaces as an exception from
                    // invokeAndWait, so false is returned. Names set before that element remain,
                    // and the save is skipped.
                    String name = payload.getString(i);
                    sheet.getTableHeader().getColumnModel().getColumn(i + 1).setHeaderValue(name);
                }
                
                // Sheet aktualisieren und Änderungen speichern
                TableLogic.getInstance().aktualisiereSheet();
                triggerSaveAfterApiOperation();
            });
            return true;
        } catch (Exception e) {
            System.err.println("Fehler beim Aktualisieren der Spielernamen: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Aktualisiert die Zuordnungen von Spielernamen zu Spalten im Sheet.
     * 
     * Diese Methode wird von der iOS-App aufgerufen, um die Spielerzuordnungen im Sheet
     * zu aktualisieren. Sie setzt jeden Spielernamen in der entsprechenden Header-Zelle.
     * 
     * @param assignments JSONObject mit Spaltennummern (SP1, SP2, ...) und Spielernamen
     * @return true bei Erfolg, false bei einem Fehler
     */
    private boolean updateHeaderAssignments(JSONObject assignments) {
        try {
            // Muss im Swing-Thread ausgeführt werden, um Thread-Sicherheit zu gewährleisten
            SwingUtilities.invokeAndWait(() -> {
                // Anzahl der Spalten im Header
                int max = sheet.getTableHeader().getColumnModel().getColumnCount();
                
                // Handle the player count separately
                if (assignments.has("spielerAnzahl")) {
                    try {
                        // Get the value directly and ensure it's a string
                        String spielerAnzahlStr = assignments.getString("spielerAnzahl");
                        int spielerAnzahl = Integer.parseInt(spielerAnzahlStr);
                        // Set in the sheet
                        sheet.setValueAt(String.valueOf(spielerAnzahl), 0, Sheet.SheetColumns.SPIELER.getIndex());
                        // Update the sheet's internal value
                        sheet.setSpielerAnzahl(spielerAnzahl);
                        
                        System.out.println("Spieleranzahl auf " + spielerAnzahl + " gesetzt");
                    } catch (Exception e) {
                        // A bad player count is only logged, and the header names are still
                        // applied.
                        System.err.println("Fehler beim Setzen der Spieleranzahl: " + e.getMessage());
                    }
                }
                
                // Spielernamen in Header-Zellen des Sheets setzen
                for (String key : assignments.keySet()) {
                    // Nur SP-Spalten behandeln
                    if (!key.startsWith("SP")) {
                        continue;
                    }
                    
                    try {
                        // For example, "SP3" maps to column 3. A key like "SPx" is logged and
                        // skipped. Column 0 and columns at or beyond the header width are ignored.
                        int col = Integer.parseInt(key.substring(2));
                        // Nur Spaltenindizes innerhalb des Headers zulassen (Spalte 0 ausgenommen)
                        if (col <= 0 || col >= max) {
                            continue; // Spaltenindex außerhalb des gültigen Bereichs für Spielerspalten
                        }
                        
                        String name = assignments.getString(key);
                        sheet.getTableHeader().getColumnModel().getColumn(col).setHeaderValue(name);
                        System.out.println("Header für " + key + " auf " + name + " gesetzt");
                    } catch (NumberFormatException e) {
                        System.err.println("Ungültiger Spaltenindex in " + key + ": " + e.getMessage());
                    }
                }
                
                // Sicherstellen, dass alle Header-Änderungen sichtbar werden
                javax.swing.table.JTableHeader header = sheet.getTableHeader();
                javax.swing.table.TableColumnModel columnModel = header.getColumnModel();
                
                // Force header update by direct repaint
                for (int i = 0; i < sheet.getColumnCount(); i++) {
                    javax.swing.table.TableColumn column = columnModel.getColumn(i);
                    Object headerValue = column.getHeaderValue();
                    if (headerValue != null) {
                        // Explicitly re-set the header value to trigger UI update
                        column.setHeaderValue(headerValue);
                    }
                }
                
                // Force UI refresh
                header.repaint();
                sheet.revalidate();
                sheet.repaint();
                
                // Controller aktualisieren, um Änderungen zu übernehmen
                TableLogic.getInstance().aktualisiereSheet();
                
                // Änderungen sofort speichern, wenn Dateipfad gesetzt ist
                triggerSaveAfterApiOperation();
            });
            return true;
        } catch (Exception e) {
            System.err.println("Fehler beim Aktualisieren der Header-Zuordnungen: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Liefert die aktuellen Header-Zuordnungen als JSON-Objekt.
     * 
     * Die Methode extrahiert die Header-Werte (Spielernamen) aus dem Sheet und
     * erzeugt ein JSON-Objekt mit den Zuordnungen für die iOS-App.
     * 
     * @return JSONObject mit den Zuordnungen (z.B. {"SP1":"Name1","SP2":"Name2", "spielerAnzahl":"5"})
     */
    private JSONObject getHeaderAssignments() {
        JSONObject assignments = new JSONObject();
        int maxCols = sheet.getTableHeader().getColumnModel().getColumnCount();
        
        System.out.println("Extrahiere Header-Zuordnungen (maxCols: " + maxCols + ")");
        
        // Auslesen der Header-Zellen für die Tabellenspalten 1..7
        for (int i = 1; i <= 7 && i < maxCols; i++) {
            Object headerValue = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
            if (headerValue != null) {
                String name = headerValue.toString();
                System.out.println("Spalte " + i + " hat Header-Wert: '" + name + "'");
                if (!name.trim().isEmpty()) {
                    assignments.put("SP" + i, name);
                }
            }
        }
        
        // Add the number of players from the sheet
        int spielerAnzahl = sheet.getSpielerAnzahl();
        // The count is sent as a string because updateHeaderAssignments parses "spielerAnzahl"
        // from a string.
        assignments.put("spielerAnzahl", String.valueOf(spielerAnzahl));
        
        System.out.println("Ergebnis der Header-Zuordnungen mit Spieleranzahl: " + assignments.toString());
        return assignments;
    }
    
    /**
     * Liefert die aktuelle Version der App als JSON.
     * 
     * @return JSONObject mit der Version unter dem Schlüssel "version"
     */
    private JSONObject getVersionJson() {
        JSONObject versionObj = new JSONObject();
        versionObj.put("version", version);
        return versionObj;
    }
    
    /**
     * Speichert die Änderungen aus der API-Operation in einer Datei, wenn ein Dateipfad gesetzt ist.
     * Diese Methode wird von allen API-Modifikationsmethoden aufgerufen, um sicherzustellen,
     * dass Änderungen sofort persistiert werden.
     */
    private void triggerSaveAfterApiOperation() {
        // An empty path means nothing has been chosen yet, so no file is written. Note that the
        // save goes to the file name, not to the path.
        if (!FileAction.getFilePath().equals("")) {
            TableLogic.getInstance().aktualisiereSheet();
            
            // Änderungen in die Datei schreiben
            FileAction.getInstance().saveTableToFile(FileAction.getFileName());
            System.out.println("API operation completed - file saved successfully");
        } else {
            System.out.println("API operation completed - no file path set, changes not saved to file");
        }
    }
    
    /**
     * Persistiert den aktuellen Sheet-Zustand sofort in eine Datei.
     * Wenn kein Dateipfad gesetzt ist, wird automatisch ein Standardpfad unter ~/gamestats/doko_YYYY-MM-DD_HH-mm-ss.csv erzeugt.
     *
     * @return JSONObject mit Statusinformationen (status, path) oder null bei Fehler
     */
    private JSONObject saveSheetNow() {
        // A one-element array lets the lambda hand its result back. It stays null on failure,
        // which the caller answers with 500 "Could not save file".
        JSONObject[] holder = new JSONObject[1];
        Runnable r = () -> {
            try {
                String currentPath = FileAction.getFilePath();
                String currentName = FileAction.getFileName();

                if (currentPath == null) currentPath = "";
                if (currentName == null) currentName = "";

                // Determine target
                String target;
                if (currentPath.isEmpty()) {
                    // Create default path
                    String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                    String baseDir = System.getProperty("user.home") + File.separator + "gamestats";
                    File dir = new File(baseDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String defaultPath = baseDir + File.separator + "doko_" + timestamp + ".csv";
                    // Set both path and name for consistency
                    FileAction.setFilePath(defaultPath);
                    FileAction.setFileName(defaultPath);
                    target = defaultPath;
                } else if (currentName.isEmpty()) {
                    // If only path is set, use it as name as well
                    FileAction.setFileName(currentPath);
                    target = currentPath;
                } else {
                    // When both are set, the file name takes precedence over the path as the save
                    // target.
                    target = currentName;
                }

                // Make sure controller has synced from view to model
                TableLogic.getInstance().aktualisiereSheet();

                // Save now
                FileAction.getInstance().saveTableToFile(target);

                JSONObject res = new JSONObject();
                res.put("status", "success");
                res.put("path", target);
                holder[0] = res;
            } catch (Exception e) {
                e.printStackTrace();
                holder[0] = null;
            }
        };

        // Ensure execution on Swing EDT
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return holder[0];
    }
}
