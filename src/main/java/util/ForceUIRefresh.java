package util;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Zeichnet alle offenen Fenster mit dem aktuellen Look and Feel und der aktuellen Skalierung neu.
 */
public final class ForceUIRefresh {

    private ForceUIRefresh() {
    }

    public static void refreshAllComponents() {
        // getWindows also returns hidden windows, so their UI follows the new look as well. Call
        // this on the event dispatch thread.
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
            window.revalidate();
            window.repaint();
        }
    }
}
