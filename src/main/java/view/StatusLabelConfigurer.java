package view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Helper class to configure status label properties.
 */
class StatusLabelConfigurer {
    
    /**
     * Configures a JLabel with standard properties for status display
     * @param label The JLabel to configure
     * @param minWidth Preferred and minimum width to set for the label
     */
    static void configure(JLabel label, int minWidth) {
        // Width and minimum width are both fixed at the same value, and height is fixed at 20.
        label.setPreferredSize(new Dimension(minWidth, 20));
        label.setMinimumSize(new Dimension(minWidth, 20));
        label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // White text with no background, so it reads only on a dark parent container.
        label.setForeground(Color.WHITE);
        label.setOpaque(false);
    }
}
