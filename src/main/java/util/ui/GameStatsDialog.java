package util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Basisklasse für Dialogfenster im Spielstatistik-Programm.
 * Diese Klasse stellt eine konsistente Basis für alle Dialoge bereit.
 */
public class GameStatsDialog extends JDialog {
    
    /**
     * Final and assigned before initializeLayout, because every create* method reads it.
     */
    protected final GameStatsTheme theme;
    protected JPanel contentPanel;
    protected JPanel buttonPanel;
    protected JPanel statusPanel;
    protected JLabel titleLabel;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * False until OK is clicked. Closing through the window frame leaves it false.
     */
    protected boolean confirmed = false;
    
    /**
     * Erstellt einen neuen GameStatsDialog
     * 
     * @param parent Das übergeordnete Frame
     * @param title Der Titel des Dialogs
     * @param modal Ob der Dialog modal sein soll
     */
    public GameStatsDialog(Frame parent, String title, boolean modal) {
        // Default size is 500 x 400 pixels.
        this(parent, title, modal, 500, 400);
    }
    
    /**
     * Erstellt einen neuen GameStatsDialog mit benutzerdefinierten Dimensionen
     * 
     * @param parent Das übergeordnete Frame
     * @param title Der Titel des Dialogs
     * @param modal Ob der Dialog modal sein soll
     * @param width Die Breite des Dialogs
     * @param height Die Höhe des Dialogs
     */
    public GameStatsDialog(Frame parent, String title, boolean modal, int width, int height) {
        super(parent, title, modal);
        
        this.theme = GameStatsTheme.getInstance();
        
        // Dialog-Eigenschaften setzen
        setSize(width, height);
        // Runs before the layout is built, so the dialog is centered on the parent using the size
        // set just above. With a null parent it is centered on the screen.
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // Layout initialisieren
        initializeLayout();
        
        // Theme anwenden
        applyTheme();
    }
    
    /**
     * Initialisiert das Layout des Dialogs
     */
    protected void initializeLayout() {
        setLayout(new BorderLayout());
        
        // Titel-Panel
        JPanel titlePanel = createTitlePanel();
        add(titlePanel, BorderLayout.NORTH);
        
        // Inhalts-Panel (wird von Unterklassen überschrieben)
        contentPanel = createContentPanel();
        add(contentPanel, BorderLayout.CENTER);
        
        // Button-Panel
        buttonPanel = createButtonPanel();
        
        // Status-Panel
        statusPanel = createStatusPanel();
        
        // Unteres Panel (Buttons und Status)
        JPanel bottomPanel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[][]"));
        bottomPanel.add(buttonPanel, "growx, wrap");
        bottomPanel.add(statusPanel, "growx");
        
        add(bottomPanel, BorderLayout.SOUTH);
    }
    
    /**
     * Erstellt das Titel-Panel
     * 
     * @return Das Titel-Panel
     */
    protected JPanel createTitlePanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[]"));
        
        titleLabel = new JLabel(getTitle());
        titleLabel.setFont(theme.getTitleFont());
        panel.add(titleLabel, "grow");
        
        return panel;
    }
    
    /**
     * Erstellt das Inhalts-Panel
     * Diese Methode sollte von Unterklassen überschrieben werden
     * 
     * @return Das Inhalts-Panel
     */
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fill"),
                "[right][grow]",
                "[][]"));
        
        // Beispielinhalt
        JLabel nameLabel = new JLabel("Name:");
        JTextField nameField = new JTextField(20);
        
        JLabel valueLabel = new JLabel("Wert:");
        JTextField valueField = new JTextField(20);
        
        panel.add(nameLabel);
        panel.add(nameField, "growx, wrap");
        
        panel.add(valueLabel);
        panel.add(valueField, "growx");
        
        return panel;
    }
    
    /**
     * Erstellt das Button-Panel
     * 
     * @return Das Button-Panel
     */
    protected JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow][button][button]",
                "[]"));
        
        okButton = new RoundedButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOkButtonClicked();
            }
        });
        
        cancelButton = new RoundedButton("Abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancelButtonClicked();
            }
        });
        
        // This empty label fills the growing column.
        panel.add(new JLabel(""), "grow");
        panel.add(okButton);
        panel.add(cancelButton);
        
        return panel;
    }
    
    /**
     * Erstellt das Status-Panel
     * 
     * @return Das Status-Panel
     */
    protected JPanel createStatusPanel() {
        JPanel panel = new JPanel(new MigLayout(
                theme.createMigLayoutConstraints("fillx"),
                "[grow]",
                "[]"));
        
        statusLabel = new JLabel("Bereit");
        panel.add(statusLabel, "grow");
        
        return panel;
    }
    
    /**
     * Wird aufgerufen, wenn der OK-Button geklickt wird
     */
    protected void onOkButtonClicked() {
        confirmed = true;
        // The dialog uses DISPOSE_ON_CLOSE, so the window frame's close button skips these
        // handlers and confirmed keeps its last value.
        dispose();
    }
    
    /**
     * Wird aufgerufen, wenn der Abbrechen-Button geklickt wird
     */
    protected void onCancelButtonClicked() {
        confirmed = false;
        dispose();
    }
    
    /**
     * Gibt zurück, ob der Dialog bestätigt wurde
     * 
     * @return true, wenn der Dialog bestätigt wurde, sonst false
     */
    public boolean isConfirmed() {
        return confirmed;
    }
    
    /**
     * Setzt den Status des Dialogs
     * 
     * @param status Der neue Status
     */
    public void setStatus(String status) {
        statusLabel.setText(status);
    }
    
    /**
     * Setzt den Text des OK-Buttons
     * 
     * @param text Der neue Text
     */
    public void setOkButtonText(String text) {
        okButton.setText(text);
    }
    
    /**
     * Setzt den Text des Abbrechen-Buttons
     * 
     * @param text Der neue Text
     */
    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }
    
    /**
     * Wendet das Theme auf den Dialog an
     */
    protected void applyTheme() {
        // Hintergrundfarbe des Dialogs setzen
        getContentPane().setBackground(theme.getBackgroundColor());
        
        // Komponenten durchlaufen und Theme anwenden
        applyThemeToContainer(getContentPane());
        
        // Dialog neu zeichnen
        revalidate();
        repaint();
    }
    
    /**
     * Wendet das Theme auf einen Container und seine Komponenten an
     * 
     * @param container Der Container
     */
    protected void applyThemeToContainer(Container container) {
        // The checks run in order. JPanel must come before the general Container branch, and a
        // JTextArea inside a scroll pane is themed through the recursion into the scroll pane.
        for (Component c : container.getComponents()) {
            if (c instanceof JPanel) {
                JPanel panel = (JPanel) c;
                panel.setBackground(theme.getBackgroundColor());
                applyThemeToContainer(panel);
            } else if (c instanceof JLabel) {
                JLabel label = (JLabel) c;
                label.setForeground(theme.getTextColor());
            } else if (c instanceof JTextField) {
                JTextField textField = (JTextField) c;
                textField.setBackground(theme.getBackgroundSecondaryColor());
                textField.setForeground(theme.getTextColor());
                textField.setCaretColor(theme.getTextColor());
            } else if (c instanceof JTextArea) {
                JTextArea textArea = (JTextArea) c;
                textArea.setBackground(theme.getBackgroundSecondaryColor());
                textArea.setForeground(theme.getTextColor());
                textArea.setCaretColor(theme.getTextColor());
            } else if (c instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) c;
                // Only the viewport is colored, which covers the area the view does not fill.
                scrollPane.getViewport().setBackground(theme.getBackgroundSecondaryColor());
                applyThemeToContainer(scrollPane);
            } else if (c instanceof Container) {
                applyThemeToContainer((Container) c);
            }
        }
    }
}
