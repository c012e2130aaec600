/*
 * Shows a modal form for a new player's first name, last name and three-letter nickname, and saves
 * the player when the input is valid. The constructor builds the form and then shows it. Pressing
 * save runs spielerSpeichern, which checks the fields, rejects a nickname that already exists, and
 * stores a new entity with the next id. After a successful save it adds the nickname to the
 * sheet's header editor, so the player can be picked there.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import util.JTextFieldLimit;

public class SpielerAnlegenDialog extends JDialog {
    private JTextField vornameField;
    private JTextField nachnameField;
    private JTextField nicknameField;
    private JButton speichernButton;
    private JButton abbrechenButton;

    /**
     * The dialog is modal and made visible at the end of the constructor, so the constructor
     * returns only after the dialog is disposed by a button or closed by the user.
     */
    public SpielerAnlegenDialog(JFrame parent) {
        super(parent, "Neuen Spieler anlegen", true);
        setSize(500, 250);
        setResizable(false);
        setLocationRelativeTo(parent);

        initComponents();
        setVisible(true);
    }

    /**
     * A single GridBagConstraints object is reused for every cell, so each add first resets gridx,
     * gridy and weightx. The button row sets gridwidth to 2 last, so all earlier cells keep a
     * width of one column.
     */
    private void initComponents() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)); // Mehr Padding
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(8, 8, 8, 8); // Mehr Abstand
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST; // Labels linksbündig

        // Vorname Label
        gbc.gridx = 0;
        gbc.gridy = 0;
        JLabel vornameLabel = new JLabel("Vorname:");
        vornameLabel.setFont(new Font(vornameLabel.getFont().getName(), Font.BOLD, 12));
        panel.add(vornameLabel, gbc);

        // Vorname Field
        gbc.gridx = 1;
        // A weightx of 1.0 gives the field column all spare horizontal space, and each label
        // resets it to 0.0 so the label column stays narrow.
        gbc.weightx = 1.0;
        vornameField = new JTextField();
        vornameField.setPreferredSize(new Dimension(300, 25));
        panel.add(vornameField, gbc);

        // Nachname Label
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        JLabel nachnameLabel = new JLabel("Nachname:");
        nachnameLabel.setFont(new Font(nachnameLabel.getFont().getName(), Font.BOLD, 12));
        panel.add(nachnameLabel, gbc);

        // Nachname Field
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        nachnameField = new JTextField();
        nachnameField.setPreferredSize(new Dimension(300, 25));
        panel.add(nachnameField, gbc);

        // Nickname Label
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        JLabel nicknameLabel = new JLabel("Nickname (3 Buchstaben):");
        nicknameLabel.setFont(new Font(nicknameLabel.getFont().getName(), Font.BOLD, 12));
        panel.add(nicknameLabel, gbc);

        // Nickname Field
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        nicknameField = new JTextField();
        nicknameField.setPreferredSize(new Dimension(80, 25));
        // The document limit caps typing at three characters, but it does not enforce letters or
        // exactly three characters; spielerSpeichern checks both.
        nicknameField.setDocument(new JTextFieldLimit(3));
        panel.add(nicknameField, gbc);

        // Buttons
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        abbrechenButton = new JButton("  Abbrechen  ");
        abbrechenButton.setFont(new Font(abbrechenButton.getFont().getName(), Font.PLAIN, 12));
        abbrechenButton.setMargin(new Insets(5, 15, 5, 15));
        abbrechenButton.setFocusPainted(false);
        // Cancel disposes the dialog without touching the database or the sheet.
        abbrechenButton.addActionListener(e -> dispose());
        buttonPanel.add(abbrechenButton);

        speichernButton = new JButton("  Speichern  ");
        speichernButton.setFont(new Font(speichernButton.getFont().getName(), Font.BOLD, 12));
        speichernButton.setMargin(new Insets(5, 15, 5, 15));
        speichernButton.setBackground(new Color(59, 89, 152)); // Facebook-ähnliche Farbe
        speichernButton.setForeground(Color.WHITE);
        speichernButton.addActionListener(e -> spielerSpeichern());
        speichernButton.setFocusPainted(false);
        buttonPanel.add(speichernButton);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        panel.add(buttonPanel, gbc);

        // Hintergrundfarbe setzen
        getContentPane().setBackground(new Color(240, 240, 240));
        getContentPane().add(panel);
    }

    /**
     * The checks run in order: empty names, nickname format, then a duplicate lookup. Any failed
     * check shows an error and returns without disposing, so the user can correct the input in the
     * open dialog.
     */
    private void spielerSpeichern() {
        String vorname = vornameField.getText();
        String nachname = nachnameField.getText();
        // The nickname is uppercased before it is validated and looked up, so "mxr" and "MXR" both
        // become "MXR" and count as the same nickname.
        String nickname = nicknameField.getText().toUpperCase();

        // Validierung
        if (vorname.isEmpty() || nachname.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Bitte geben Sie Vor- und Nachname ein!", "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The pattern accepts only the ASCII letters A to Z, so "AB1" or "ÄBC" are rejected even
        // though they have three characters.
        if (nickname.length() != 3 || !nickname.matches("[A-Za-z]{3}")) {
            JOptionPane.showMessageDialog(this, "Nickname muss genau 3 Buchstaben enthalten!", "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Prüfen, ob bereits ein Spieler mit diesem Nickname existiert
        SpielerEntityImpl spielerImpl = new SpielerEntityImpl();
        SpielerEntity existingSpieler = spielerImpl.getEntryByNick(nickname);
        if (existingSpieler != null) {
            JOptionPane.showMessageDialog(this, 
                "Ein Spieler mit dem Nickname '" + nickname + "' existiert bereits!", 
                "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Neuen Spieler anlegen
        SpielerEntity spieler = new SpielerEntity();
        spieler.setVorname(vorname);
        spieler.setName(nachname);
        spieler.setNickname(nickname);
        spieler.setFkSpielgruppe(1); // Standard-Spielgruppe

        // An exception from getMaxId, persist or addPlayer is shown to the user. If persist
        // succeeds but addPlayer throws, the player stays stored in the database.
        try {
            // ID generieren
            Integer maxId = spielerImpl.getMaxId();
            // The new id is one above the current maximum, for example 12 becomes 13. When
            // getMaxId returns null, id 1 is used instead.
            if (maxId != null) {
                spieler.setId(maxId + 1);
            } else {
                spieler.setId(1);
            }

            // Weitere Felder setzen
            spieler.setCreated(new Date().toString());
            spieler.setUpdated(new Date().toString());
            spieler.setDeleted(0);

            // Speichern
            spielerImpl.persist(spieler);
            // Der neue Spieler ist sofort im Tabellenkopf wählbar
            Sheet.getInstance().getHeaderEditorHelper().addPlayer(nickname);
            JOptionPane.showMessageDialog(this, "Spieler erfolgreich angelegt!", "Erfolg", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Spielers: " + ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
        // This line runs after a successful save and after a caught exception. It does not run
        // after a validation failure, because those return earlier.
        dispose();
    }
}
