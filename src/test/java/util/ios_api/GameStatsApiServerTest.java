/*
 * Starts the program's API server on a free local port over the shared Sheet and checks its
 * endpoints with real HTTP/1.1 requests for reading, writing, saving, player images, database
 * players and CORS handling. startServer records the header values of columns 1 to 7 and the
 * player count, so stopServer can restore them and clear the rows written through the API. The
 * file path and name that the save test sets are cleared again at the end as well.
 */
package util.ios_api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import controller.TableLogic;
import model.FileAction;
import model.Sheet;
import model.SheetDataManager;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;
import util.FolderStructureAndDbFile;
import util.ai.commentgeneration.AIGameCommenter;
import util.ai.tts.TTSEngine;
import util.api.ApiClient;
import view.MainFenster;

/**
 * Die Endpunkte des API-Servers über HTTP auf 127.0.0.1, mit dem Sheet des Programms dahinter.
 */
public class GameStatsApiServerTest {

    /**
     * Pinned to HTTP/1.1, so the client never tries an upgrade to HTTP/2 with the server.
     */
    private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static Sheet sheet;
    private static String base;
    /**
     * Indexes 1 to 7 hold the player column headers; index 0 stays unused.
     */
    private static final Object[] headerBefore = new Object[8];
    private static int spielerAnzahlBefore;

    @BeforeAll
    static void startServer() throws Exception {
        // The database and these singletons are created before the server starts; the commenter
        // gets mocked speech and API clients, so no audio or network calls happen.
        FolderStructureAndDbFile.initialize();
        sheet = Sheet.getInstance();
        AIGameCommenter.getInstance(Mockito.mock(TTSEngine.class), Mockito.mock(ApiClient.class));
        TableLogic.getInstance();
        FileAction.getInstance();
        for (int i = 1; i <= 7; i++) {
            headerBefore[i] = sheet.getTableHeader().getColumnModel().getColumn(i).getHeaderValue();
        }
        spielerAnzahlBefore = sheet.getSpielerAnzahl();
        int port;
        // Port 0 lets the system choose a free port; the socket is closed at once so the server
        // can bind to it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        GameStatsApiServer.getInstance().startServer(port);
        base = "http://127.0.0.1:" + port;
    }

    @AfterAll
    static void stopServer() throws Exception {
        GameStatsApiServer.getInstance().stopServer();
        // Clears the save location, which savesTheSheetToAFile leaves set.
        FileAction.setFilePath("");
        FileAction.setFileName("");
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 1; i <= 7; i++) {
                sheet.getTableHeader().getColumnModel().getColumn(i).setHeaderValue(headerBefore[i]);
            }
            // Restores the player count changed by setsPlayersAndHeader.
            sheet.setSpielerAnzahl(spielerAnzahlBefore);
            // the games written through the API must not stay in the shared sheet
            SheetDataManager.initializeRowData(sheet, "", "");
        });
    }

    /**
     * A null body becomes an empty request body, and each request times out after 5 s.
     */
    private static HttpResponse<byte[]> send(String method, String path, String body) throws Exception {
        HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8);
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
                .timeout(Duration.ofSeconds(5)).method(method, publisher).build();
        return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Asserts status 200 with the body as the failure message, and returns the body as UTF-8 text.
     */
    private static String ok(String method, String path, String body) throws Exception {
        HttpResponse<byte[]> response = send(method, path, body);
        String text = new String(response.body(), StandardCharsets.UTF_8);
        assertEquals(200, response.statusCode(), text);
        return text;
    }

    @Test
    void readsTheSheet() throws Exception {
        JSONObject data = new JSONObject(ok("GET", "/api/gamedata", null));
        assertEquals(sheet.getSpielerAnzahl(), data.getInt("spielerAnzahl"));
        // The header of column 1 is expected under the key SP1.
        assertEquals(String.valueOf(sheet.getTableHeader().getColumnModel().getColumn(1).getHeaderValue()),
                data.getJSONObject("headerAssignments").getString("SP1"));
        // Seven player names are expected, one for each header column from 1 to 7.
        assertEquals(7, new JSONArray(ok("GET", "/api/players", null)).length());
        assertTrue(new JSONArray(ok("GET", "/api/gametypes", null)).toList().contains("Solo-Grün"));
        assertEquals(MainFenster.version, new JSONObject(ok("GET", "/api/version", null)).getString("version"));
    }

    @Test
    void writesAGameWithAnUmlaut() throws Exception {
        // Row 3, two players with one point each, bock value 0, and a game type with an umlaut
        // sent as UTF-8 to check that the encoding survives the round trip.
        String game = "{\"row\":3,\"players\":{\"SP1\":1,\"SP2\":1},\"boecke\":[0],"
                + "\"gameType\":\"Solo-Grün\",\"spielerAnzahl\":5}";
        assertEquals("success", new JSONObject(ok("POST", "/api/gamedata", game)).getString("status"));

        JSONArray games = new JSONObject(ok("GET", "/api/gamedata", null)).getJSONArray("gameData");
        String gameType = null;
        for (int i = 0; i < games.length(); i++) {
            // Row 3 is looked up among all games; the last match wins.
            if (games.getJSONObject(i).getInt("row") == 3) {
                gameType = games.getJSONObject(i).getString("gameType");
            }
        }
        assertEquals("Solo-Grün", gameType);
    }

    @Test
    void savesTheSheetToAFile() throws Exception {
        // With an empty path the server picks its own location, which must lie under ~/gamestats.
        FileAction.setFilePath("");
        JSONObject result = new JSONObject(ok("POST", "/api/save", null));
        Path saved = Path.of(result.getString("path"));
        assertTrue(saved.startsWith(Path.of(System.getProperty("user.home"), "gamestats")), saved.toString());
        String firstLine = Files.readAllLines(saved, StandardCharsets.UTF_8).get(0);
        // The first line of the saved file must be the sheet header as CSV.
        assertEquals(sheet.getTableHeaderAsCsvString().trim(), firstLine.trim());
    }

    @Test
    void setsPlayersAndHeader() throws Exception {
        ok("POST", "/api/players", "[\"Jürgen\",\"Anna\"]");
        // The header sets SP3 after the player list, and spielerAnzahl is sent as a string.
        ok("POST", "/api/header", "{\"SP3\":\"Bärbel\",\"spielerAnzahl\":\"4\"}");

        JSONArray players = new JSONArray(ok("GET", "/api/players", null));
        assertEquals("Jürgen", players.getString(0));
        assertEquals("Anna", players.getString(1));
        // The third name comes from the header change, not from the player list.
        assertEquals("Bärbel", players.getString(2));
        assertEquals(4, sheet.getSpielerAnzahl());
    }

    @Test
    void sendsThePlayersImage() throws Exception {
        BufferedImage picture = new BufferedImage(130, 180, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, Color.RED.getRGB());
        // 130 by 180 pixels with one red pixel, stored as PNG under a lower-case file name.
        File file = new File(System.getProperty("user.home"), "gamestats/api spieler.png");
        ImageIO.write(picture, "png", file);

        // The name "Api Spieler", URL-encoded, is expected to be served from the file "api
        // spieler.png".
        HttpResponse<byte[]> response = send("GET", "/api/playerimages/Api%20Spieler", null);
        assertEquals(200, response.statusCode());
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(response.body()));
        // PNG is lossless, so size and pixel colour must come back exactly.
        assertEquals(130, sent.getWidth());
        assertEquals(Color.RED.getRGB(), sent.getRGB(10, 10));
    }

    @Test
    void listsTheDatabasePlayers() throws Exception {
        SpielerEntityImpl dao = new SpielerEntityImpl();
        SpielerEntity spieler = new SpielerEntity();
        // The highest id plus one avoids clashes, and the id in the nickname keeps names unique
        // across runs.
        spieler.setId(dao.getMaxId() + 1);
        spieler.setNickname("Jörg" + spieler.getId());
        spieler.setName("Api");
        spieler.setVorname("Test");
        dao.persist(spieler);

        JSONArray names = new JSONArray(ok("GET", "/api/db/players", null));
        assertTrue(names.toList().contains(spieler.getNickname()), names.toString());
    }

    @Test
    void answersPreflightAndRejectsOtherRequests() throws Exception {
        // A CORS preflight gets 200 with the allowed methods; an unknown path gets 404 and an
        // unsupported method gets 405.
        HttpResponse<byte[]> options = send("OPTIONS", "/api/gamedata", null);
        assertEquals(200, options.statusCode());
        assertEquals("GET, POST, OPTIONS", options.headers().firstValue("Access-Control-Allow-Methods").orElse(""));
        assertEquals(404, send("GET", "/api/unbekannt", null).statusCode());
        assertEquals(405, send("DELETE", "/api/gamedata", null).statusCode());
    }
}
