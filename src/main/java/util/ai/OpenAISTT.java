/*
 * Records one spoken utterance from the microphone, trims it by loudness, sends it to the OpenAI
 * transcription endpoint, then puts the German transcript into the Swing chat input and submits
 * it. run calls recordAndTranscribe, which reads 16-bit mono PCM at 24000 Hz and keeps only
 * buffers louder than THRESHOLD. It stops after a pause, after a time cap, or when the static
 * recordingIsAllowed flag turns false. The take is saved raw to disk, passed through
 * AudioCompressor, wrapped as WAV and posted by transcribe. UI changes go through
 * SwingUtilities.invokeLater so widgets are touched only on the event thread.
 */
package util.ai;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

import lombok.Getter;
import lombok.Setter;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import util.AudioCompressor;

import view.Center;
import view.MenuBar;

public class OpenAISTT extends Thread {

    private final CloseableHttpClient client = HttpClients.createDefault();
    private final String apiKey = System.getenv("OPENAI_TOKEN");
    private final String uri = util.api.ApiConstants.OPENAI_BASE_URL + "/v1/audio/transcriptions";
    private final String APIURI = util.api.ApiConstants.OPENAI_BASE_URL + "/v1/audio/transcriptions";

    /**
     * Compared against calculateRMSLevel, which works on single signed bytes, so levels run from
     * 0.5 up to about 128; the field is static, so a change affects every recorder.
     */
    @Getter
    @Setter
    private static double THRESHOLD = 35; // Grenze, ab der gesprochen wird
    private static int sampleRate = 24000; // sampling rate für aufzunehmende Töne
    private static int sampleSizeInBits = 16;

    /**
     * Counted from the last loud buffer and checked only once speech has begun, so leading silence
     * never ends a take.
     */
    @Getter
    @Setter
    int silenceMaxDuration = 800; // ms Dauer bis Sprache beendet wird

    /**
     * Hard cap counted from the start of the loop and checked before each blocking read.
     */
    @Getter
    @Setter
    long maxRecordDuration = 17000; // ms Dauer bis Aufnahme beendet wird

    @Getter
    @Setter
    private boolean isRecording = false;
    /**
     * Static and shared: setting it false from another thread ends any running recording loop at
     * its next iteration.
     */
    public static boolean recordingIsAllowed = true;


    /**
     * Returns the standard deviation of the first readLength bytes plus 0.5, treating each byte as
     * its own signed sample rather than pairing bytes into 16-bit values; subtracting the mean
     * removes a constant offset. Example: bytes {10, -10} give mean 0, squared deviations 100 +
     * 100 = 200, 200 / 2 = 100, square root 10, result 10.5. With readLength 0 both divisions give
     * NaN, which never exceeds THRESHOLD, and the caller skips empty reads anyway.
     */
    public static double calculateRMSLevel(byte[] samples, int readLength) {
        long sum = 0;
        double mean, rms;
        double temp = 0;
        for (int i = 0; i < readLength; i++) {
            sum += samples[i];
        }
        mean = (double) sum / (double) readLength;
        for (int i = 0; i < readLength; i++) {
            temp += Math.pow((samples[i] - mean), 2);
        }
        rms = Math.pow((temp / (double) readLength), 0.5);
        return rms + 0.5;
    }


    public void recordAndTranscribe() {

        AudioFormat format = new AudioFormat ( sampleRate, sampleSizeInBits, 1, true, false);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        TargetDataLine line = null;
        try {
            // The early return still passes through finally, which resets the menu bar a second
            // time.
            if (!AudioSystem.isLineSupported(info)) {
                System.err.println("Line not supported");
                SwingUtilities.invokeLater(() -> {
                    MenuBar.getInstance().setRecording(false);
                    MenuBar.getInstance().removeFtpLed();
                    Center.getInstance().getDokoApiPanel().getInputField().setEnabled(true);
                    Center.getInstance().getDokoApiPanel().getInputField().requestFocusInWindow();
                    Center.getInstance().userWarnung("Kein Mikrofon gefunden, um Spracheingabe zu verwenden!", "red");
                });
                return;
            }

            line = (TargetDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each read blocks until this fifth of the line buffer is filled, and the whole chunk
            // is then judged loud or quiet at once.
            byte[] buffer = new byte[line.getBufferSize() / 5];
            boolean recording = false;
            long lastVoiceTime = System.currentTimeMillis();
            long startTime = System.currentTimeMillis();

            isRecording = true;

            while (recordingIsAllowed) {
                if (System.currentTimeMillis() - startTime >= maxRecordDuration) {
                    break;
                }

                int bytesRead = line.read(buffer, 0, buffer.length);
                if(bytesRead == 0) {
                    continue;
                }
                double rmsLevel = calculateRMSLevel(buffer, bytesRead);


                // Only loud chunks are kept, so silence before, after and between words is
                // dropped; recording flips true at the first loud chunk, after which a quiet chunk
                // read more than silenceMaxDuration ms after the last loud one ends the loop.
                if (rmsLevel > THRESHOLD) {
                    recording = true;
                    lastVoiceTime = System.currentTimeMillis();
                    out.write(buffer, 0, bytesRead);
                } else {
                    if (recording) {
                        if (System.currentTimeMillis() - lastVoiceTime > silenceMaxDuration) {
                            break;
                        }
                    }
                }
            }

            // If no chunk was ever loud this array is empty and still goes through saving,
            // compression and transcription.
            byte[] pcmData = out.toByteArray();

            saveAudioBeforeCompression(pcmData, format);


            byte[] compressedAudio = AudioCompressor.compressAudio(pcmData);

            // The WAV header is built from the capture format, so it assumes compressAudio returns
            // data in that same format.
            byte[] wavData = convertPcmToWav(compressedAudio, format);

            transcribe(wavData);

        } catch (Exception e) {
            // Any failure, such as a reply without a "text" field, re-enables the input and warns
            // the user before finally runs.
            e.printStackTrace();
            SwingUtilities.invokeLater(() -> {
                Center.getInstance().getDokoApiPanel().getInputField().setEnabled(true);
                Center.getInstance().getDokoApiPanel().getInputField().requestFocusInWindow();
                Center.getInstance().userWarnung("Spracheingabe fehlgeschlagen!", "red");
            });
        } finally {
            // Runs on every exit path, including the early return: releases the microphone and
            // clears isRecording.
            if (line != null) {
                line.close();
            }
            isRecording = false;
            SwingUtilities.invokeLater(() -> {
                MenuBar.getInstance().setRecording(false);
                MenuBar.getInstance().removeFtpLed();
            });
            System.out.println(LocalTime.now() + " STT Stopped recording ...");
        }
    }

    /**
     * Frame count is bytes over frame size: with 16-bit mono, 48000 bytes / 2 = 24000 frames, one
     * second at 24000 Hz; AudioSystem.write prepends the RIFF WAVE header.
     */
    private byte[] convertPcmToWav(byte[] pcmData, AudioFormat format) throws IOException {
        ByteArrayOutputStream wavOut = new ByteArrayOutputStream();
        AudioInputStream audioInput = new AudioInputStream(new ByteArrayInputStream(pcmData), format, pcmData.length / format.getFrameSize());

        AudioSystem.write(audioInput, AudioFileFormat.Type.WAVE, wavOut);

        return wavOut.toByteArray();
    }

    private void transcribe(byte[] wavData) throws IOException {
        HttpPost post = new HttpPost(APIURI);

        // Set headers
        post.setHeader("Authorization", "Bearer " + apiKey);

        // Create multipart entity
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        // Add file as byte array
        builder.addBinaryBody("file", wavData, ContentType.create("audio/wav"), "audio.wav");

        // Add model parameter
        builder.addTextBody("model", "gpt-4o-mini-transcribe", ContentType.TEXT_PLAIN);
        builder.addTextBody("language", "de", ContentType.TEXT_PLAIN);

        post.setEntity(builder.build());

        // Execute request and handle response
        try (CloseableHttpResponse response = client.execute(post)) {

            String string = EntityUtils.toString(response.getEntity());

            System.out.println(LocalTime.now() + " STT Transcription: " + string);

            JSONObject jsonObject = new JSONObject(string);
            // getString throws if the reply lacks "text", and recordAndTranscribe catches it; a
            // transcript containing "amara.org" in any letter case is swapped for a fixed prompt
            // before it reaches the input field and sendUserRequest.
            String transcribedText = jsonObject.getString("text");

            //Prüfen, ob Amara.org im Text vorkommt
            if(transcribedText.toLowerCase().contains("amara.org")) {
                System.out.println(" OpenAISTT:  Amara.org gefunden!");
                transcribedText = "Oops, kein Input für den Chat?";
            }
            // Send the result to the UI
            String finalText = transcribedText;
            SwingUtilities.invokeLater(() -> {
                Center.getInstance().getDokoApiPanel().getInputField().setText(finalText);
                Center.getInstance().getDokoApiClientLogic().sendUserRequest(finalText);
            });

        }
    }


    /**
     * Each call writes a new file named with the current millisecond under
     * user.home/gamestats/Audiofiles, creating the folders first if needed.
     */
    private void saveAudioBeforeCompression(byte[] pcmData, AudioFormat format) throws IOException {
        // Create the directory in the user's home folder if it doesn't exist
        Path audioDir = Paths.get(System.getProperty("user.home"), "gamestats", "Audiofiles");
        Files.createDirectories(audioDir);

        // Create the full file path
        Path wavFilePath = Paths.get(audioDir.toString(), "raw_audio_" + System.currentTimeMillis() + ".wav");

        System.out.println("OpenAISTT: Saving audio file: " + wavFilePath.toString());

        // Convert PCM to WAV and write to file
        byte[] wavData = convertPcmToWav(pcmData, format);
        Files.write(wavFilePath, wavData, StandardOpenOption.CREATE);
    }

    /**
     * Thread entry point; exceptions escaping recordAndTranscribe are printed and the thread ends.
     */
    @Override
    public void run() {
        try {
            recordAndTranscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
