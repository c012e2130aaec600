/*
 * Builds small icons in code instead of loading image files, and caches them in a single shared
 * instance. Each public getter builds a key from the icon family, the constant's name, the size
 * and the theme's dark flag. On a cache miss it creates an IconImpl whose painter lambda draws
 * shapes and letters. The lambdas read their colours from GameStatsTheme each time they paint, so
 * a cached icon follows later colour changes of the theme. loadBitmapIcon is separate: it reads a
 * classpath image, scales it and does not use the cache.
 */
package util.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Zentrale Klasse für die Verwaltung von Icons in der Anwendung.
 * Bietet Integration mit dem GameStatsTheme-System für konsistente Icon-Darstellung.
 */
public class IconManager {
    
    /**
     * Created lazily by the synchronized getInstance; the private constructor keeps every caller
     * on this one object.
     */
    private static IconManager instance;
    private final GameStatsTheme theme;
    /**
     * Entries are only added by the four getters and are removed all at once by clearCache. Each
     * key includes the dark flag, so light and dark variants of the same icon are kept side by
     * side.
     */
    private final Map<String, Icon> iconCache;
    
    // Standard Icon-Größen
    public static final int SMALL_ICON = 16;
    public static final int MEDIUM_ICON = 24;
    public static final int LARGE_ICON = 32;
    
    // Icon-Typen
    public enum IconType {
        ACTION,     // Aktionen wie Speichern, Laden, etc.
        STATUS,     // Status-Anzeigen wie Erfolg, Fehler, etc.
        NAVIGATION, // Navigations-Elemente wie Pfeile, etc.
        THEME       // Theme-bezogene Icons wie Sonne, Mond, etc.
    }
    
    // Aktions-Icons
    public enum ActionIcon {
        SAVE, LOAD, NEW, DELETE, EDIT, REFRESH, SEARCH, PRINT, SETTINGS, HELP
    }
    
    // Status-Icons
    public enum StatusIcon {
        SUCCESS, WARNING, ERROR, INFO, PENDING, LOCKED, UNLOCKED
    }
    
    // Navigations-Icons
    public enum NavigationIcon {
        BACK, FORWARD, UP, DOWN, LEFT, RIGHT, HOME, MENU, CLOSE
    }
    
    // Theme-Icons
    public enum ThemeIcon {
        LIGHT, DARK, CONTRAST
    }
    
    private IconManager() {
        // The theme is looked up once, but the painters call its colour getters at paint time, not
        // when the icon is created.
        theme = GameStatsTheme.getInstance();
        iconCache = new HashMap<>();
    }
    
    public static synchronized IconManager getInstance() {
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }
    
    /**
     * Holt ein Aktions-Icon im aktuellen Theme.
     */
    public Icon getActionIcon(ActionIcon icon, int size) {
        // For SAVE at 24 px in a dark theme the key is "action_SAVE_24_true"; a different size or
        // theme flag produces a separate entry.
        String cacheKey = "action_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        // The create methods always return a new IconImpl, so a key once stored never maps to null
        // and the icon is built once per key.
        if (!iconCache.containsKey(cacheKey)) {
            Icon generatedIcon = createActionIcon(icon, size);
            iconCache.put(cacheKey, generatedIcon);
        }
        return iconCache.get(cacheKey);
    }
    
    /**
     * Holt ein Status-Icon im aktuellen Theme.
     */
    public Icon getStatusIcon(StatusIcon icon, int size) {
        String cacheKey = "status_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        if (!iconCache.containsKey(cacheKey)) {
            Icon generatedIcon = createStatusIcon(icon, size);
            iconCache.put(cacheKey, generatedIcon);
        }
        return iconCache.get(cacheKey);
    }
    
    /**
     * Holt ein Navigations-Icon im aktuellen Theme.
     */
    public Icon getNavigationIcon(NavigationIcon icon, int size) {
        String cacheKey = "navigation_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        if (!iconCache.containsKey(cacheKey)) {
            Icon generatedIcon = createNavigationIcon(icon, size);
            iconCache.put(cacheKey, generatedIcon);
        }
        return iconCache.get(cacheKey);
    }
    
    /**
     * Holt ein Theme-Icon im aktuellen Theme.
     */
    public Icon getThemeIcon(ThemeIcon icon, int size) {
        String cacheKey = "theme_" + icon.name() + "_" + size + "_" + theme.isDarkTheme();
        if (!iconCache.containsKey(cacheKey)) {
            Icon generatedIcon = createThemeIcon(icon, size);
            iconCache.put(cacheKey, generatedIcon);
        }
        return iconCache.get(cacheKey);
    }
    
    /**
     * Löscht den Icon-Cache.
     */
    public void clearCache() {
        // Later getter calls rebuild icons on demand. This is not needed for a dark/light switch,
        // because the dark flag is already part of each key.
        iconCache.clear();
    }
    
    /**
     * Lädt ein Bild-Icon aus einem Pfad.
     */
    public Icon loadBitmapIcon(String path, int size) {
        // A missing resource makes getResource return null, and null is returned; the exact-size
        // check returns the original icon unscaled, so callers must match the size or accept a new scaled copy.
        URL resource = getClass().getResource(path);
        if (resource == null) {
            return null;
        }
        ImageIcon originalIcon = new ImageIcon(resource);
        if (originalIcon.getIconWidth() == size && originalIcon.getIconHeight() == size) {
            return originalIcon;
        }
        
        Image image = originalIcon.getImage();
        // Both sides are forced to size, so a 32x16 image becomes size x size and its aspect ratio
        // is not kept.
        Image scaledImage = image.getScaledInstance(size, size, Image.SCALE_SMOOTH);
        return new ImageIcon(scaledImage);
    }
    
    // Interne Methoden für die Icon-Erzeugung
    
    private Icon createActionIcon(ActionIcon icon, int size) {
        // The outline sits 2 px inside each edge, so at 24 px it spans (2,2) to (22,22) and does
        // not touch the icon border.
        return new IconImpl(size, size, (g, w, h) -> {
            g.setColor(theme.getTextColor());
            g.drawRect(2, 2, w - 4, h - 4);
            // The label is the first letter of the enum name, for example "S" for SAVE. The
            // baseline is at (w/3, h/2+5), which is (8,17) at 24 px and (5,13) at 16 px.
            g.drawString(icon.name().substring(0, 1), w / 3, h / 2 + 5);
        });
    }
    
    private Icon createStatusIcon(StatusIcon icon, int size) {
        return new IconImpl(size, size, (g, w, h) -> {
            // Only SUCCESS, WARNING and ERROR get their own theme colour; INFO, PENDING, LOCKED
            // and UNLOCKED fall to the text colour.
            switch (icon) {
                case SUCCESS: g.setColor(theme.getSuccessColor()); break;
                case WARNING: g.setColor(theme.getWarningColor()); break;
                case ERROR: g.setColor(theme.getErrorColor()); break;
                default: g.setColor(theme.getTextColor()); break;
            }
            g.fillOval(2, 2, w - 4, h - 4);
            g.setColor(theme.getBackgroundColor());
            // The letter is drawn in the background colour so that it shows up as a cut-out on the
            // filled disc.
            g.drawString(icon.name().substring(0, 1), w / 3, h / 2 + 5);
        });
    }
    
    private Icon createNavigationIcon(NavigationIcon icon, int size) {
        return new IconImpl(size, size, (g, w, h) -> {
            g.setColor(theme.getTextColor());
            switch (icon) {
                case LEFT:
                // The base triangle points right, so a rotation of 180 is used for BACK and LEFT
                // and 0 for FORWARD and RIGHT; with y pointing down, 90 degrees turns it to point
                // down and 270 to point up.
                case BACK: drawArrow(g, w, h, 180); break;
                case RIGHT:
                case FORWARD: drawArrow(g, w, h, 0); break;
                case UP: drawArrow(g, w, h, 270); break;
                case DOWN: drawArrow(g, w, h, 90); break;
                // HOME, MENU and CLOSE have no arrow shape and are drawn like action icons: an
                // outline box with their first letter.
                default: 
                    g.drawRect(2, 2, w - 4, h - 4);
                    g.drawString(icon.name().substring(0, 1), w / 3, h / 2 + 5);
                    break;
            }
        });
    }
    
    private Icon createThemeIcon(ThemeIcon icon, int size) {
        return new IconImpl(size, size, (g, w, h) -> {
            switch (icon) {
                case LIGHT:
                    // LIGHT is a disc inset 4 px on every side, filled with the warning colour; at
                    // 24 px that is a 16x16 circle at (4,4).
                    g.setColor(theme.getWarningColor());
                    g.fillOval(4, 4, w - 8, h - 8);
                    break;
                case DARK:
                    g.setColor(theme.getTextColor());
                    g.fillOval(4, 4, w - 8, h - 8);
                    g.setColor(theme.getBackgroundColor());
                    // A background-coloured copy of the disc, shifted right to x = w/2-2, covers
                    // part of the first disc and leaves a crescent. At 24 px the discs are at x=4
                    // and x=10, both 16 px wide.
                    g.fillOval(w / 2 - 2, 4, w - 8, h - 8);
                    break;
                case CONTRAST:
                    g.setColor(theme.getTextColor());
                    // Arc angles run counter-clockwise from three o'clock, so 0 to 180 fills the
                    // upper half in the text colour and 180 to 180 the lower half in the
                    // background colour.
                    g.fillArc(2, 2, w - 4, h - 4, 0, 180);
                    g.setColor(theme.getBackgroundColor());
                    g.fillArc(2, 2, w - 4, h - 4, 180, 180);
                    break;
            }
        });
    }
    
    private void drawArrow(Graphics2D g, int w, int h, int angle) {
        int cx = w / 2;
        int cy = h / 2;
        // At 24x24 this gives centre (12,12) and half-size 10, so the unrotated triangle is (2,2),
        // (2,22), (22,12), which points right.
        int size = Math.min(w, h) / 2 - 2;
        
        AffineTransform originalTransform = g.getTransform();
        // Rotating about the centre keeps the triangle inside the icon for every angle. The saved
        // transform is restored afterwards so that later drawing on the same Graphics2D is not
        // rotated.
        g.rotate(Math.toRadians(angle), cx, cy);
        
        int[] xPoints = {cx - size, cx - size, cx + size};
        int[] yPoints = {cy - size, cy + size, cy};
        g.fillPolygon(xPoints, yPoints, 3);
        
        g.setTransform(originalTransform);
    }
    
    /**
     * Interface für Icon-Zeichnungsoperationen
     */
    @FunctionalInterface
    private interface IconPainter {
        /**
         * Width and height are the icon's own size, and coordinates start at the icon's top-left
         * corner because paintIcon translates first.
         */
        void paint(Graphics2D g, int width, int height);
    }
    
    /**
     * Implementierung des Icon-Interfaces
     */
    private class IconImpl implements Icon {
        private final int width;
        private final int height;
        private final IconPainter painter;
        
        public IconImpl(int width, int height, IconPainter painter) {
            this.width = width;
            this.height = height;
            this.painter = painter;
        }
        
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Painting goes into a copy, so the antialias hint and translation set here do not
            // leak into the caller's Graphics; the copy is disposed after painting.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Shifting by (x, y) lets every painter draw from (0,0) regardless of where Swing
            // places the icon.
            g2d.translate(x, y);
            painter.paint(g2d, width, height);
            g2d.dispose();
        }
        
        @Override
        public int getIconWidth() {
            return width;
        }
        
        @Override
        public int getIconHeight() {
            return height;
        }
    }
}
