package util.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Farben, Schriften und Look and Feel (FlatLaf hell oder dunkel) der Anwendung.
 */
public final class GameStatsTheme {

    private static final Logger logger = LoggerFactory.getLogger(GameStatsTheme.class);
    private static final GameStatsTheme INSTANCE = new GameStatsTheme();

    private static final Color PRIMARY = new Color(0x123456);

    /**
     * The application starts with the light theme.
     */
    private boolean darkTheme = false;

    private GameStatsTheme() {
    }

    public static GameStatsTheme getInstance() {
        return INSTANCE;
    }

    /** Setzt das Look and Feel des aktuellen Themes. */
    public void initialize() {
        // Sets only the look and feel. Windows that already exist keep their old look, so call
        // this before building any UI.
        applyLookAndFeel();
    }

    /** Setzt das Look and Feel erneut und aktualisiert alle offenen Fenster. */
    public void reloadTheme() {
        applyLookAndFeel();
        // Updates every open window to the newly set look and feel.
        FlatLaf.updateUI();
    }

    /**
     * Wechselt zwischen hellem und dunklem Theme und aktualisiert alle offenen Fenster.
     *
     * @return true, wenn jetzt das dunkle Theme aktiv ist
     */
    public boolean toggleTheme() {
        darkTheme = !darkTheme;
        reloadTheme();
        return darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    private void applyLookAndFeel() {
        try {
            UIManager.setLookAndFeel(darkTheme ? new FlatDarkLaf() : new FlatLightLaf());
        } catch (Exception e) {
            logger.error("Look and Feel konnte nicht gesetzt werden: {}", e.getMessage());
        }
    }

    public Color getPrimaryColor() {
        return PRIMARY;
    }

    public Color getBackgroundColor() {
        // The color getters read darkTheme on each call. A color a caller stores stays the same
        // after toggleTheme.
        return darkTheme ? new Color(0x2b2b2b) : new Color(0xf5f5f5);
    }

    public Color getBackgroundSecondaryColor() {
        return darkTheme ? new Color(0x3c3f41) : Color.WHITE;
    }

    public Color getTextColor() {
        return darkTheme ? new Color(0xe6e6e6) : new Color(0x222222);
    }

    public Color getSuccessColor() {
        // Success, warning and error colors are the same in both themes.
        return new Color(0x2e7d32);
    }

    public Color getWarningColor() {
        return new Color(0xef8f00);
    }

    public Color getErrorColor() {
        return new Color(0xc62828);
    }

    public Font getDefaultFont() {
        return new Font("SansSerif", Font.PLAIN, 14);
    }

    public Font getHeaderFont() {
        return new Font("SansSerif", Font.BOLD, 16);
    }

    public Font getTitleFont() {
        return new Font("SansSerif", Font.BOLD, 20);
    }

    public int getButtonArc() {
        return 12;
    }

    /**
     * Ergänzt MigLayout-Constraints um die einheitlichen Abstände des Themes.
     */
    public String createMigLayoutConstraints(String constraints) {
        // Appends to whatever is given. For example, "fill" becomes "fill, insets 10, gap 8".
        return constraints + ", insets 10, gap 8";
    }
}
