/*
 * Builds a demo window that opens modal dialogs and reports whether each one was confirmed. main
 * sets up the shared theme and then builds the frame on the Swing event thread. createDemoPanel
 * lays out the buttons and a read-only result area, and it swaps the static showResult handler for
 * one that also writes into that area. Each dialog button shows its dialog, waits until it closes,
 * then passes it to showResult, which reads isConfirmed. A nested subclass shows how a dialog
 * supplies its own fields and stays open until its input passes simple checks.
 */
package util.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Beispielanwendung, die die Verwendung des GameStatsDialog zeigt.
 */
public class DialogDemo {
    
    /**
     * Theme setup runs before any component is created, so everything built below sees the theme
     * in its initialized state.
     */
    public static void main(String[] args) {
        // Theme initialisieren
        GameStatsTheme.getInstance().initialize();
        
        // Building and showing the frame is handed to the event dispatch thread, where Swing
        // expects its components to be created and touched.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("GameStatsDialog Demo");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                frame.setLocationRelativeTo(null);
                
                // Hauptpanel erstellen
                JPanel mainPanel = createDemoPanel(frame);
                frame.add(mainPanel);
                
                frame.setVisible(true);
            }
        });
    }
    
    /**
     * Erstellt das Hauptpanel mit den Demo-Buttons
     * 
     * @param parentFrame Das übergeordnete Frame
     * @return Das Hauptpanel
     */
    private static JPanel createDemoPanel(final JFrame parentFrame) {
        GameStatsTheme theme = GameStatsTheme.getInstance();
        
        // Rows are title, description and buttons at natural height; the last row grows, so the
        // result area takes all remaining height.
        JPanel panel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fill"), 
                                               "[grow]", "[][][][grow]"));
        
        // Titel
        JLabel titleLabel = new JLabel("GameStatsDialog Demo");
        titleLabel.setFont(theme.getTitleFont());
        panel.add(titleLabel, "growx, wrap");
        
        // Beschreibung
        JLabel descLabel = new JLabel("Klicken Sie auf die Buttons, um verschiedene Dialog-Varianten zu öffnen.");
        panel.add(descLabel, "growx, wrap");
        
        // Button-Panel
        JPanel buttonPanel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fillx"), 
                                                     "[grow][grow][grow]", "[][]"));
        
        // Standard-Dialog
        JButton standardButton = new RoundedButton("Standard-Dialog");
        standardButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Because the dialog is modal, setVisible blocks until OK, Cancel or the window's
                // close button disposes it, so showResult reads the final confirmed flag; closing
                // via the window leaves it false.
                GameStatsDialog dialog = new GameStatsDialog(parentFrame, "Standard-Dialog", true);
                dialog.setVisible(true);
                showResult(dialog);
            }
        });
        
        // Benutzerdefinierter Dialog
        JButton customButton = new RoundedButton("Benutzerdefinierter Dialog");
        customButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // CustomDialog passes true for modal to the base constructor, so the same blocking
                // order applies here.
                CustomDialog dialog = new CustomDialog(parentFrame);
                dialog.setVisible(true);
                showResult(dialog);
            }
        });
        
        // Dunkles/helles Theme umschalten
        JButton themeButton = new RoundedButton(theme.isDarkTheme() ? "Helles Theme" : "Dunkles Theme");
        // The label names the theme a click would switch to: with the dark theme active it reads
        // "Helles Theme". The listener captures theme and themeButton, so both must stay
        // effectively final.
        themeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The returned flag is read the same way as isDarkTheme above to pick the next
                // label.
                boolean newTheme = theme.toggleTheme();
                themeButton.setText(newTheme ? "Helles Theme" : "Dunkles Theme");
                
                // UI aktualisieren
                SwingUtilities.updateComponentTreeUI(parentFrame);
                parentFrame.revalidate();
                parentFrame.repaint();
            }
        });
        
        // Buttons zum Panel hinzufügen
        buttonPanel.add(standardButton, "growx");
        buttonPanel.add(customButton, "growx");
        buttonPanel.add(themeButton, "growx, wrap");
        
        panel.add(buttonPanel, "growx, wrap");
        
        // Ergebnis-Panel
        JPanel resultPanel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fill"), 
                                                    "[grow]", "[grow]"));
        resultPanel.setBorder(BorderFactory.createTitledBorder("Dialog-Ergebnis"));
        
        final JTextArea resultArea = new JTextArea();
        // Only the replacement showResult handler installed below writes to this area.
        resultArea.setEditable(false);
        
        JScrollPane scrollPane = new JScrollPane(resultArea);
        resultPanel.add(scrollPane, "grow");
        
        panel.add(resultPanel, "grow");
        
        // Hilfsklasse zum Anzeigen des Dialog-Ergebnisses
        class ResultDisplayer {
            /**
             * The local class captures resultArea, which is why that variable is final; it lets
             * the handler below reach an area that exists only inside this method.
             */
            void displayResult(String result) {
                resultArea.setText(result);
            }
        }
        
        // The static showResult field is overwritten below with a handler tied to this panel's
        // resultArea. This happens before the frame is shown, so every click uses it, and calling
        // createDemoPanel again would retarget it to the newest panel.
        final ResultDisplayer resultDisplayer = new ResultDisplayer();
        
        // Implementierung der showResult-Methode für die Demo-Klasse
        showResult = new ShowResultInterface() {
            @Override
            public void show(GameStatsDialog dialog) {
                // Example: OK in the standard dialog sets confirmed to true and yields "Dialog
                // wurde bestätigt"; Cancel or closing the window yields "Dialog wurde
                // abgebrochen".
                String result = "Dialog wurde " + (dialog.isConfirmed() ? "bestätigt" : "abgebrochen");
                resultDisplayer.displayResult(result);
                System.out.println(result);
            }
        };
        
        return panel;
    }
    
    // Schnittstelle für die Anzeige von Ergebnissen
    private interface ShowResultInterface {
        void show(GameStatsDialog dialog);
    }
    
    // Implementierung der Schnittstelle
    private static ShowResultInterface showResult = new ShowResultInterface() {
        // This default only prints to the console and is in effect only until createDemoPanel
        // replaces it.
        @Override
        public void show(GameStatsDialog dialog) {
            System.out.println("Dialog wurde " + (dialog.isConfirmed() ? "bestätigt" : "abgebrochen"));
        }
    };
    
    /**
     * Zeigt das Ergebnis des Dialogs an
     * 
     * @param dialog Der Dialog, dessen Ergebnis angezeigt werden soll
     */
    private static void showResult(GameStatsDialog dialog) {
        // The static method and the static field share the name showResult; Java keeps them apart,
        // and the method delegates to whichever handler the field holds at call time.
        showResult.show(dialog);
    }
    
    /**
     * Beispiel für einen benutzerdefinierten Dialog, der von GameStatsDialog erbt.
     */
    static class CustomDialog extends GameStatsDialog {
        
        /**
         * These fields are assigned inside createContentPanel, which the base constructor calls
         * before this class's own field initialization runs. They must keep no initializers, or an
         * "= null" would run after super() and wipe out the created components.
         */
        private JTextField nameField;
        private JTextField emailField;
        private JComboBox<String> categoryComboBox;
        private JTextArea descriptionArea;
        
        public CustomDialog(Frame parent) {
            // The super call builds the whole layout, including the buttons and the status label,
            // so the button texts and the status can only be set after it returns.
            super(parent, "Spieler-Daten", true, 600, 450);
            
            // Benutzerdefinierte Button-Texte
            setOkButtonText("Speichern");
            setCancelButtonText("Verwerfen");
            
            // Status setzen
            setStatus("Bitte füllen Sie alle Felder aus.");
        }
        
        /**
         * The base constructor sets theme before it calls this method, so theme is usable here.
         * Its applyTheme runs afterwards, so these components get themed too: the text area is
         * reached through the scroll pane branch and the combo box through the generic Container
         * branch.
         */
        @Override
        protected JPanel createContentPanel() {
            JPanel panel = new JPanel(new MigLayout(theme.createMigLayoutConstraints("fill"), 
                                                  "[right][grow]", "[][][][]10[]"));
            
            // Abschnittsüberschrift
            JLabel headerLabel = new JLabel("Persönliche Daten");
            headerLabel.setFont(theme.getHeaderFont());
            panel.add(headerLabel, "span 2, growx, wrap");
            
            // Name
            JLabel nameLabel = new JLabel("Name:");
            nameField = new JTextField(20);
            panel.add(nameLabel);
            panel.add(nameField, "growx, wrap");
            
            // E-Mail
            JLabel emailLabel = new JLabel("E-Mail:");
            emailField = new JTextField(20);
            panel.add(emailLabel);
            panel.add(emailField, "growx, wrap");
            
            // Spieler-Daten
            JLabel spielerHeaderLabel = new JLabel("Spieler-Daten");
            spielerHeaderLabel.setFont(theme.getHeaderFont());
            panel.add(spielerHeaderLabel, "span 2, growx, wrap");
            
            // Kategorie
            JLabel categoryLabel = new JLabel("Kategorie:");
            String[] categories = {"Anfänger", "Fortgeschritten", "Profi"};
            // A JComboBox built from an array selects its first entry, so getCategory returns
            // "Anfänger" until the user picks another.
            categoryComboBox = new JComboBox<>(categories);
            panel.add(categoryLabel);
            panel.add(categoryComboBox, "growx, wrap");
            
            // Beschreibung
            JLabel descriptionLabel = new JLabel("Beschreibung:");
            descriptionArea = new JTextArea(5, 20);
            descriptionArea.setLineWrap(true);
            descriptionArea.setWrapStyleWord(true);
            JScrollPane scrollPane = new JScrollPane(descriptionArea);
            panel.add(descriptionLabel, "top");
            panel.add(scrollPane, "grow");
            
            return panel;
        }
        
        /**
         * Checks run name first, then email, and stop at the first failure. On failure only the
         * status line changes, the dialog stays open and confirmed keeps its value. trim() makes
         * an entry such as "   " count as empty.
         */
        @Override
        protected void onOkButtonClicked() {
            // Einfache Validierung
            if (nameField.getText().trim().isEmpty()) {
                setStatus("Fehler: Name darf nicht leer sein!");
                return;
            }
            
            if (emailField.getText().trim().isEmpty()) {
                setStatus("Fehler: E-Mail darf nicht leer sein!");
                return;
            }
            
            // This status is set just before super disposes the dialog.
            setStatus("Daten werden gespeichert...");
            
            // Dialog normal schließen
            super.onOkButtonClicked();
        }
        
        /**
         * Gibt den eingegebenen Namen zurück
         * 
         * @return Der eingegebene Name
         */
        @Override
        public String getName() {
            // This overrides Component.getName, so any caller asking this component for its name
            // gets the typed text instead.
            return nameField.getText();
        }
        
        /**
         * Gibt die eingegebene E-Mail zurück
         * 
         * @return Die eingegebene E-Mail
         */
        public String getEmail() {
            return emailField.getText();
        }
        
        /**
         * Gibt die ausgewählte Kategorie zurück
         * 
         * @return Die ausgewählte Kategorie
         */
        public String getCategory() {
            // The cast holds because the box is filled only with String entries and is not made
            // editable here.
            return (String) categoryComboBox.getSelectedItem();
        }
        
        /**
         * Gibt die eingegebene Beschreibung zurück
         * 
         * @return Die eingegebene Beschreibung
         */
        public String getDescription() {
            return descriptionArea.getText();
        }
    }
}
