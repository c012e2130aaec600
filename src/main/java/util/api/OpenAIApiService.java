/*
 * Sends chat-completion requests to ApiConstants.CHAT_ENDPOINT over HttpURLConnection, using a
 * bearer Authorization header, and returns the parsed JSON body. A non-200 status becomes an
 * IOException carrying the error body, and the connection is disconnected on every path.
 * createWelcomeResponse builds an object in the same choices[0].message.content shape that the
 * callers read.
 */
package util.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAIApiService {

    private static final Logger logger = Logger.getLogger(OpenAIApiService.class.getName());
    private final String token;

    public OpenAIApiService(String token) {
        // The "Bearer " prefix is added once here, so each request sends the stored value as its
        // Authorization header.
        this.token = "Bearer " + token;
    }

    /**
     * Sendet einen Chat-Completion Request an die OpenAI API.
     *
     * @param model       Das zu verwendende Modell
     * @param messages    Die Liste der Nachrichten (Konversationshistorie)
     * @return Das JSON-Response als JSONObject
     * @throws IOException Wenn ein Fehler bei der Kommunikation auftritt
     */
    public JSONObject sendChatRequest(String model, List<JSONObject> messages) throws IOException {
        URL url = new URL(ApiConstants.CHAT_ENDPOINT);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Authorization", token);
            con.setDoOutput(true);

            JSONObject requestBody = new JSONObject();
            requestBody.put("model", model);
            // Konvertiere List<JSONObject> zu einem JSONArray für den RequestBody
            requestBody.put("messages", new JSONArray(messages));

            logger.fine("Sending to ChatAPI: " + requestBody.toString());

            // The body is written as UTF-8 and the stream is closed before getResponseCode, which
            // sends the request and waits for the status.
            try (OutputStream os = con.getOutputStream()) {
                byte[] input = requestBody.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            int responseCode = con.getResponseCode();
            // Any status other than 200 counts as failure, including other 2xx codes such as 201.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Lese die Fehlermeldung von der API, falls vorhanden
                try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()))) {
                    String errorResponse = br.lines().collect(Collectors.joining("\n"));
                    logger.log(Level.SEVERE, "API-Fehler: " + responseCode + " - " + con.getResponseMessage() + " - " + errorResponse);
                    throw new IOException("HTTP-Fehler: " + responseCode + " " + con.getResponseMessage() + "\nResponse Body: " + errorResponse);
                }
            }

            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined without separators; JSON tolerates this,
                    // because a raw line break cannot occur inside a JSON string.
                    response.append(responseLine.trim());
                }
                return new JSONObject(response.toString());
            }
        } finally {
            // The connection is disconnected after success, after an HTTP error and after a parse
            // failure alike.
            con.disconnect();
        }
    }

    /**
     * Erstellt eine generische Willkommensnachricht.
     *
     * @param text Die Willkommenstext
     * @return Ein JSONObject, das die Struktur einer API-Antwort nachahmt.
     */
    public JSONObject createWelcomeResponse(String text) {
        // The nesting mirrors choices[0].message.content, so code that reads real replies can read
        // this object the same way.
        JSONObject responseObject = new JSONObject();
        JSONArray choices = new JSONArray();
        JSONObject choice = new JSONObject();
        JSONObject message = new JSONObject();

        message.put("content", text);
        choice.put("message", message);
        choices.put(choice);
        responseObject.put("choices", choices);

        return responseObject;
    }
}
