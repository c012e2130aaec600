/*
 * Copies the template picture into the user's gamestats save directory, and throws IOException if
 * the source file is absent.
 */
package util;

import java.io.File;
import java.io.IOException;

import model.FileAction;

/**
 * Verantwortlich für Dateioperationen (Kopieren)
 * für den Platzierung-Prozess.
 */
public final class PlatzierungFileManager {

    private PlatzierungFileManager() {
        // Private Konstruktor verhindert Instanziierung
    }

    public static void copyPicVorlageToUserFolder() throws IOException {
        // A relative path, so it is resolved against the current working directory rather than the
        // classpath.
        String source = "src/resources/pics/vorlage.png";
        File sourceFile = new File(source);

        if (!sourceFile.exists()) {
            throw new IOException("Source file not found: " + source);
        }

        String target = System.getProperty("user.home") + "/" +
                FolderStructureAndDbFile.getGamestatsSaveDir() + "/vorlage.png";

        // The copy itself is delegated to FileAction.
        FileAction.getInstance().copyFile(source, target);
    }
}
