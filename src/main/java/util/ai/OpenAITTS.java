/*
 * Turns text into speech through the OpenAI speech endpoint and plays the returned audio with
 * JLayer's Player. speak resets the instance's state, rewrites umlauts and accented letters, and
 * hands the text to streamTextToSpeech on a shared cached thread pool. Text of up to 300
 * characters is fetched in one request; longer text is cut at spaces or punctuation, the first
 * chunk is fetched and queued at once, the rest download in parallel into audioMap, and a polling
 * thread queues them in index order. playSound chains every clip onto lastPlaybackFuture so clips
 * never overlap, and the static stopPlayback bumps a generation counter that each download and
 * queued clip checks before acting.
 */
package util.ai;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import javazoom.jl.player.Player;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import util.ai.tts.TTSEngine;

/**
 * Playback state lives per instance, but stopPlayback reaches only the instance stored in
 * currentActiveInstance by the latest speak.
 */
public class OpenAITTS implements TTSEngine {
    private static final String API_KEY = System.getenv("OPENAI_TOKEN");
    private static final String API_URL = util.api.ApiConstants.OPENAI_BASE_URL + "/v1/audio/speech";
    private static final String VOICE_MODEL = "fable";
    private static final String MODEL_NAME_DEFAULT = "gpt-4o-mini-tts";
    private String text = "";
    private int maxChunkSize = 200;
    /**
     * Static, so all instances share one pool for speak tasks, downloads and playback steps; a
     * cached pool creates threads on demand, so a clip blocking a thread in player.play does not
     * hold up downloads.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Chunk index to audio bytes; concurrent because download tasks write while the playback
     * thread reads. In the streaming path an empty array marks a chunk whose download failed.
     */
    private Map<Integer, byte[]> audioMap = new ConcurrentHashMap<>();
    /**
     * Index of the last chunk handed to playSound by playIfNeeded; -1 means none yet.
     */
    private volatile int lastPlayedIndex = -1;
    private volatile boolean playbackStopped = false;
    /**
     * Only ever incremented, by stopPlayback; tasks capture its value and drop their work once it
     * differs. Unlike playbackStopped, which the next speak sets back to false, it keeps tasks of
     * an old request from acting after a new request starts.
     */
    private final AtomicInteger playbackGeneration = new AtomicInteger();
    private static OpenAITTS currentActiveInstance; // Track the active TTS instance

    private CompletableFuture<Void> lastPlaybackFuture = CompletableFuture.completedFuture(null);
    private static final Logger logger = Logger.getLogger(OpenAITTS.class.getName());

    public OpenAITTS() {
        logger.info("OpenAITTS engine initialized.");
    }
    
    // TTSEngine implementation
    @Override
    public void speak(String text) throws TTSEngineException {
        // Null or blank text returns before stopPlayback, so audio already playing continues.
        if (text == null || text.trim().isEmpty()) {
            logger.warning("Speak called with null or empty text.");
            return;
        }
        // Stoppe jegliches noch laufendes Audio
        stopPlayback();
        // stopPlayback above acted on the previously active instance, which may be a different
        // object; from here on a stop reaches this one.
        currentActiveInstance = this;
        // Set playback stopped to false to allow this new audio to play
        this.playbackStopped = false;
        audioMap.clear();
        lastPlayedIndex = -1;

        // Amara.org-Workaround für OpenAI Service
        String textToSpeak = text.toLowerCase().contains("amara.org")
            ? "mmmh, einfach nur Stille? Du musst mir schon was sagen!"
            : umlautConverter(text);

        // Verarbeite in einem separaten Thread für asynchrone Wiedergabe
        executorService.submit(() -> {
            // The task runs on the pool, so speak returns at once; text mentioning "amara.org" was
            // swapped above for a fixed reply, other text transliterated, and streaming errors are
            // only logged.
            try {
                streamTextToSpeech(textToSpeak);
            } catch (Exception e) {
                logger.severe("Error during TTS processing: " + e.getMessage());
            }
        });
    }
    
    @Override
    public boolean isAvailable() {
        // Checks only that a non-blank key is set; the service is not contacted.
        return API_KEY != null && !API_KEY.trim().isEmpty();
    }
    
    @Override
    public void stop() {
        stopPlayback();
    }

    /**
     * Literal replacements applied in order, e.g. "Grüße" becomes "Gruesse"; unlisted characters
     * pass through and null stays null.
     */
    public static String umlautConverter(String text) {
        if (text == null) {
            return null;
        }

        return text
            .replace("ä", "ae")
            .replace("ö", "oe")
            .replace("ü", "ue")
            .replace("Ä", "Ae")
            .replace("Ö", "Oe")
            .replace("Ü", "Ue")
            .replace("ß", "ss")
            .replace("é", "e")
            .replace("è", "e")
            .replace("ê", "e")
            .replace("à", "a")
            .replace("á", "a")
            .replace("ç", "c")
            .replace("ñ", "n");
    }


    /**
     * Cuts text into pieces of at most maxChunkSize characters, ending each just before the
     * nearest space or one of . , ! ? found by walking back from the limit; since start jumps to
     * end + 1, the character at end goes into no piece, and pieces are trimmed. Example: "Hallo
     * Welt. Wie geht es" with maxChunkSize 10 stops at the '.' at 10 for "Hallo Welt", then at the
     * space at 20 for "Wie geht", then takes "es" to the end.
     */
    private List<String> splitTextIntoChunks(String text, int maxChunkSize) {
        List<String> chunks = new ArrayList<>();
        int start = 0;

        while (start < text.length()) {
            int end = Math.min(start + maxChunkSize, text.length());
            while (end > start && end < text.length() && text.charAt(end) != ' ' && !isPunctuation(text.charAt(end))) {
                end--;
            }
            // No boundary in the window, so the piece is cut at the limit even mid-word.
            if (end == start) {
                end = Math.min(start + maxChunkSize, text.length());
            }
            chunks.add(text.substring(start, end).trim());
            start = end + 1;
        }

        return chunks;
    }

    private boolean isPunctuation(char c) {
        return c == '.' || c == ',' || c == '!' || c == '?';
    }

    /**
     * Streams the text field; resets only the stop flag, not the map or the generation.
     */
    public void run() {
        // Allow playback again
        playbackStopped = false;

        // Call the streaming TTS method instead of the chunk-based approach
        streamTextToSpeech(text);
    }

    /**
     * Chunking path with the field limit of 200: the first chunk is fetched on the calling thread,
     * the rest on the pool, and each reply goes through handleResponse, where playIfNeeded plays
     * chunks in index order as they arrive.
     */
    public void processTextInChunks(String text) {
        List<String> chunks = splitTextIntoChunks(text, maxChunkSize);

        if (!chunks.isEmpty()) {
            textToSpeech(chunks.get(0), 0);
        }

        // The first chunk has already been processed above
        for (int i = 1; i < chunks.size(); i++) {
            final int chunkIndex = i;
            CompletableFuture.runAsync(() -> {
                textToSpeech(chunks.get(chunkIndex), chunkIndex);
            }, executorService);
        }
    }

    /**
     * One request per call with its own client, closed afterwards; errors, including non-200
     * replies thrown by handleResponse, are only printed, so that index never enters audioMap and
     * playIfNeeded does not move past it.
     */
    private void textToSpeech(String text, int index) {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            HttpPost post = new HttpPost(API_URL);
            post.setHeader("Authorization", "Bearer " + API_KEY);
            post.setHeader("Content-Type", "application/json");

            JSONObject requestJson = new JSONObject();
            requestJson.put("input", text);
            requestJson.put("speed", 1.1);
            requestJson.put("voice", VOICE_MODEL);
            requestJson.put("model", MODEL_NAME_DEFAULT);

            String requestBody = requestJson.toString();
            StringEntity jsonEntity = new StringEntity(requestBody);
            post.setEntity(jsonEntity);

            try (CloseableHttpResponse response = client.execute(post)) {
                handleResponse(response, index);
            }
        } catch (Exception e) {
            System.err.println("Ein Fehler ist aufgetreten: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Streaming TTS: long texts are split into chunks that are fetched
     * in parallel while the first chunk is played immediately
     */
    private void streamTextToSpeech(String text) {
        try {
            int maxChunkSize = 300;
            // Captured once; every later step of this request compares against it and stands down
            // after stopPlayback.
            final int generation = playbackGeneration.get();

            if (text.length() > maxChunkSize) {
                logger.info("Text exceeds safe limit, splitting into chunks: " + text.length() + " characters");

                // Split text into appropriate chunks
                List<String> chunks = splitTextIntoChunks(text, maxChunkSize);
                int totalChunks = chunks.size();

                logger.info("Text in " + totalChunks + " Chunks aufgeteilt");

                // Start playback immediately with first chunk
                String firstChunk = chunks.get(0);
                logger.info("Verarbeite ersten Chunk sofort: " + firstChunk.substring(0, Math.min(20, firstChunk.length())) + "...");

                // Process first chunk immediately on this thread
                try (CloseableHttpClient client = HttpClients.createDefault()) {
                    // The first chunk is fetched on this thread before any other download starts;
                    // if it fails, the exception goes to the outer catch and none of the remaining
                    // chunks is requested.
                    HttpPost post = new HttpPost(API_URL);
                    post.setHeader("Authorization", "Bearer " + API_KEY);
                    post.setHeader("Content-Type", "application/json");

                    JSONObject requestJson = new JSONObject();
                    requestJson.put("input", firstChunk);
                    requestJson.put("speed", 1.1);
                    requestJson.put("voice", VOICE_MODEL);
                    requestJson.put("model", MODEL_NAME_DEFAULT);

                    post.setEntity(new StringEntity(requestJson.toString()));

                    try (CloseableHttpResponse response = client.execute(post)) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode != HttpStatus.SC_OK) {
                            String errorResponseBody = EntityUtils.toString(response.getEntity());
                            throw new HttpResponseException(statusCode,
                                "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() +
                                    "\nResponse Body: " + errorResponseBody);
                        }

                        byte[] audioBytes = EntityUtils.toByteArray(response.getEntity());
                        logger.info("Erster Chunk mit " + audioBytes.length + " Bytes empfangen, spiele sofort ab");

                        // Audio sofort abspielen
                        if (generation == playbackGeneration.get()) {
                            // playSound only queues the clip, so the remaining chunks download
                            // while it plays.
                            playSound(audioBytes);
                            audioMap.put(0, audioBytes); // Speichern für möglicherweise spätere Wiederverwendung
                        }
                    }
                }

                // Now process the remaining chunks in parallel
                AtomicInteger completedChunks = new AtomicInteger(1); // Start with 1 because first chunk is done

                // Launch a background thread to monitor and play remaining chunks in order
                Thread playbackThread = new Thread(() -> {
                    // Downloads finish in any order, so this thread polls audioMap every 50 ms and
                    // queues indices strictly in sequence; it ends when all are queued, when
                    // playbackStopped is set or when the generation changes.
                    int nextToPlay = 1; // Start with the second chunk
                    // The chunks play strictly in index order. If a chunk download fails, an empty
                    // entry is stored for its index, and this thread skips it.
                    while (nextToPlay < totalChunks && !playbackStopped && generation == playbackGeneration.get()) {
                        while (!audioMap.containsKey(nextToPlay) && !playbackStopped && generation == playbackGeneration.get()) {
                            try {
                                Thread.sleep(50); // Check every 50ms
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }

                        if (playbackStopped || generation != playbackGeneration.get()) break;

                        byte[] audioData = audioMap.get(nextToPlay);
                        // If a stop or a new speak cleared the map between containsKey and get,
                        // audioData is null and nextToPlay stays put; the changed generation then
                        // ends the loop.
                        if (audioData != null) {
                            logger.info("Spiele Chunk " + nextToPlay + " von " + totalChunks + " ab");
                            if (audioData.length > 0) {
                                playSound(audioData);
                            }
                            nextToPlay++;
                        }
                    }
                    logger.info("Wiedergabe aller Chunks abgeschlossen");
                });
                playbackThread.start();

                // Process all other chunks in parallel
                List<CompletableFuture<Void>> futures = new ArrayList<>();
                for (int i = 1; i < chunks.size(); i++) { // Start from index 1 (second chunk)
                    final int chunkIndex = i;
                    final String chunk = chunks.get(i);

                    // Each remaining chunk downloads on the shared pool, and its bytes are stored
                    // only while the generation is unchanged, so a stopped request does not refill
                    // audioMap.
                    CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
                        try (CloseableHttpClient client = HttpClients.createDefault()) {
                            HttpPost post = new HttpPost(API_URL);
                            post.setHeader("Authorization", "Bearer " + API_KEY);
                            post.setHeader("Content-Type", "application/json");

                            JSONObject requestJson = new JSONObject();
                            requestJson.put("input", chunk);
                            requestJson.put("speed", 1.1);
                            requestJson.put("voice", VOICE_MODEL);
                            requestJson.put("model", MODEL_NAME_DEFAULT);

                            post.setEntity(new StringEntity(requestJson.toString()));

                            try (CloseableHttpResponse response = client.execute(post)) {
                                int statusCode = response.getStatusLine().getStatusCode();
                                if (statusCode != HttpStatus.SC_OK) {
                                    String errorResponseBody = EntityUtils.toString(response.getEntity());
                                    throw new HttpResponseException(statusCode,
                                        "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() +
                                            "\nResponse Body: " + errorResponseBody);
                                }

                                byte[] audioBytes = EntityUtils.toByteArray(response.getEntity());
                                logger.info("Chunk " + chunkIndex + " mit " + audioBytes.length + " Bytes empfangen");

                                // Speichere die audio-daten für den sequentiellen Abspielthread
                                if (generation == playbackGeneration.get()) {
                                    audioMap.put(chunkIndex, audioBytes);
                                }
                                completedChunks.incrementAndGet();
                            }
                        } catch (Exception e) {
                            logger.severe("Fehler beim Verarbeiten von Chunk " + chunkIndex + ": " + e.getMessage());
                            e.printStackTrace();
                            // An empty array takes the failed index so the playback thread skips
                            // it instead of waiting forever.
                            if (generation == playbackGeneration.get()) {
                                audioMap.put(chunkIndex, new byte[0]);
                            }
                        }
                    }, executorService);

                    // Collected so the method can wait for every download; it then joins the
                    // playback thread, which returns once all clips are queued in
                    // lastPlaybackFuture, while the audio itself may still be playing.
                    futures.add(future);
                }

                // Warte, bis alle Chunks verarbeitet sind
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

                // Warte, bis alle Chunks abgespielt wurden
                playbackThread.join();
            } else {
                // Short text: a single request is enough
                try (CloseableHttpClient client = HttpClients.createDefault()) {
                    HttpPost post = new HttpPost(API_URL);
                    post.setHeader("Authorization", "Bearer " + API_KEY);
                    post.setHeader("Content-Type", "application/json");

                    JSONObject requestJson = new JSONObject();
                    requestJson.put("input", text);
                    requestJson.put("speed", 1.1);
                    requestJson.put("voice", VOICE_MODEL);
                    requestJson.put("model", MODEL_NAME_DEFAULT);

                    post.setEntity(new StringEntity(requestJson.toString()));

                    try (CloseableHttpResponse response = client.execute(post)) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        if (statusCode != HttpStatus.SC_OK) {
                            String errorResponseBody = EntityUtils.toString(response.getEntity());
                            throw new HttpResponseException(statusCode,
                                "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() +
                                    "\nResponse Body: " + errorResponseBody);
                        }

                        byte[] audioBytes = EntityUtils.toByteArray(response.getEntity());
                        logger.info("Einzelner Chunk mit " + audioBytes.length + " Bytes empfangen, spiele ab...");
                        if (generation == playbackGeneration.get()) {
                            playSound(audioBytes);
                        }
                    }
                }
            }

        } catch (Exception e) {
            logger.severe("Fehler beim Streaming von TTS: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Non-200 replies throw HttpResponseException carrying status, reason phrase and body; a 200
     * body is stored under its index and any run of consecutive ready chunks is played.
     */
    private void handleResponse(CloseableHttpResponse response, int index) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode != HttpStatus.SC_OK) {
            String errorResponseBody = EntityUtils.toString(response.getEntity());
            throw new HttpResponseException(statusCode,
                "HTTP-Fehler: " + response.getStatusLine().getReasonPhrase() +
                    "\nResponse Body: " + errorResponseBody);
        }

        byte[] audioBytes = EntityUtils.toByteArray(response.getEntity());
        audioMap.put(index, audioBytes);

        playIfNeeded(index);
    }

    /**
     * Synchronized so two replies arriving together cannot take the same next index. Example: with
     * lastPlayedIndex -1 and chunks 0, 1 and 3 stored, it queues 0 and 1 and stops at the gap;
     * when 2 arrives it queues 2 and 3.
     */
    private synchronized void playIfNeeded(int index) {
        while (audioMap.containsKey(lastPlayedIndex + 1) && !playbackStopped) {
            lastPlayedIndex++;
            playSound(audioMap.get(lastPlayedIndex));
        }
    }

    /**
     * Plays audio chunks one after another by chaining each onto the previous playback
     */
    private synchronized void playSound(byte[] audioData) {
        // Captured when the clip is queued, so a stopPlayback before the clip's turn makes it
        // return without playing; a clip already inside player.play keeps playing to its end.
        final int generation = playbackGeneration.get();
        // synchronized plus thenRunAsync make each clip start only after the previous one
        // completes, on the shared pool.
        try {
            // Wichtig: Es werden alle Audio-Teile nacheinander in einer Warteschlange abgespielt
            lastPlaybackFuture = lastPlaybackFuture.thenRunAsync(() -> {
                if (generation != playbackGeneration.get()) {
                    return;
                }
                // Exceptions are caught inside the step so it completes normally and later clips
                // in the chain still run; a missing output line is logged and the clip skipped.
                try {
                    logger.info("Spielender Audio-Chunk: " + audioData.length + " bytes");
                    Player player = new Player(new ByteArrayInputStream(audioData));
                    player.play();
                    logger.info("Audio-Chunk-Wiedergabe abgeschlossen");
                } catch (Exception e) {
                    // Fehlende Audioquelle gesondert behandeln
                    if (e.getMessage() != null && e.getMessage().contains("No line matching interface SourceDataLine")) {
                        logger.warning("Audio-Wiedergabe nicht möglich (keine kompatible Audioquelle): " + e.getMessage());
                        logger.info("Audio wird übersprungen - keine kompatible Audioquelle verfügbar");
                    } else {
                        logger.warning("Problem bei der Audio-Wiedergabe: " + e.getMessage());
                    }
                }
            }, executorService);
        } catch (Exception e) {
            logger.severe("Fehler beim Abspielen des Sounds: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * This sets the flag, advances the playback generation and clears the map. Clips chained in
     * lastPlaybackFuture that have not started yet are skipped, and in-flight streaming downloads
     * do not refill the map.
     */
    public static void stopPlayback() {
        if (currentActiveInstance != null) {
            currentActiveInstance.playbackStopped = true;
            // The flag alone is reset by the next speak, so the counter is what keeps earlier
            // downloads and queued clips from acting again.
            currentActiveInstance.playbackGeneration.incrementAndGet();
            currentActiveInstance.audioMap.clear();
        }
    }
}
