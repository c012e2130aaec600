/*
 * Picks one of three fixed UI scaling profiles from the default screen's size and display scale,
 * and publishes the matching numbers to Swing and FlatLaf. The first getInstance call reads the
 * screen bounds and the transform's scale factor, chooses a profile, and looks up its
 * ScalingConfig. It then logs the result and writes system properties and UIManager keys. All
 * fields are final, so later screen changes are not seen by this instance. The getters derive
 * pixel sizes from the chosen config. forceReapplyScaling pushes the scale again, through
 * reflection, once the UI already exists.
 */
package util.ui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verwaltet die erkannte Monitor-Auflösung und stellt entsprechende Skalierungseinstellungen bereit.
 * Implementiert verschiedene Auflösungsprofile mit optimalen UI-Skalierungen.
 * Singleton-Pattern für globalen Zugriff.
 */
public class ResolutionManager {

    /**
     * All messages go through this logger, except one console print in getSystemDPIScale.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResolutionManager.class);
    
    /**
     * Enum für verschiedene Auflösungsprofile
     */
    public enum ResolutionProfile {
        /**
         * Every constant has a ScalingConfig in the static map, so the lookup in the constructor
         * never returns null for a detected profile.
         */
        COMPACT_1600x900 (1600, 900, 1.0, "Kompakte Darstellung"),
        STANDARD_1920x1080 (1920, 1080, 1.25, "Standard Full HD"),
        UHD_3840x2160 (3840, 2160, 2.5, "4K Ultra HD");

        private final int width;
        private final int height;
        /**
         * Compared with the transform's scale factor (1.0, 1.25, 2.5), not with dots per inch. For
         * example, 1.25 corresponds to a 125% display scale.
         */
        private final double expectedDPI;     // Erwartete DPI-Skalierung
        private final String description;

        ResolutionProfile(int width, int height, double expectedDPI, String description) {
            this.width = width;
            this.height = height;
            this.expectedDPI = expectedDPI;
            this.description = description;
        }

        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public double getExpectedDPI() { return expectedDPI; }
        public String getDescription() { return description; }
    }
    
    /**
     * Klasse für Skalierungskonfiguration
     */
    public static class ScalingConfig {
        /**
         * The config is immutable once built; the fields are public and final and are read
         * directly by the getters and the log calls.
         */
        public final double uiScale;           // Hauptskalierungsfaktor
        public final double tableScale;        // Tabellen-spezifische Skalierung
        public final double componentScale;    // Komponenten-Skalierung
        public final double imageScale;        // Bildskalierung
        public final int titleBarHeight;       // Titelleistengröße
        public final int fontSize;             // Basis-Schriftgröße
        public final int menuBarHeight;        // Menüleistengröße
        
        public ScalingConfig(double uiScale, double tableScale, double componentScale, 
                           double imageScale, int titleBarHeight, int fontSize, int menuBarHeight) {
            this.uiScale = uiScale;
            this.tableScale = tableScale;
            this.componentScale = componentScale;
            this.imageScale = imageScale;
            this.titleBarHeight = titleBarHeight;
            this.fontSize = fontSize;
            this.menuBarHeight = menuBarHeight;
        }
    }
    
    // Skalierungsparameter für jedes Profil
    private static final Map<ResolutionProfile, ScalingConfig> SCALING_CONFIGS = new HashMap<>();
    static {
        // COMPACT_1600x900
        SCALING_CONFIGS.put(ResolutionProfile.COMPACT_1600x900, 
            new ScalingConfig(0.45,   // UI-Skalierung
                             0.5,     // Tabelle
                             0.55,    // Komponenten
                             0.2025,  // Bild-Skalierung
                             25,      // TitleBar-Höhe
                             11,      // Schriftgröße
                             28));    // MenuBar-Höhe
        
        // STANDARD_1920x1080
        SCALING_CONFIGS.put(ResolutionProfile.STANDARD_1920x1080, 
            new ScalingConfig(0.75,   // UI-Skalierung
                             0.6,     // Tabelle
                             0.65,    // Komponenten
                             0.32,    // Bild-Skalierung
                             32,      // TitleBar-Höhe
                             10,      // Schriftgröße
                             35));    // MenuBar-Höhe
        
        // UHD_3840x2160
        SCALING_CONFIGS.put(ResolutionProfile.UHD_3840x2160, 
            new ScalingConfig(1.5,    // UI-Skalierung
                             1.2,     // Tabelle
                             1.3,     // Komponenten
                             1.36,    // Bild-Skalierung
                             60,      // TitleBar-Höhe
                             29,      // Schriftgröße
                             65));    // MenuBar-Höhe
    }
    
    // Toleranzbereiche für die Profil-Erkennung
    private static final double RESOLUTION_TOLERANCE = 0.05; // 5% Abweichung erlaubt
    /**
     * The tolerance is relative to the profile's expected scale, so the accepted ranges are 0.85
     * to 1.15 for COMPACT, about 1.06 to 1.44 for STANDARD, and 2.125 to 2.875 for UHD.
     */
    private static final double DPI_TOLERANCE = 0.15; // 15% DPI-Abweichung erlaubt
    
    private final int screenWidth;
    private final int screenHeight;
    private final double systemDPIScale;
    private final ResolutionProfile currentProfile;
    private final ScalingConfig currentConfig;
    
    private static ResolutionManager instance;
    
    private ResolutionManager() {
        // Only the default screen device is read; on a multi-monitor setup the profile follows
        // that screen alone.
        Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        this.screenWidth = screenBounds.width;
        this.screenHeight = screenBounds.height;
        // Width and height must already be set here, because getSystemDPIScale and
        // detectResolutionProfile both read them; currentConfig in turn depends on the profile
        // chosen just before it.
        this.systemDPIScale = getSystemDPIScale();
        this.currentProfile = detectResolutionProfile();
        this.currentConfig = SCALING_CONFIGS.get(this.currentProfile);
        
        logger.info("Monitor-Auflösung erkannt: {}x{} (Bounds: {}), DPI-Skalierung: {}%",
          screenWidth, screenHeight, screenBounds, (int)(systemDPIScale * 100));
        logger.info("Erkanntes Profil: {} - {}",
          currentProfile.name(), currentProfile.getDescription());
        logger.info("Angewendete Konfiguration: UI-Scale={}, Table-Scale={}, Component-Scale={}, Image-Scale={}, TitleBar-Höhe={}, Schriftgröße={}, MenuBar-Höhe={}",
          currentConfig.uiScale, currentConfig.tableScale, currentConfig.componentScale,
          currentConfig.imageScale, currentConfig.titleBarHeight, currentConfig.fontSize, currentConfig.menuBarHeight);
        
        // Wende die Skalierungseinstellungen sofort an
        applyScalingSettings();
    }
    
    /**
     * Singleton-Getter für die ResolutionManager-Instanz
     * 
     * @return Die Singleton-Instanz des ResolutionManager
     */
    public static synchronized ResolutionManager getInstance() {
        // The first caller triggers screen detection and all property writes. Every later call
        // returns that same object without detecting again.
        if (instance == null) {
            instance = new ResolutionManager();
        }
        return instance;
    }
    
    /**
     * Erkennt das passende Auflösungsprofil basierend auf Bildschirmauflösung und DPI-Skalierung.
     */
    private ResolutionProfile detectResolutionProfile() {
        // SPEZIELLER FALL: 4K UHD wird immer dem UHD-Profil zugeordnet
        if (screenWidth == 3840 && screenHeight == 2160) {
            // An exact 3840x2160 screen skips the tolerance loop, so it gets UHD whatever scale
            // factor was measured.
            logger.info("4K-Display (3840x2160) erkannt - verwende UHD_3840x2160 Profil");
            return ResolutionProfile.UHD_3840x2160;
        }
        
        // Standard-Erkennung nach Auflösung UND DPI-Skalierung
        for (ResolutionProfile profile : ResolutionProfile.values()) {
            // Both tests must pass in the same profile. For example, 1920x1080 at scale 1.25
            // matches STANDARD. At scale 1.0 it fails STANDARD's 15% test (difference 0.2) and
            // COMPACT's 5% width test (320/1600 = 0.2), so it drops to the fallback below.
            boolean matchesResolution = matchesResolution(profile, RESOLUTION_TOLERANCE);
            boolean matchesDPI = matchesDPIScale(profile, DPI_TOLERANCE);
            
            // Beide Kriterien erfüllt - optimales Profil gefunden
            if (matchesResolution && matchesDPI) {
                return profile;
            }
        }

        // Fallback: Wähle Profil basierend auf Bildschirmgröße
        if (screenWidth <= 1700 && screenHeight <= 1000) {
            // The fallback uses only size, not the scale factor. 1920x1080 at scale 1.0 lands in
            // the second branch and still gets STANDARD, while 2560x1440 exceeds 2200 in width and
            // gets UHD.
            logger.warn("Keine exakte Profilübereinstimmung für {}x{} @ {}% DPI gefunden. " +
                       "Verwende COMPACT_1600x900 als Fallback.", 
                       screenWidth, screenHeight, (int)(systemDPIScale * 100));
            return ResolutionProfile.COMPACT_1600x900;
        } else if (screenWidth <= 2200 && screenHeight <= 1300) {
            logger.warn("Keine exakte Profilübereinstimmung für {}x{} @ {}% DPI gefunden. " +
                       "Verwende STANDARD_1920x1080 als Fallback.", 
                       screenWidth, screenHeight, (int)(systemDPIScale * 100));
            return ResolutionProfile.STANDARD_1920x1080;
        } else {
            // Für größere Auflösungen: UHD-Profil verwenden
            logger.warn("Keine exakte Profilübereinstimmung für {}x{} @ {}% DPI gefunden. " +
                       "Verwende UHD_3840x2160 als Fallback.", 
                       screenWidth, screenHeight, (int)(systemDPIScale * 100));
            return ResolutionProfile.UHD_3840x2160;
        }
    }

    /**
     * Prüft ob die aktuelle Auflösung innerhalb der relativen Toleranz dem Profil entspricht.
     */
    private boolean matchesResolution(ResolutionProfile profile, double tolerance) {
        // Differences are measured against the profile's own size, not the screen's. For 1680x1050
        // against COMPACT, the width passes (80/1600 = 0.05, which counts because the test is <=)
        // but the height fails (150/900 ≈ 0.17).
        double widthDifference = (double) Math.abs(screenWidth - profile.getWidth()) / profile.getWidth();
        double heightDifference = (double) Math.abs(screenHeight - profile.getHeight()) / profile.getHeight();
        return widthDifference <= tolerance && heightDifference <= tolerance;
    }
    
    /**
     * Prüft ob die DPI-Skalierung dem Profil entspricht.
     * Basiert auf dem erkannten Skalierungsfaktor und der erwarteten DPI.
     */
    private boolean matchesDPIScale(ResolutionProfile profile, double tolerance) {
        double expectedDPI = profile.getExpectedDPI();
        double actualDPI = systemDPIScale;
        
        // Prüfe ob DPI innerhalb der erlaubten Toleranz liegt
        double dpiDifference = Math.abs(actualDPI - expectedDPI) / expectedDPI;
        return dpiDifference <= tolerance;
    }

    /**
     * Liefert die System-DPI-Skalierung mit Fallback-Erkennung.
     * Spezielle Behandlung für 4K-Displays, die DPI-Scale 1.0 melden.
     */
    private double getSystemDPIScale() {
        try {
            // The scale is taken from the X axis of the default configuration's transform only; a
            // different Y scale would not be seen.
            double reportedDPI = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration()
                    .getDefaultTransform().getScaleX();
            
            // FALLBACK für 4K-Displays: Wenn 3840x2160 erkannt aber DPI-Scale = 1.0, dann auf 2.5 setzen
            if (screenWidth == 3840 && screenHeight == 2160 && reportedDPI == 1.0) {
                System.out.println("4K-Display erkannt mit DPI-Scale 1.0 - korrigiere auf 2.5 (250%)");
                return 2.5; // Standard für 4K-Displays
            }
            
            // Validierung der gemeldeten DPI
            if (reportedDPI < 0.5 || reportedDPI > 4.0) {
                logger.warn("Ungewöhnliche DPI-Skalierung erkannt: {}. Verwende Fallback-Wert 1.0", reportedDPI);
                return 1.0;
            }
            
            return reportedDPI;
        } catch (Exception e) {
            logger.warn("Konnte DPI-Skalierung nicht ermitteln: {}. Verwende Fallback-Wert 1.0", e.getMessage());
            return 1.0;
        }
    }

    /**
     * Setzt globale Skalierungseinstellungen basierend auf dem erkannten Profil.
     */
    private void applyScalingSettings() {
        // 1. Stelle sicher, dass HiDPI-Support aktiviert ist
        System.setProperty("sun.java2d.dpiaware", "true");
        // These are plain JVM-wide system properties; they only change rendering for code that
        // reads them after this point.
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true"); // Kantenglättung für Text
        System.setProperty("prism.allowhidpi", "false"); // Deaktivieren der HiDPI-Unterstützung

        // 2. ERZWINGE FlatLaf-spezifische UIScale-Properties VOR UI-Initialisierung
        String scaleText = String.valueOf(currentConfig.uiScale);
        // The same text is written to three properties, for example "0.75" for STANDARD and "0.45"
        // for COMPACT. The flatlaf.defaultFont written below becomes, for example, "Dialog-11" for
        // COMPACT.
        System.setProperty("flatlaf.uiScale", scaleText);
        System.setProperty("sun.java2d.uiScale", scaleText);
        System.setProperty("glass.win.uiScale", scaleText);
        
        // 3. Setze ZUSÄTZLICHE FlatLaf Properties: System-Skalierung aus, eigene UIScale an
        System.setProperty("flatlaf.systemScale", String.valueOf(false));
        // The scale is written as the string "false", which String.valueOf(false) produces.
        System.setProperty("flatlaf.uiScale.enabled", "true");
        
        // 4. Standardschrift für FlatLaf in der Profil-Schriftgröße
        System.setProperty("flatlaf.defaultFont", "Dialog-" + currentConfig.fontSize);

        // 5. Passe UI-Komponenten-Größen an
        UIManager.put("Component.focusWidth", Math.max(1, (int)(1.0 * currentConfig.uiScale)));
        // Like focusWidth, the int cast truncates before the floor of 1 applies. uiScale 0.45 and
        // 0.75 both become 0 and then 1, and 1.5 becomes 1, so all three profiles store 1 for all
        // three keys.
        UIManager.put("Component.innerFocusWidth", Math.max(1, (int)(1.0 * currentConfig.uiScale)));
        UIManager.put("Component.borderWidth", Math.max(1, (int)(1.0 * currentConfig.uiScale)));

        // 6. VERSUCHE FlatLaf UIScale VOR UI-Initialisierung zu setzen (falls möglich)
        try {
            // Loading the class by name avoids a compile-time dependency. Any failure, such as a
            // missing class or method or a failing call, is caught and only logged at debug level,
            // so construction continues.
            Class<?> uiScaleClass = Class.forName("com.formdev.flatlaf.util.UIScale");
            uiScaleClass.getMethod("setUserScaleFactor", float.class)
                .invoke(null, (float) currentConfig.uiScale);
            logger.info("FlatLaf UIScale direkt gesetzt: {}", currentConfig.uiScale);
        } catch (Exception e) {
            logger.debug("FlatLaf UIScale konnte nicht direkt gesetzt werden (normal beim Start): {}", e.getMessage());
        }
        
        logger.info("UI-Skalierungseinstellungen angewendet: UI-Scale={}, Schriftgröße={}",
                scaleText, currentConfig.fontSize);
    }
    
    /**
     * Wendet Skalierungseinstellungen erneut an
     */
    public void reapplyScalingSettings() {
        applyScalingSettings();
    }
    
    /**
     * Versucht erzwingend FlatLaf Skalierung NACH UI-Initialisierung zu setzen
     */
    public void forceReapplyScaling() {
        // Unlike applyScalingSettings, this rewrites only two scale properties and does not touch
        // the font, the FlatLaf switches or the UIManager keys.
        String scaleText = String.valueOf(currentConfig.uiScale);
        
        // Setze System-Properties erneut
        System.setProperty("flatlaf.uiScale", scaleText);
        System.setProperty("sun.java2d.uiScale", scaleText);
        
        try {
            // Versuche FlatLaf UIScale direkt über statische Methoden zu setzen
            Class<?> uiScaleClass = Class.forName("com.formdev.flatlaf.util.UIScale");
            
            // The float signature is tried first and the double signature only on
            // NoSuchMethodException. Any other failure from invoke skips straight to the outer
            // catch, so updateUI is not attempted in that case.
            try {
                // Versuche setUserScaleFactor (float)
                uiScaleClass.getMethod("setUserScaleFactor", float.class)
                    .invoke(null, (float) currentConfig.uiScale);
                logger.info("FlatLaf UIScale NACH UI-Init gesetzt (float): {}", currentConfig.uiScale);
            } catch (NoSuchMethodException e1) {
                try {
                    // Versuche setUserScaleFactor (double)
                    uiScaleClass.getMethod("setUserScaleFactor", double.class)
                        .invoke(null, currentConfig.uiScale);
                    logger.info("FlatLaf UIScale NACH UI-Init gesetzt (double): {}", currentConfig.uiScale);
                } catch (NoSuchMethodException e2) {
                    logger.warn("Keine passende setUserScaleFactor Methode gefunden");
                }
            }
            
            // Zusätzlich: Forciere UI-Update
            try {
                // The no-argument static updateUI is looked up by reflection; if it cannot be
                // found or called, only a debug message is written.
                uiScaleClass.getMethod("updateUI").invoke(null);
                logger.info("FlatLaf updateUI aufgerufen");
            } catch (Exception e) {
                logger.debug("FlatLaf updateUI nicht verfügbar: {}", e.getMessage());
            }
            
        } catch (Exception e) {
            logger.warn("Konnte FlatLaf UIScale nicht erzwingen: {}", e.getMessage());
        }
        
        logger.info("Skalierung erzwungen: UI-Scale={}", currentConfig.uiScale);
    }

    // Standard-Getter-Methoden mit Profil-kompatiblen Werten
    public int getScreenWidth() { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }
    public double getUIScale() { return currentConfig.uiScale; }
    public double getImageScale() { return currentConfig.imageScale; }
    /**
     * These values scale with uiScale and are truncated. The header is 180 for STANDARD (240 ×
     * 0.75), 108 for COMPACT and 360 for UHD.
     */
    public int getHeaderSize() { return (int)(240 * currentConfig.uiScale); }
    /**
     * The margin is 4 for STANDARD (4.5 truncated), 2 for COMPACT (2.7) and 9 for UHD.
     */
    public int getWindowMarginX() { return (int)(6 * currentConfig.uiScale); }
    public int getWindowMarginY() { return (int)(6 * currentConfig.uiScale); }
    public int getFontSize() { return currentConfig.fontSize; }
    
    // Methoden für Profil-spezifische Werte
    public int getTitleBarHeight() { return currentConfig.titleBarHeight; }
    public int getMenuBarHeight() { return currentConfig.menuBarHeight; }
    /**
     * Reports the chosen profile, not the raw size, so a small screen that fell back to COMPACT
     * also counts as compact.
     */
    public boolean isCompactResolution() { return currentProfile == ResolutionProfile.COMPACT_1600x900; }
    public double getComponentScale() { return currentConfig.componentScale; }
    public double getTableScale() { return currentConfig.tableScale; }
    
    // Getter für Profil-Informationen
    public ResolutionProfile getCurrentProfile() { return currentProfile; }
    public ScalingConfig getCurrentConfig() { return currentConfig; }

    /**
     * Ermittelt optimale Fenstergrößen basierend auf dem Auflösungsprofil
     */
    public Dimension getOptimalWindowSize() {
        // Each call logs, and getOptimalWindowPosition and getConfigurationInfo both call this
        // method, so the log line repeats once per use.
        int optimalWidth, optimalHeight;

        switch (currentProfile) {
            case COMPACT_1600x900:
                optimalWidth = (int)(screenWidth * 0.98);  // 98% der Breite
                optimalHeight = (int)(screenHeight * 0.98); // 98% der Höhe
                break;
            case STANDARD_1920x1080:
                optimalWidth = (int)(screenWidth * 0.95);  // 95% der Breite
                optimalHeight = (int)(screenHeight * 0.95); // 95% der Höhe
                break;
            case UHD_3840x2160:
                optimalWidth = (int)(screenWidth * 0.9);  // 90% der Breite für 4K
                optimalHeight = (int)(screenHeight * 0.9); // 90% der Höhe für 4K
                break;
            // Every current profile constant has its own case, so the default branch is not taken.
            default:
                optimalWidth = (int)(screenWidth * 0.95);  // 95% der Breite
                optimalHeight = (int)(screenHeight * 0.95); // 95% der Höhe
                break;
        }

        // Stelle sicher, dass Mindestgrößen eingehalten werden
        optimalWidth = Math.max(optimalWidth, 1200);
        optimalHeight = Math.max(optimalHeight, 700);
        // Stelle sicher, dass das Fenster samt Rand auf den Bildschirm passt
        optimalWidth = Math.min(optimalWidth, screenWidth - 2 * getWindowMarginX());
        // The height is capped using the same horizontal margin as the width.
        optimalHeight = Math.min(optimalHeight, screenHeight - 2 * getWindowMarginX());
        logger.info("Optimale Fenstergröße für Profil {}: {}x{}",
                currentProfile.name(), optimalWidth, optimalHeight);
        
        return new Dimension(optimalWidth, optimalHeight);
    }
    
    /**
     * Ermittelt optimale Fensterposition für zentrierte Darstellung
     */
    public Point getOptimalWindowPosition() {
        Dimension windowSize = getOptimalWindowSize();
        // The window is centred on the screen. For 1920x1080 with a 1824x1026 window this gives
        // x=48, y=27, both already above the margin of 4.
        int x = (screenWidth - windowSize.width) / 2;
        int y = (screenHeight - windowSize.height) / 2;

        // Stelle sicher, dass Fenster nicht außerhalb des Bildschirms liegt
        x = Math.max(getWindowMarginX(), x);
        y = Math.max(getWindowMarginX(), y);

        logger.info("Optimale Fensterposition für Profil {}: x={}, y={}",
                currentProfile.name(), x, y);

        return new Point(x, y);
    }

    /**
     * Gibt detaillierte Konfigurationsinformationen zurück
     */
    public String getConfigurationInfo() {
        // The optimal size is computed twice here, once for width and once for height, and each
        // call writes its own log line.
        return String.format(
                "ResolutionManager Konfiguration:\n" +
                        "  Erkanntes Profil: %s - %s\n" +
                        "  Bildschirmauflösung: %dx%d\n" +
                        "  System-DPI-Skalierung: %.2f (%.0f%%)\n" +
                        "  UI-Skalierung: %.2f\n" +
                        "  Tabellen-Skalierung: %.2f\n" +
                        "  Komponenten-Skalierung: %.2f\n" +
                        "  Bild-Skalierung: %.2f\n" +
                        "  Schriftgröße: %d px\n" +
                        "  TitleBar-Höhe: %d px\n" +
                        "  MenuBar-Höhe: %d px\n" +
                        "  Optimale Fenstergröße: %dx%d",
                currentProfile.name(), currentProfile.getDescription(),
                screenWidth, screenHeight,
                systemDPIScale, systemDPIScale * 100,
                currentConfig.uiScale, currentConfig.tableScale, currentConfig.componentScale,
                currentConfig.imageScale, currentConfig.fontSize, currentConfig.titleBarHeight,
                currentConfig.menuBarHeight, getOptimalWindowSize().width, getOptimalWindowSize().height
        );
    }
}
