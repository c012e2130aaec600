/*
 * Boosts, clips and compresses 16-bit little-endian PCM audio in a byte array, one sample at a
 * time. compressAudio unpacks the bytes into shorts, scales each sample to the range -1..1,
 * multiplies it by GAIN, clamps it, reduces the part above THRESHOLD by RATIO, and packs the
 * result back into bytes. The three settings are static and shared by every caller.
 */
package util;

import lombok.Getter;
import lombok.Setter;

public class AudioCompressor {

    @Getter
    @Setter
    private static double THRESHOLD = 0.4; // Setze den Schwellenwert

    @Getter
    @Setter
    private static double RATIO = 2.0; // Kompressionsrate

    @Getter
    @Setter
    private static double GAIN = 4.5; // Verstärkung


    public static byte[] compressAudio(byte[] data) {
        short[] audioData = byteArrayToShortArray(data);
        for (int i = 0; i < audioData.length; i++) {
            double sample = (double) audioData[i] / 32768.0;
            sample *= GAIN; // Verstärkung
            sample = sample > 1.0 ? 1.0 : (sample < -1.0 ? -1.0 : sample); // Clipping

            // Kompression anwenden
            if (Math.abs(sample) > THRESHOLD) {
                // Only the part of the magnitude above the threshold is divided by the ratio, and
                // the sign is kept. Example: raw 16384 is 0.5, times 4.5 is 2.25, clipped to 1.0,
                // then 0.4 + 0.6/2 = 0.7, which is stored as 22938.
                sample = Math.copySign(THRESHOLD + (Math.abs(sample) - THRESHOLD) / RATIO, sample);
            }

            audioData[i] = (short) Math.round(sample * 32768.0);
        }
        return shortArrayToByteArray(audioData);
    }
    private static short[] byteArrayToShortArray(byte[] data) {
        short[] shorts = new short[data.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            // Low byte first; the high byte keeps its sign, so the pair forms a signed 16-bit
            // sample. An odd trailing byte is left out, so the output is one byte shorter.
            shorts[i] = (short) ((data[i * 2] & 0xFF) | (data[i * 2 + 1] << 8));
        }
        return shorts;
    }
    private static byte[] shortArrayToByteArray(short[] shorts) {
        byte[] data = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            data[i * 2] = (byte) (shorts[i] & 0xFF);
            data[i * 2 + 1] = (byte) ((shorts[i] >> 8) & 0xFF);
        }
        return data;
    }
}
