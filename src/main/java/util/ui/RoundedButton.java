package util.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;

/**
 * Abgerundeter Button mit themenabhängiger Gestaltung.
 */
public class RoundedButton extends JButton {
    private final GameStatsTheme theme;
    private final int arcWidth;
    private final int arcHeight;

    /**
     * Erstellt einen neuen abgerundeten Button mit Standardgröße.
     *
     * @param text Der Button-Text
     */
    public RoundedButton(String text) {
        super(text);
        this.theme = GameStatsTheme.getInstance();
        this.arcWidth = theme.getButtonArc();
        this.arcHeight = theme.getButtonArc();
        // Not opaque, with content-area filling turned off: the rounded background is drawn by
        // hand, and the corners outside the arc are left to whatever is painted beneath.
        setOpaque(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorderPainted(false);
        setForeground(Color.WHITE);
        setBackground(theme.getPrimaryColor());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Hintergrund
        if (getModel().isPressed()) {
            g2.setColor(Color.GRAY);
        } else if (getModel().isRollover()) {
            g2.setColor(Color.RED);
        } else {
            g2.setColor(getBackground());
        }

        g2.fillRoundRect(0, 0, getWidth(), getHeight(), arcWidth, arcHeight);
        // The copied graphics is disposed before super.paintComponent, which then draws the text
        // and icon over the background on the original context.
        g2.dispose();

        super.paintComponent(g);
    }
}
