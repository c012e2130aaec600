/*
 * Holds the fields of one voice-captured game entry, all initially empty. voiceSpielErfassung
 * creates an OpenAITTS engine and speaks a prompt for the game number if the engine reports itself
 * available, otherwise it writes a note to stderr.
 */
package util;

import util.ai.OpenAITTS;

public class VoiceSpielErfassung {
    
    private String Spielnummer = "";
    private String Spieltyp = "";
    private String Spieler1 = "";
    private String Spieler2 = "";
    private String Spielerwert = "";
    private String Boecke = "";
    
    public void voiceSpielErfassung() {
        try {
            // Initialize OpenAI TTS
            OpenAITTS tts = new OpenAITTS();
            // Exceptions from creating or using the engine land in the catch below, so callers do
            // not receive them.
            if (tts.isAvailable()) {
                tts.speak("Hallo, ich bin bereit. Bitte nenne die Spielnummer.");
            } else {
                System.err.println("TTS Engine not available in VoiceSpielErfassung.");
            }
        } catch (Exception e) {
            System.err.println("Error initializing or using TTS in VoiceSpielErfassung: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void init() {
        // init resets the entry to game number "1" and type "normal", with all other fields empty.
        Spielnummer = "1";
        Spieltyp = "normal";
        Spieler1 = "";
        Spieler2 = "";
        Spielerwert = "";
        Boecke = "";
    }
}
