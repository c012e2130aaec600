package util.ai.tts;

/**
 * Allgemeines Interface für Text-to-Speech-Engines.
 */
public interface TTSEngine {

    /**
     * Spricht den gegebenen Text aus.
     *
     * @param text Der zu sprechende Text. Darf nicht null sein.
     * @throws TTSEngineException wenn die Sprachausgabe fehlschlägt
     */
    void speak(String text) throws TTSEngineException;

    /**
     * Prüft, ob die TTS-Engine verfügbar und einsatzbereit ist.
     *
     * @return true, wenn die Engine verwendet werden kann, false sonst.
     */
    boolean isAvailable();

    /**
     * Stoppt die aktuelle Sprachausgabe, falls eine aktiv ist.
     * Die Standardimplementierung tut nichts.
     */
    default void stop() {
        // no op
    }

    /**
     * Benutzerdefinierte Exception for TTSEngine fehler.
     */
    class TTSEngineException extends Exception {

        /**
         * Checked exception, so every speak caller has to handle or declare it.
         */
        public TTSEngineException(String message) {
            super(message);
        }

        public TTSEngineException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
