package util.ai.commentgeneration;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import view.Center;

/**
 * Hilfsklasse zum Extrahieren und Bereinigen von JSON-Strings.
 */
public class JsonHelper {
	private static final Logger logger = Logger.getLogger(JsonHelper.class.getName());

	/**
	 * Extrahiert einen JSON-String aus dem gegebenen Text.
	 * 
	 * @param text der Text, der einen JSON-String enthält.
	 * @return der extrahierte JSON-String oder ein Fehler-JSON.
	 */
	public static String extractJsonString(String text) {
		// The text is cut from the first '{' to the last '}', so any text outside the braces is
		// dropped, and nested or multiple objects are kept as one block.
		int startIndex = text.indexOf('{');
		int endIndex = text.lastIndexOf('}') + 1;
		if (startIndex == -1 || endIndex == 0 || endIndex <= startIndex) {
			logger.log(Level.WARNING, "Kein gültiger JSON-String gefunden: {0}", text);
			return "{\"error\": \"Kein valides JSON\"}";
		}
		return text.substring(startIndex, endIndex);
	}

	/**
	 * Extrahiert die Werte aus einem JSON-String (ohne Klammer) und wandelt sie in
	 * einen lesbaren Text um.
	 * 
	 * @param response der JSON-String.
	 * @return der bereinigte String.
	 */
	public static String extractJsonValues(String response) {
		try {
			// Fügt ein Leerzeichen am Anfang ein
			String padded = " " + response;
			int startIndex = padded.indexOf('{');
			int endIndex = padded.lastIndexOf('}') + 1;

			// Prüfe, ob ein gültiger JSON-String vorhanden ist
			if (startIndex == -1 || endIndex <= startIndex) {
				logger.log(Level.WARNING, "Kein gültiger JSON-String gefunden: {0}", response);
				return response;
			}

			String beforeJson = padded.substring(0, startIndex);
			String afterJson = padded.substring(endIndex);
			String jsonString = padded.substring(startIndex, endIndex);
			logger.fine("Extrahierter JSON-String: " + jsonString);

			// Wandelt den String in ein JSONArray um
			JSONArray jsonArray = new JSONArray("[" + jsonString + "]");
			StringBuilder result = new StringBuilder();

			// Iteriere über alle Objekte im Array
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Iteriere über alle Schlüssel-Wert-Paare
				for (String key : jsonObject.keySet()) {
					Object value = jsonObject.get(key);
					// Keys containing "Action" or "approved" are left out of the readable output.
					if (String.valueOf(key).contains("Action") ||String.valueOf(key).contains("approved")) continue;
					result.append(String.valueOf(key)).append(": ").append(String.valueOf(value)).append(" ");
				}
			}

			// The key labels are rewritten into short display labels, and the non-breaking-space
			// entities separate this summary from the text that follows.
			String transformed = result.append("&nbsp&nbsp").toString().replace("Spieltyp:", "Typ: ")
					.replace("Spieler1:", ", ").replace("Spieler2:", ", ").replace("Spielnummer:", ", Spiel:")
					.replace("Boecke:", ", Boecke neu:").replace("```", "");

			String fullResponse = beforeJson + transformed + afterJson;
			// Leftover code fences are removed only after the surrounding text has been joined
			// back on.
			return fullResponse.replace("```json", "");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Fehler beim Extrahieren der JSON-Werte", e);
			// On a parse failure the user is warned through the UI, and the original response is
			// returned unchanged.
			Center.getInstance().userWarnung("JsonHelper.extractJsonValues(): Invalid JSON format in the response.",
					"red");
			return response;
		}
	}

	/**
	 * Bereinigt einen API-Antwort-String von JSON-Bestandteilen. Bei bestätigtem
	 * Spiel wird eine feste Bestätigung geliefert, bei abgelehntem Spiel die
	 * lesbar gemachten JSON-Werte, sonst die unveränderte Antwort.
	 * 
	 * @param response die Antwort der API.
	 * @return der bereinigte String.
	 */
	public static String cleanJsonFromApiResponse(String response) {
		logger.fine("Cleaning JSON from response für TTS, wenn vorhanden: " + response);
		String toReturn = response;
		// The match needs exactly one space after the colon. Compact JSON such as "approved":"yes"
		// falls through to the plain response.
		if (response.contains("\"approved\": \"yes\"") || response.contains("Spiel wurde eingetragen")) {
			toReturn = "Ok, Spiel wurde eingetragen! Weiter geht's!";
			// The readable values are only logged here; the caller always gets the fixed
			// confirmation.
			logger.info("Zur Ausgabe über UserMessage: " + extractJsonValues(response) + "<br> " + toReturn);
		} else if (response.contains("\"approved\": \"no\"")) {
			toReturn = extractJsonValues(response);
		} else {
			logger.info("No JSON with \"approved\" in response");
			toReturn = response;
		}
		return toReturn;

	}

	/**
	 * Erzeugt ein JSONObject, das einen Willkommens-Text enthält.
	 * 
	 * @param content der Text, der in das JSON-Objekt eingebettet wird.
	 * @return das erzeugte JSONObject.
	 */
	public static JSONObject createWelcomeResponse(String content) {
		// This builds {"choices":[{"message":{"content":...}}]}, the shape of a chat completion
		// response, so callers can read it the same way as a real one.
		JSONObject jsonResponse = new JSONObject();
		JSONArray choicesArray = new JSONArray();
		JSONObject choiceObject = new JSONObject();
		JSONObject messageObject = new JSONObject();
		messageObject.put("content", content);
		choiceObject.put("message", messageObject);
		choicesArray.put(choiceObject);
		jsonResponse.put("choices", choicesArray);
		return jsonResponse;
	}

	// Private Konstruktor, um die Instanziierung zu verhindern
	private JsonHelper() {
	}
}
