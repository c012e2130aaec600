/*
 * Text-to-speech engine that produces no sound: speak only logs the text at info level, stop only
 * logs, and isAvailable always reports true.
 */
package util.ai.tts;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ein leerer Dummy, der den üblichen Log-Text ausgibt, um eine Sprachumgebung zu signalisieren.
 */
public class DummyTTSEngine implements TTSEngine {

    private static final Logger logger = LogManager.getLogger(DummyTTSEngine.class);

    @Override
    public void speak(String text) throws TTSEngineException {
        // Null is rejected with an unchecked NullPointerException, not the declared
        // TTSEngineException.
        if (text == null) {
            throw new NullPointerException("Text to speak cannot be null.");
        }
        logger.info("[TTS DUMMY] Speak: \"{}\"", text);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void stop() {
        logger.info("[TTS DUMMY] Stop requested.");
    }
}
