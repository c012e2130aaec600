package test.java.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Assert;
import org.junit.Test;

import util.ui.RoundedButton;

public class RoundedButtonTest {

    /**
     * Rendert den angegebenen Button in ein BufferedImage und gibt die Farbe des zentralen Pixels zurück.
     */
    private Color getCentralPixelColor(RoundedButton button) {
        // The button must be sized first; a zero width or height makes the BufferedImage
        // constructor throw.
        int w = button.getWidth();
        int h = button.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        // Rendern Sie den Button in den Grafikkontext
        button.paint(g);
        g.dispose();
        // The true flag keeps the alpha channel, so transparency enters the comparison.
        return new Color(image.getRGB(w / 2, h / 2), true);
    }

    /**
     * Vergleicht zwei Farben Komponentenweise mit einer gewählten Toleranz.
     *
     * @param c1        die erste Farbe
     * @param c2        die zweite Farbe
     * @param tolerance maximal erlaubte Abweichung pro Komponente
     * @return true, wenn alle Komponenten innerhalb der Toleranz liegen, sonst false
     */
    private boolean colorClose(Color c1, Color c2, int tolerance) {
        int redDiff = Math.abs(c1.getRed() - c2.getRed());
        int greenDiff = Math.abs(c1.getGreen() - c2.getGreen());
        int blueDiff = Math.abs(c1.getBlue() - c2.getBlue());
        int alphaDiff = Math.abs(c1.getAlpha() - c2.getAlpha());
        // The comparison is strict, so a tolerance of 10 accepts differences of at most 9 per
        // component, alpha included.
        return (redDiff < tolerance &&
                greenDiff < tolerance &&
                blueDiff < tolerance &&
                alphaDiff < tolerance);
    }

    @Test
    public void testConstructorProperties() {
        RoundedButton button = new RoundedButton("Test");
        Assert.assertEquals("Test", button.getText());
        // Non-opaque with no content fill means the component paints its own rounded background;
        // the paint tests depend on this.
        Assert.assertFalse(button.isOpaque());
        Assert.assertFalse(button.isContentAreaFilled());
        Assert.assertFalse(button.isFocusPainted());
        Assert.assertFalse(button.isBorderPainted());
        // Prüfe, ob Vordergrund- und Hintergrundfarbe den Erwartungen entsprechen.
        Assert.assertEquals(Color.WHITE, button.getForeground());
        Assert.assertEquals(new Color(0x123456), button.getBackground());
    }

    @Test
    public void testDefaultPaintColor() {
        RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        // Pressed and rollover are set explicitly each time so the model state alone picks the
        // paint color.
        button.getModel().setPressed(false);
        button.getModel().setRollover(false);
        Color centralPixel = getCentralPixelColor(button);
        // Standardmäßig wird die Hintergrundfarbe des Buttons verwendet.
        Color expected = new Color(0x123456);
        Assert.assertTrue("Default paint color should be the background color",
                colorClose(expected, centralPixel, 10));
    }

    @Test
    public void testPressedPaintColor() {
        RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        // Pressed is tested without rollover; which state wins when both are set is not covered.
        button.getModel().setPressed(true);
        button.getModel().setRollover(false);
        Color centralPixel = getCentralPixelColor(button);
        // Bei gedrückter Maustaste wird Color.GRAY verwendet.
        Color expected = Color.GRAY;
        Assert.assertTrue("Pressed paint color should be GRAY",
                colorClose(expected, centralPixel, 10));
    }

    @Test
    public void testRolloverPaintColor() {
        RoundedButton button = new RoundedButton("");
        button.setSize(100, 50);
        button.getModel().setPressed(false);
        button.getModel().setRollover(true);
        Color centralPixel = getCentralPixelColor(button);
        // Im Rollover-Zustand wird Color.RED verwendet.
        Color expected = Color.RED;
        Assert.assertTrue("Rollover paint color should be RED",
                colorClose(expected, centralPixel, 10));
    }
}
