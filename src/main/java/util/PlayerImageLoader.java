/*
 * Loads player portrait icons, first from the user's gamestats save directory, then from classpath
 * resources under resources/pics, and finally from unknown.png or an empty icon. Both lookups use
 * the lowercase player name plus ".png". An image is accepted only if it is 180 pixels high and
 * 120 to 155 wide; an image with the wrong size is logged and the next source is tried.
 * savePlayerImage applies the same size rule and writes to the same path the user-home lookup
 * reads.
 */
package util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse zum Laden und Verwalten von Spielerbildern (PNG).
 */
public final class PlayerImageLoader {

    private PlayerImageLoader() {
        // Private Konstruktor verhindert Instanziierung
    }

    /**
     * Never returns null: even without unknown.png, an empty icon is returned.
     */
    public static ImageIcon loadPlayerIcon(String playerName, ClassLoader classLoader) {
        ImageIcon icon = tryLoadFromUserHome(playerName);
        if (icon != null) {
            return icon;
        }

        icon = tryLoadFromResources(playerName, classLoader);
        if (icon != null) {
            return icon;
        }

        return loadUnknownIcon(classLoader);
    }

    private static ImageIcon tryLoadFromUserHome(String playerName) {
        String imagePath = System.getProperty("user.home") + "/" +
                FolderStructureAndDbFile.getGamestatsSaveDir() + "/" +
                playerName.toLowerCase() + ".png";

        File file = new File(imagePath);
        // ImageIcon does not throw on images it cannot decode; it reports -1 dimensions, which
        // then fail the size check.
        if (file.exists() && !file.isDirectory() && file.canRead()) {
            try {
                // toURL can throw MalformedURLException, an IOException handled in the catch
                // below.
                URL imageUrl = file.toURI().toURL();
                ImageIcon icon = new ImageIcon(imageUrl);

                // Validate image size
                if (validateImageSize(icon)) {
                    return icon;
                } else {
                    Logger logger = LoggerFactory.getLogger("GAMESTATS");
                    logger.warn(
                        "Falsche Bildgröße für " + playerName + " im Benutzerordner. Verwende Ressourcen.");
                }
            } catch (IOException e) {
                Logger logger = LoggerFactory.getLogger("GAMESTATS");
                logger.error(
                    "Fehler beim Laden des Bildes aus Benutzerordner für Spieler " + playerName + ": " +
                    e.getMessage());
            }
        }
        return null;
    }

    private static ImageIcon tryLoadFromResources(String playerName, ClassLoader classLoader) {
        try {
            // ClassLoader.getResource takes the path relative to the classpath root, without a
            // leading slash, and returns null when nothing is found.
            var resource = classLoader.getResource("resources/pics/" +
                    playerName.toLowerCase() +
                    ".png");
            if (resource != null) {
                ImageIcon icon = new ImageIcon(resource);

                // Validate image size
                if (validateImageSize(icon)) {
                    return icon;
                } else {
                    Logger logger = LoggerFactory.getLogger("GAMESTATS");
                    logger.warn(
                        "Falsche Bildgröße für " + playerName + " in Ressourcen.");
                }
            }
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("GAMESTATS");
            logger.error(
                "Ressourcen-Bild für " + playerName + " nicht gefunden oder ungültig: " + e.getMessage());
        }
        return null;
    }

    private static ImageIcon loadUnknownIcon(ClassLoader classLoader) {
        var unknownResource = classLoader.getResource("resources/pics/unknown.png");
        // An ImageIcon built without an image reports a width and height of -1.
        return (unknownResource != null) ? new ImageIcon(unknownResource) : new ImageIcon();
    }

    private static boolean validateImageSize(ImageIcon icon) {
        int height = icon.getIconHeight();
        int width = icon.getIconWidth();

        // 140x180 passes; 160x180 and 140x181 fail.
        return (height == 180) && (width >= 120) && (width <= 155);
    }

    /**
     * Returns false on a wrong size or an IOException. Files are named by the lowercase player
     * name, so names that differ only in case share one file.
     */
    public static boolean savePlayerImage(Image image, String playerName) {
        try {
            File directory = new File(System.getProperty("user.home") + "/" +
                    FolderStructureAndDbFile.getGamestatsSaveDir());
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Validierung der Bildgröße
            ImageIcon imageIcon = new ImageIcon(image);
            // Wrapping the image in ImageIcon waits for it to finish loading, so the
            // getWidth(null) and getHeight(null) calls below return real sizes.
            if (!validateImageSize(imageIcon)) {
                Logger logger = LoggerFactory.getLogger("GAMESTATS");
                logger.warn("Ungültige Bildgröße für " + playerName);
                return false; // Rückgabe von false für ungültige Bildgröße
            }

            // Konvertieren des Image in ein BufferedImage
            BufferedImage bufferedImage = new BufferedImage(
                    image.getWidth(null),
                    image.getHeight(null),
                    BufferedImage.TYPE_INT_RGB);
            // ImageIO.write needs a RenderedImage, hence the copy. The RGB target has no alpha
            // channel, so transparent areas end up black in the saved PNG.
            Graphics2D g2d = bufferedImage.createGraphics();
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();

            // Speichern des Bildes
            File outputFile = new File(directory, playerName.toLowerCase() + ".png");
            ImageIO.write(bufferedImage, "png", outputFile);

            return true; // Erfolgreiches Speichern
        } catch (IOException e) {
            Logger logger = LoggerFactory.getLogger("GAMESTATS");
            logger.error("Fehler beim Speichern des Bildes für " + playerName + ": " + e.getMessage());
            return false; // Fehler beim Speichern
        }
    }
}
