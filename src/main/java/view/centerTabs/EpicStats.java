package view.centerTabs;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Leeres Panel für spätere Statistiken; es liegt auf keinem Tab.
 */
public class EpicStats extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Has no content yet.
     */
    public EpicStats() {
        super(new BorderLayout());
    }
}
