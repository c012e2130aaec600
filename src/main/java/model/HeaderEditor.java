/*
 * Holds a list of player labels read from the database and offers them in a selection dialog for a
 * player column of the sheet header. The constructor loads the list once, and refreshPlayerData
 * reloads it after database changes. setPlayerInSheetHeader works on a copy of the list, puts the
 * current name first if the list lacks it, and keeps the current name whenever the dialog gives no
 * usable choice.
 */
package model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.swing.JOptionPane;

import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HeaderEditor {
    private static final Logger logger = LogManager.getLogger(HeaderEditor.class);
    private final EntityManagerFactory emf;
    private List<String> playerItems;

    public HeaderEditor(EntityManagerFactory emf) {
        if (emf == null) {
            throw new IllegalArgumentException("EntityManagerFactory darf nicht null sein.");
        }
        this.emf = emf;
        // Runs after the null check, so the list is built from a valid factory before any dialog
        // can use it.
        refreshPlayerList(); // Spielerliste beim Start laden
    }

    // ⭐ Spielerliste aus der Datenbank aktualisieren
    private void refreshPlayerList() {
        SpielerEntityImpl entityImpl = new SpielerEntityImpl(emf);
        List<SpielerEntity> spielerEntityList = new ArrayList<>();

        try {
            spielerEntityList = entityImpl.getAllEntries();
            // Sized to the entry count, but entries with no nickname are skipped, so it may end up
            // shorter.
            playerItems = new ArrayList<>(spielerEntityList.size()); // Spielerliste initialisieren

            for (SpielerEntity entry : spielerEntityList) {
                if (entry != null && entry.getNickname() != null) {
                    String vorname = entry.getVorname() != null ? entry.getVorname() : "";
                    // Trimmed so that a missing first name gives, for example, "Max" rather than
                    // "Max ".
                    String item = (entry.getNickname() + " " + vorname).trim();
                    playerItems.add(item);
                }
            }
        } catch (Exception e) {
            logger.error("Fehler beim Laden der Spielerliste in HeaderEditor", e);
            // Any failure, including a null result from getAllEntries, leaves an empty list rather
            // than a partly filled one, so playerItems is never null after a refresh.
            playerItems = new ArrayList<>(); // Notfalls eine leere Liste verwenden
        }
    }

    // ⭐ Spielerauswahl im Header setzen
    public String setPlayerInSheetHeader(Component parent, int column, String currentName) {
        // Copied so that adding the current name below does not change the stored list.
        List<String> items = new ArrayList<>(playerItems);

        if (currentName != null && !currentName.trim().isEmpty() && !items.contains(currentName)) {
            items.add(0, currentName);
        }

        String selectedValue = showPlayerSelectionDialog(parent, column, items.toArray(new String[0]), currentName);
        // A cancelled dialog returns null, and null or an empty string both fall back to
        // currentName.
        return (selectedValue != null && !selectedValue.isEmpty()) ? selectedValue : currentName;
    }

    // ⭐ Dialog zur Spielerauswahl
    protected String showPlayerSelectionDialog(Component parent, int column, String[] items, String currentName) {
        // Wenn parent null ist (typischerweise im Test), gib null zurück - keine Dialog-UI
        if (parent == null) {
            System.out.println("HeaderEditor: showPlayerSelectionDialog mit parent=null aufgerufen (Test-Szenario?), gebe null zurück.");
            return null;
        }
        return (String) JOptionPane.showInputDialog(
                parent,
                "Wähle Spieler " + column + ":",
                "Spieler Auswahl",
                JOptionPane.INFORMATION_MESSAGE,
                null,
                items,
                currentName
        );
    }

    // ⭐ Liste aktualisieren (z. B. nach Änderungen in der DB)
    public void refreshPlayerData() {
        refreshPlayerList();
    }

    // ⭐ Getter für die Spielerliste
    public List<String> getPlayerItems() {
        return new ArrayList<>(playerItems);
    }
}
