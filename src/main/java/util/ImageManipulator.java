/*
 * Static helpers that load, reshape and save BufferedImages using Java2D and ImageIO. The resize,
 * transparency, rounded-corner and composite methods draw the source into a new image through a
 * Graphics2D that is disposed in a finally block. On a null image they return null, or the input
 * itself for rounded corners, instead of throwing. createCompositeImage chains resizeImage and
 * createRoundedCornerImage to place a rounded overlay on a background. Crop, save and load
 * failures are logged to the "GAMESTATS" logger and reported as null or false.
 */
package util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageManipulator {

    /**
     * Copies src into a new image of the same size and scales every pixel's alpha by opacity under
     * SRC_OVER. The destination starts fully transparent, so with opacity 0.5 an opaque pixel ends
     * up with alpha of about 128. AlphaComposite.getInstance throws IllegalArgumentException for
     * opacity outside 0 to 1, and nothing here catches it.
     */
    public static BufferedImage createTransparentImage(BufferedImage src, float opacity) {
        if (src == null)
            return null;

        // ARGB is required so that the reduced alpha is kept; a target type without an alpha
        // channel would discard it.
        BufferedImage dest = new BufferedImage(
                src.getWidth(), src.getHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = dest.createGraphics();
        try {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
            g.setComposite(ac);
            g.drawImage(src, 0, 0, null);
        } finally {
            // Disposing in finally frees the graphics context even if drawing throws.
            g.dispose();
        }

        return dest;
    }

    /**
     * Returns null for a null image or a non-positive size, before the BufferedImage constructor
     * would reject that size.
     */
    public static BufferedImage resizeImage(BufferedImage original, int newWidth, int newHeight) {
        if (original == null || newWidth <= 0 || newHeight <= 0) {
            return null;
        }

        // getType() is 0 (TYPE_CUSTOM) for non-standard layouts, and the BufferedImage constructor
        // rejects that type, so such images fall back to ARGB.
        int originalType = original.getType() == 0
                ? BufferedImage.TYPE_INT_ARGB
                : original.getType();

        BufferedImage resizedImage = new BufferedImage(
                newWidth, newHeight,
                originalType);

        Graphics2D g2d = resizedImage.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // This drawImage overload stretches the whole source to exactly newWidth by newHeight,
            // so the aspect ratio is not preserved.
            g2d.drawImage(original, 0, 0, newWidth, newHeight, null);
        } finally {
            g2d.dispose();
        }

        return resizedImage;
    }

    /**
     * On a 100x80 image, the request (90, 70, 30, 30) is clamped to (90, 70, 10, 10). getSubimage
     * shares its pixel data with original, so later drawing on either image shows up in both.
     */
    public static BufferedImage cropImage(BufferedImage original, int x, int y, int width, int height) {
        if (original == null) {
            return null;
        }

        // Clamping x into 0 to width-1 keeps width - x at 1 or more in the next lines.
        x = Math.max(0, Math.min(original.getWidth() - 1, x));
        y = Math.max(0, Math.min(original.getHeight() - 1, y));
        width = Math.min(width, original.getWidth() - x);
        height = Math.min(height, original.getHeight() - y);

        // A width or height that was non-positive on input is still non-positive after min, so it
        // is caught here.
        if (width <= 0 || height <= 0) {
            return null;
        }

        try {
            // getSubimage throws RasterFormatException if the rectangle does not fit; that is
            // logged and turned into null.
            return original.getSubimage(x, y, width, height);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("GAMESTATS");
            logger.error("Fehler beim Zuschneiden des Bildes: " + e.getMessage());
            return null;
        }
    }

    /**
     * Any missing parent directories are created before writing, so saving to a new folder works.
     * The method returns ImageIO.write's own result, which is false when no writer exists for
     * formatName.
     */
    public static boolean saveImage(BufferedImage image, String filePath, String formatName) {
        if (image == null || filePath == null || formatName == null) {
            return false;
        }

        try {
            File outputFile = new File(filePath);
            File parentDir = outputFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            return ImageIO.write(image, formatName, outputFile);
        } catch (Exception e) {
            Logger logger = LoggerFactory.getLogger("GAMESTATS");
            logger.error("Fehler beim Speichern des Bildes: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for a null path, for a missing or unreadable file (logged as a warning) and for
     * read errors (logged as errors). ImageIO.read also returns null when no reader recognises the
     * file.
     */
    public static BufferedImage loadImage(String filePath) {
        if (filePath == null) {
            return null;
        }

        try {
            File imageFile = new File(filePath);
            if (!imageFile.exists() || !imageFile.canRead()) {
                LoggerFactory.getLogger("GAMESTATS")
                        .warn("Bilddatei existiert nicht oder kann nicht gelesen werden: " + filePath);
                return null;
            }

            return ImageIO.read(imageFile);
        } catch (Exception e) {
            LoggerFactory.getLogger("GAMESTATS").error("Fehler beim Laden des Bildes: " + e.getMessage());
            return null;
        }
    }

    public static boolean validatePlayerImageSize(BufferedImage image, int expectedWidth, int expectedHeight) {
        if (image == null) {
            return false;
        }

        // Both dimensions must match exactly; a null image fails the check.
        return image.getWidth() == expectedWidth && image.getHeight() == expectedHeight;
    }

    /**
     * Returns the same instance when the image is null or the radius is not positive, so callers
     * cannot assume they get a new image back.
     */
    public static BufferedImage createRoundedCornerImage(BufferedImage originalImage, int cornerRadius) {
        if (originalImage == null || cornerRadius <= 0) {
            return originalImage;
        }

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        BufferedImage roundedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = roundedImage.createGraphics();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // The Clear composite makes every pixel fully transparent, so the corners outside the
            // clip set below stay transparent.
            g2d.setComposite(AlphaComposite.Clear);
            g2d.fillRect(0, 0, width, height);

            g2d.setComposite(AlphaComposite.SrcOver);

            // RoundRectangle2D takes arc diameters, so they are cornerRadius*2; a radius of 20
            // gives 40-pixel arcs.
            final RoundRectangle2D clipShape = new RoundRectangle2D.Float(
                    0, 0, width, height,
                    cornerRadius * 2, cornerRadius * 2);

            g2d.setClip(clipShape);
            g2d.setComposite(AlphaComposite.SrcOver);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                    RenderingHints.VALUE_RENDER_QUALITY);
            g2d.drawImage(originalImage, 0, 0, null);
        } finally {
            g2d.dispose();
        }

        return roundedImage;
    }

    /**
     * The result is RGB with the background's size, so any background alpha is flattened. The
     * overlay is resized first and rounded afterwards, so the fixed 20-pixel radius applies at its
     * final size.
     */
    public static BufferedImage createCompositeImage(BufferedImage background, BufferedImage overlay,
            int overlayX, int overlayY, int overlayWidth, int overlayHeight) {
        if (background == null || overlay == null) {
            return null;
        }

        BufferedImage compositeImage = new BufferedImage(
                background.getWidth(), background.getHeight(),
                BufferedImage.TYPE_INT_RGB);

        Graphics2D g2d = compositeImage.createGraphics();
        try {
            g2d.drawImage(background, 0, 0, null);

            BufferedImage resizedOverlay = resizeImage(overlay, overlayWidth, overlayHeight);

            BufferedImage roundedOverlay = createRoundedCornerImage(resizedOverlay, 20);

            g2d.drawImage(roundedOverlay, overlayX, overlayY, null);
        } finally {
            g2d.dispose();
        }

        return compositeImage;
    }
}
