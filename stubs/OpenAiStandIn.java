/*
 * Stand-in for the OpenAI API (https://api.openai.com) on 127.0.0.1, for chat, comments, speech
 * output and speech input:
 *   POST /v1/chat/completions     answers with the last user message repeated
 *                                 (choices[0].message.content, usage.total_tokens)
 *   POST /v1/audio/speech         answers with an MP3 of "input", made by espeak-ng piped to lame
 *   POST /v1/audio/transcriptions answers {"text": ...} describing the uploaded audio file
 * A request without a token ("Bearer null" when OPENAI_TOKEN is unset) gets 401 and an unknown
 * model 404, with OpenAI's error JSON. Point the program at it with
 * OPENAI_BASE_URL=http://127.0.0.1:<port> (and any OPENAI_TOKEN).
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.OpenAiStandIn
 * Port: first argument, else env OPENAI_STANDIN_PORT, else 8089.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenAiStandIn {

    private static final Pattern KNOWN_MODEL = Pattern.compile("gpt-.*|o\\d.*|tts-.*|whisper-.*");

    private final HttpServer server;

    /** The last chat request received, so a caller can see what the program sent. */
    public volatile JSONObject lastChatRequest;

    public OpenAiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/chat/completions", ex -> handle(ex, this::chat));
        server.createContext("/v1/audio/speech", ex -> handle(ex, this::speech));
        server.createContext("/v1/audio/transcriptions", ex -> handle(ex, this::transcription));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public OpenAiStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private interface Handler {
        void handle(HttpExchange ex, byte[] body) throws Exception;
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(ex.getRequestMethod())) {
                error(ex, 405, "Method " + ex.getRequestMethod() + " not allowed", "invalid_request_error");
            } else if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()
                    || auth.substring(7).equals("null")) {
                // Any key that is not blank and not "null" passes here, unlike OpenAI, which also
                // answers 401 for a key it does not know.
                error(ex, 401, "You didn't provide an API key (Authorization: Bearer <key>).", "invalid_request_error");
            } else {
                handler.handle(ex, body);
            }
        } catch (Exception e) {
            error(ex, 500, "Stand-in error: " + e, "server_error");
        } finally {
            ex.close();
        }
    }

    private boolean checkModel(HttpExchange ex, String model) throws IOException {
        // Any name that matches the pattern is accepted, unlike OpenAI, which answers 404 for a
        // model that does not exist, such as a made-up "gpt-" name.
        if (model != null && KNOWN_MODEL.matcher(model).matches()) {
            return true;
        }
        error(ex, 404, "The model `" + model + "` does not exist or you do not have access to it.", "invalid_request_error");
        return false;
    }

    /** Answers with the content of the last user message; tokens are the words of all messages. */
    private void chat(HttpExchange ex, byte[] body) throws IOException {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String model = request.optString("model", null);
        if (!checkModel(ex, model)) {
            return;
        }
        lastChatRequest = request;
        JSONArray messages = request.getJSONArray("messages");
        String answer = "";
        String system = "";
        int tokens = 0;
        for (int i = 0; i < messages.length(); i++) {
            String content = messages.getJSONObject(i).optString("content", "");
            tokens += content.isBlank() ? 0 : content.trim().split("\\s+").length;
            if ("user".equals(messages.getJSONObject(i).optString("role"))) {
                answer = content;
            } else if ("system".equals(messages.getJSONObject(i).optString("role"))) {
                system = content;
            }
        }
        // Request options such as n, max_tokens or temperature are ignored, so the reply always
        // has exactly one choice with finish_reason "stop", unlike OpenAI, which returns n choices
        // for n above 1.
        int answerTokens = answer.isBlank() ? 0 : answer.trim().split("\\s+").length;
        System.out.println("chat: model=" + model + ", " + messages.length() + " messages, system: "
                + system.substring(0, Math.min(60, system.length())).replaceAll("\\s+", " "));
        JSONObject response = new JSONObject()
                .put("id", "chatcmpl-standin-" + System.nanoTime())
                .put("object", "chat.completion")
                .put("created", System.currentTimeMillis() / 1000)
                .put("model", model)
                .put("choices", new JSONArray().put(new JSONObject()
                        .put("index", 0)
                        .put("message", new JSONObject().put("role", "assistant").put("content", answer))
                        .put("finish_reason", "stop")))
                .put("usage", new JSONObject()
                        .put("prompt_tokens", tokens)
                        .put("completion_tokens", answerTokens)
                        .put("total_tokens", tokens + answerTokens));
        send(ex, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Speaks "input" with espeak-ng (German voice) and encodes the WAV to MP3 with lame. */
    private void speech(HttpExchange ex, byte[] body) throws Exception {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (!checkModel(ex, request.optString("model", null))) {
            return;
        }
        String input = request.optString("input", "");
        if (input.isBlank()) {
            error(ex, 400, "'input' is a required property", "invalid_request_error");
            return;
        }
        // "voice" and "response_format" are ignored, so the reply is always MP3, unlike OpenAI,
        // which honours response_format; speed is also not checked against the 0.25 to 4.0 range
        // OpenAI enforces.
        int wordsPerMinute = (int) Math.round(175 * request.optDouble("speed", 1.0));
        List<Process> pipeline = ProcessBuilder.startPipeline(List.of(
                new ProcessBuilder("espeak-ng", "-v", "de", "-s", String.valueOf(wordsPerMinute), "--stdout", input)
                        .redirectError(ProcessBuilder.Redirect.DISCARD),
                new ProcessBuilder("lame", "--quiet", "-", "-")
                        .redirectError(ProcessBuilder.Redirect.DISCARD)));
        byte[] mp3 = pipeline.get(1).getInputStream().readAllBytes();
        for (Process p : pipeline) {
            if (p.waitFor() != 0) {
                throw new IOException(p.info().command().orElse("?") + " exit " + p.exitValue());
            }
        }
        send(ex, 200, "audio/mpeg", mp3);
    }

    /** Describes the uploaded "file" part: name, bytes and, for a WAV, its length in seconds. */
    private void transcription(HttpExchange ex, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            error(ex, 400, "Expected multipart/form-data", "invalid_request_error");
            return;
        }
        String model = null;
        String fileName = null;
        byte[] audio = null;
        // Parts are read as ISO-8859-1 so that every byte maps to one char and back.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (name.group(1).equals("model")) {
                model = value;
            } else if (name.group(1).equals("file")) {
                fileName = file.find() ? file.group(1) : "file";
                audio = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (!checkModel(ex, model)) {
            return;
        }
        if (audio == null) {
            error(ex, 400, "Missing file", "invalid_request_error");
            return;
        }
        // Unlike OpenAI, no speech is recognised, and "language" and "response_format" are
        // ignored, so the JSON always carries this description as "text".
        String description = "Audio " + fileName + " empfangen: " + audio.length + " Bytes";
        if (audio.length >= 44 && new String(audio, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            int byteRate = (audio[28] & 0xff) | (audio[29] & 0xff) << 8 | (audio[30] & 0xff) << 16 | (audio[31] & 0xff) << 24;
            if (byteRate > 0) {
                description += String.format(java.util.Locale.ROOT, ", %.1f Sekunden", (audio.length - 44) / (double) byteRate);
            }
        }
        send(ex, 200, "application/json", new JSONObject().put("text", description).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message, String type) throws IOException {
        JSONObject error = new JSONObject().put("error", new JSONObject()
                .put("message", message).put("type", type).put("param", JSONObject.NULL).put("code", JSONObject.NULL));
        send(ex, status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getenv().getOrDefault("OPENAI_STANDIN_PORT", "8089");
        OpenAiStandIn standIn = new OpenAiStandIn(Integer.parseInt(port)).start();
        System.out.println("OpenAI stand-in on http://127.0.0.1:" + standIn.port()
                + "  (OPENAI_BASE_URL=http://127.0.0.1:" + standIn.port() + ")");
    }
}
