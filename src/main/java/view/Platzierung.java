package view;

import controller.ControllerInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lombok.Getter;
import lombok.Setter;

import model.ModelInterface;
import model.Sheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DealerPatternUtil;
import util.PlatzierungFileManager;
import util.PlatzierungLogic;
import util.PlatzierungUtil;
import util.PlayerImageLoader;
import util.ui.ResolutionManager;

/**
 * Platzierung-Komponente für die Recamier GUI
 */
public final class Platzierung extends JPanel {

    /**
     * Singleton-Instanz von Platzierung
     */
    private static Platzierung instance = null;

    /**
     * Logger-Instanz für diese Klasse.
     */
    private static final Logger logger = LoggerFactory.getLogger(Platzierung.class);

    static final long serialVersionUID = 43345L;
    private JLabel[] picLabel = new JLabel[7];   // Spieler Bilder
    private URL[] url = new URL[7];        // Pfad zu Spieler Bildern
    private ImageIcon[] icon = new ImageIcon[7]; // Bilddaten
    private ClassLoader cl = getClass().getClassLoader();
    @Getter
    @Setter
    private boolean sichtbar = true;
    private Font font;
    private String[] spielerNamen = new String[7]; // Namen der Spieler
    private int[] leftPlayer = new int[] { 0, 0, 0, 0, 0, 0, 0 }; // Definition des momentanen Spielerteilnehmers
    private String geberName = "";
    private int bildNummer = 0;
    private Map<String, Integer> sortedResults; // Ergebnis einer Runde

    public int[] vierSpielerPattern = { 1, 1, 1, 1 };
    public int[] fünfeSpielerPattern = { 0, 1, 1, 1, 1 };
    public int[] sechsSpielerPattern = { 0, 1, 1, 0, 1, 1 };
    public int[] siebenSpielerPattern = { 0, 1, 0, 1, 0, 1, 1 };

    private JLabel[] spielerLabels; // Array to store references to player labels

    private final String emptyIconHtml;
    private final String dealerOnlyIconHtml;
    private final String playerOnlyIconHtml;
    private final String nextDealerIconHtml;
    private final ImageIcon money;

    private ModelInterface model; // Model gesetzt über setModelAndController

    private ControllerInterface controller;

    private Timer renderTimer = new Timer(100, event -> {
        // Die eigentliche Render-Logik
        internalReRender();
    });

    /**
     * Privater Konstruktor für Platzierung. Initialisiert die Komponenten und Icons.
     */
    private Platzierung() {
        // Each icon is pre-built as an HTML img tag so it can be embedded directly in the label
        // HTML that aktualisierePlatzierung assembles.
        emptyIconHtml = "<img src='" + safeGetResourcePath("leer64px.png") + "'>";
        dealerOnlyIconHtml = "<img src='" + safeGetResourcePath("geberhand3_40px.png") + "'>";
        playerOnlyIconHtml = "<img src='" + safeGetResourcePath("yes64px.png") + "'>";
        nextDealerIconHtml = "<img src='" + safeGetResourcePath("geberhand2_64px.png") + "'>";
        money = new ImageIcon(safeGetResourcePath("Essenspender256px.png"));
        init();
    }

    /**
     * Liefert die Singleton-Instanz von Platzierung.
     *
     * @return die Singleton-Instanz von Platzierung
     */
    public static synchronized Platzierung getInstance() {
        // Lazy singleton. The method is synchronized so concurrent first calls create only one
        // panel, and the constructor's image setup runs once.
        if (instance == null) {
            instance = new Platzierung();
        }
        return instance;
    }

    /**
     * Setzt Model und Controller für die Platzierung.
     *
     * @param model das Model
     * @param controller der Controller
     */
    public void setModelAndController(ModelInterface model, ControllerInterface controller) {
        // Neither value is needed during construction. Before this is called, the model-dependent
        // code falls back to "Unknown" names or skips its work.
        this.model = model;
        this.controller = controller;
    }

    private void init() {
        // Schriftgröße an die Auflösung anpassen
        int fontSize = (int) (54 * ResolutionManager.getInstance().getComponentScale());
        font = new Font("NI7seg", Font.PLAIN, fontSize);
        initialisiereBilder();
        // The outcome is only logged, so a failed copy never stops the panel from being built.
        copyPicVorlageToUserFolder();
    }

    /**
     * Kopiert Bild-Vorlagen in den Benutzerordner.
     */
    public void copyPicVorlageToUserFolder() {
        try {
            PlatzierungFileManager.copyPicVorlageToUserFolder();
            logger.info("Bildvorlage erfolgreich kopiert.");
        } catch (IOException e) {
            logger.error("Fehler beim Kopieren der Bildvorlage: {}", e.getMessage());
        }
    }

    /**
     * Liefert eine sichere Resource-URL zu einer Bilddatei.
     *
     * @param fileName Name der Bilddatei
     * @return URL zur Ressource oder null
     */
    private URL safeGetResourcePath(String fileName) {
        try {
            // If the image is missing, the method falls back to unknown.png. If that is missing
            // too, it returns null, and callers then build the img tags and the ImageIcon from
            // null.
            URL resource = cl.getResource("resources/pics/" + fileName);
            if (resource == null) {
                throw new MalformedURLException("Resource not found: " + fileName);
            }
            return resource;
        } catch (MalformedURLException e) {
            logger.error("MalformedURLException: {}", e.getMessage());
            try {
                URL resource = cl.getResource("resources/pics/unknown.png");
                if (resource == null) {
                    throw new IOException("Fallback resource not found: unknown.png");
                }
                return resource;
            } catch (IOException ex) {
                logger.error("Fehler beim Laden des Ersatzbildes: {}", ex.getMessage());
                return null;
            }
        }
    }

    /**
     * Initialisiert die angezeigten Bilder und Labels für die Platzierung.
     */
    private synchronized void initialisiereBilder() {
        logger.info("Initialisiere Bilder...");

        // Clears the labels from the previous build, so repeated calls (for example from the click
        // handler) do not stack up duplicates.
        removeAll(); // Entferne alle Komponenten vor der Initialisierung

        String[] names = new String[7];

        // Header columns 1 to 7 hold the player names and column 0 is skipped. Column i goes into
        // names[i - 1].
        for (int i = 1; i < 8; i++) {
            final int index = i; // Deklariere zuerst den Indexwert
            // Yields "Unknown" for every slot while no model or sheet is set, such as during
            // construction.
            names[index - 1] = Optional.ofNullable(model)
                    .map(ModelInterface::getSheet)
                    .map(JTable::getTableHeader)
                    .map(header -> header.getColumnModel().getColumn(index).getHeaderValue().toString()) // Benutze den index
                    .orElse("Unknown");

            logger.debug("Spieler {}: {}", index, names[index - 1]);
        }

        for (int i = 0; i < 7; i++) {
            // Lade das Bild anhand des Namens und der Tabelle
            final int imgIndex = i; // Create effectively final copy of i

            // Verwende PlayerImageLoader zum Laden des Bildes basierend auf dem Namen
            icon[i] = PlayerImageLoader.loadPlayerIcon(names[i], cl);
            logger.debug("Lade Bild für Spieler {}: {}", i, names[i]);

            // Skaliere das Bild
            double imageScale = ResolutionManager.getInstance().getImageScale();
            // Scales from the loaded icon's own size. For example, 128x96 at an image scale of
            // 1.25 gives 160x120, and the int cast truncates fractions.
            int originalWidth = icon[i].getIconWidth();
            int originalHeight = icon[i].getIconHeight();
            int newWidth = (int) (originalWidth * imageScale);
            int newHeight = (int) (originalHeight * imageScale);

            logger.debug("Skaliere Spielerbild {}: Original {}x{}, Skaliert {}x{} (Faktor: {})",
                i, originalWidth, originalHeight, newWidth, newHeight, imageScale);

            java.awt.Image img = icon[i].getImage().getScaledInstance(
                newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);

            ImageIcon scaledIcon = new ImageIcon(img);
            picLabel[i] = new JLabel(scaledIcon);
            picLabel[i].setHorizontalTextPosition(SwingConstants.CENTER);
            picLabel[i].setText("");
            picLabel[i].setFont(font);
            picLabel[i].setForeground(new Color(0x49A2FF));
            picLabel[i].setVerticalTextPosition(SwingConstants.BOTTOM);

            // Add a mouse listener to each JLabel
            picLabel[i].addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // Hole den Text des angeklickten JLabels
                    String text = picLabel[imgIndex].getText();
                    String playername = extractPlayername(text);
                    logger.info("Bild geklickt für Spieler: {}", playername);
                    int result = userDialog("Möchte der Spieler " + playername + " wirklich das Essen bezahlen?");
                    // userDialog maps "Yes" to 1, "No" to 0, and a closed dialog or error to -1.
                    // Only "Yes" records the payer.
                    if (result == 1) { // Ja
                        if (controller != null) {
                            controller.setEssenSpender(playername);
                            logger.info("Essen-Spender gesetzt für Spieler: {}", playername);
                            // This handler accesses model without a null check and relies on model
                            // being set together with controller.
                            sortedResults = Optional.ofNullable(model.getSheet())
                                                    .map(Sheet::getSortedSpielerResults)
                                                    .orElse(null);
                            aktualisiereSpielerNamen();
                            // Rebuilds all seven labels, replacing this label and its listener
                            // with new ones.
                            initialisiereBilder(); // This will clear and regenerate all components
                        } else {
                            logger.error("Controller ist nicht gesetzt.");
                        }
                    }
                }
            });

            add(picLabel[i]);
            setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        logger.info("Bilderinitialisierung abgeschlossen.");
        revalidate(); // Layout neu berechnen
        repaint(); // Komponente neu zeichnen
    }

    /**
     * Aktualisiert die Spielernamen.
     *
     */
    private void aktualisiereSpielerNamen() {
        // Without a sheet, every name becomes "Unknown". This keeps spielerNamen free of null
        // entries for later lookups.
        if (model == null || model.getSheet() == null) {
            for (int i = 0; i < spielerNamen.length; i++) {
                spielerNamen[i] = "Unknown";
            }
            return;
        }
        // Uses the same header column mapping as initialisiereBilder: column i goes into
        // spielerNamen[i - 1].
        for (int i = 1; i < 8; i++) {
            final int index = i; // Finale Kopie von i
            spielerNamen[index - 1] = Optional.ofNullable(model.getSheet())
                    .map(JTable::getTableHeader)
                    .map(header -> header.getColumnModel().getColumn(index).getHeaderValue().toString())
                    .orElse("Unknown");

            logger.debug("Aktualisierter Spieler {}: {}", index, spielerNamen[index - 1]);
        }
    }

    /**
     * Aktualisiert die Platzierung der Spieler.
     *
     * @param runde   die aktuelle Spielrunde
     * @param spielerAnzahl die Anzahl der aktiven Spieler
     */
    public void aktualisierePlatzierung(int runde, int spielerAnzahl) {
        if (model == null || model.getSheet() == null) {
            logger.warn("Model or Sheet is not set. Skipping aktualisierePlatzierung.");
            return;
        }

        // Falls back to an empty map, so after this line sortedResults is never null and the loops
        // below simply do nothing.
        sortedResults = Optional.ofNullable(model.getSheet())
                .map(Sheet::getSortedSpielerResults)
                .orElse(new HashMap<>());

        int index = 0;

        String check = "";
        String number = "";
        // Spielernamen aus der Tabelle aktualisieren
        aktualisiereSpielerNamen();

        // Builds a fingerprint from the first two characters of each key plus its score. Every key
        // must therefore have at least two characters.
        if (sortedResults != null) {
            for (Map.Entry<String, Integer> entry : sortedResults.entrySet()) {
                String playername = entry.getKey();
                number = entry.getValue().toString();
                playername.replace(number, "");
                // Seven placeholder entries named "SP..." with score 0 produce
                // "SP0SP0SP0SP0SP0SP0SP0", which is the value tested below.
                check += playername.substring(0, 2) + number;
            }
            logger.debug("Check-String: {}", check);
        }

        // Entries are laid out in the map's iteration order. Each entry takes the next label slot,
        // so at most seven entries fit into picLabel.
        for (Map.Entry<String, Integer> entry : sortedResults.entrySet()) {
            String playerkey = entry.getKey();
            number = entry.getValue().toString();
            // The key carries the score text. Removing it leaves the name used for the image
            // lookup and the label.
            String playername = playerkey.replace(number, "");

            // Verwende PlayerImageLoader zum Laden des Bildes basierend auf dem Namen
            icon[index] = PlayerImageLoader.loadPlayerIcon(playername, cl);

            // The icon description is read as a URL. When there is no description or it cannot be
            // parsed, the slot's URL becomes null.
            try {
                String desc = icon[index].getDescription();
                if (desc != null) {
                    URI uri = new URI(desc);
                    url[index] = uri.toURL();
                } else {
                    url[index] = null;
                }
            } catch (MalformedURLException | URISyntaxException e) {
                logger.debug("Konnte URL nicht aus Icon-Beschreibung extrahieren: {}", e.getMessage());
                url[index] = null;
            }

            logger.debug("Bild geladen für Spieler {}: {}", index, playername);

            // Platzhalter-Spieler ohne Ergebnis werden nicht angezeigt
            boolean bildAnzeigen = true;
            // A placeholder ("SP" prefix) with score 0 is treated as an empty seat and its image
            // is hidden.
            if (number.equals("0") && playername.startsWith("SP")) {
                bildAnzeigen = false;
            }

            // checke, ob noch die Anfangseinstellungen vorliegen. Dann zu allen Icons true setzen
            if (check.equals("SP0SP0SP0SP0SP0SP0SP0")) {
                bildAnzeigen = true;
            }

            if (bildAnzeigen) {
                int originalWidth = icon[index].getIconWidth();
                int originalHeight = icon[index].getIconHeight();
                // This uses a fixed factor of 1.5 rather than the ResolutionManager scale. For
                // example, 100x80 becomes 150x120.
                java.awt.Image img = icon[index].getImage().getScaledInstance(
                        (int) (originalWidth * 1.5),
                        (int) (originalHeight * 1.5),
                        java.awt.Image.SCALE_SMOOTH);

                ImageIcon scaledIcon = new ImageIcon(img);
                picLabel[index].setIcon(scaledIcon);
                // Eindeutiger Name, der den aktuellen Spielernamen enthält
                String uniqueMarker = "playerImage_" + spielerNamen[index] + "_" + System.currentTimeMillis();
                picLabel[index].setName(uniqueMarker);
                logger.debug("Icon aktualisiert für Spieler {}: {}", index, playername);

                // Spieler anhand der ersten leeren Zeile bestimmen
                String spendername = "";
                if (model != null && model.getSheet() != null) {
                    // The first empty row picks the payer cyclically. spielerAnzahl must be
                    // greater than 0, or the modulo throws ArithmeticException.
                    int firstEmptyRow = model.getSheet().getFirstEmptyRowForAddsFromEnd();
                    if (firstEmptyRow > 0) {
                        // With 4 players, row 9 gives 9 % 4 = 1, which is index 0. Row 8 gives 0,
                        // which becomes 4 and then index 3, the last player.
                        int position = firstEmptyRow % spielerAnzahl;
                        if (position == 0) {
                            position = spielerAnzahl;
                        }
                        int spenderIndex = position - 1;
                        if (spenderIndex >= 0 && spenderIndex < spielerNamen.length) {
                            spendername = spielerNamen[spenderIndex];
                        } else {
                            int letzterIndex = spielerAnzahl - 1;
                            spendername = letzterIndex >= 0 && letzterIndex < spielerNamen.length
                                    ? spielerNamen[letzterIndex] : "Unknown";
                        }
                    }
                }

                // Bestimme den Geber basierend auf der aktuellen Runde und Spieleranzahl
                int geberIndex = (runde % spielerAnzahl) - 1; // -1, da Spieler ab Index 1 gezählt werden

                // Überprüfe ob der Geberindex gültig ist
                String geber;
                if (geberIndex >= 0 && geberIndex < spielerNamen.length) {
                    geber = spielerNamen[geberIndex];
                } else {
                    // Fallback auf den letzten Spieler, wenn Index außerhalb der Grenzen ist
                    geberIndex = spielerAnzahl - 1;
                    if (geberIndex >= 0 && geberIndex < spielerNamen.length) {
                        geber = spielerNamen[geberIndex];
                    } else {
                        geber = "Unknown";
                    }
                }

                int[] geberPattern = DealerPatternUtil.findGeberPattern(geberIndex, spielerAnzahl);

                String spielerIcon = "";

                // Stelle sicher, dass das Spielmodus-Feld existiert
                String spielmodus = Optional.ofNullable(model.getSheet())
                        .map(sheet -> {
                            try {
                                // Überprüfe ob der Spieltyp-Spaltenindex gültig ist
                                int gameTypeIndex = sheet.getGameTypeColumn().getIndex();
                                int columnCount = sheet.getColumnCount();

                                // Guards against a game type column that the sheet does not have.
                                // Any other failure is caught as well, and both cases yield
                                // "Unbekannt".
                                if (gameTypeIndex >= columnCount) {
                                    org.slf4j.LoggerFactory.getLogger("GAMESTATS").warn(
                                        "Spieltyp-Spaltenindex ({}) ist außerhalb des gültigen Bereichs (0-{}). Verwende Standardwert.",
                                        gameTypeIndex,
                                        columnCount-1
                                    );
                                    return "Unbekannt";
                                }

                                // The game mode is read from row 0 only.
                                Object value = sheet.getValueAt(0, gameTypeIndex);
                                return value != null ? value.toString() : "Unbekannt";
                            } catch (Exception e) {
                                org.slf4j.LoggerFactory.getLogger("GAMESTATS").error(
                                    "Fehler beim Lesen des Spieltyps: {}",
                                    e.getMessage()
                                );
                                return "Unbekannt";
                            }
                        })
                        .orElse("Unbekannt");

                spielerIcon = PlatzierungLogic.findSuitableSpielerIcon(geber, playername, spielmodus, geberPattern,
                        spielerNamen, index, spielerAnzahl, dealerOnlyIconHtml, emptyIconHtml, playerOnlyIconHtml,
                        nextDealerIconHtml, spendername);

                // extractPlayername parses this text in the click handler, so changing this layout
                // also affects how the clicked player is identified.
                picLabel[index].setText("<html><div align=\"center\">" + playername + " </div>" +
                        "<div align=\"center\">" + number + "</div>" +
                        "<div align=\"center\">" + spielerIcon + "</div><html>");
                logger.debug("Text für Spieler {} gesetzt: {}", index,
                        "<html><div align=\"center\">" + playername + " </div>" +
                        "<div align=\"center\">" + number + "</div>" +
                        "<div align=\"center\">" + spielerIcon + "</div><html>");

            } else {
                // Spieler noch nicht dabei
                picLabel[index].setIcon(null);
                picLabel[index].setText("");
                logger.debug("Icon und Text entfernt für Spieler {}", index);
            }
            // The slot only advances per map entry. Labels beyond the number of entries keep their
            // previous contents.
            index++;
        }
    }

    /**
     * *    rotiert ein array in place um die definierte Anzahl von Positionen
     *
     * @param nums    das Array
     * @param shift um wieviel Stellen das Array rotiert werden soll
     */
    public void rotateArray(int[] nums, int shift) {
        PlatzierungUtil.rotateArray(nums, shift);
        logger.debug("Array rotiert um {} Positionen: {}", shift, java.util.Arrays.toString(nums));
    }

    private void reverse(int[] nums, int start, int end) {
        PlatzierungUtil.reverse(nums, start, end);
        logger.debug("Array umgekehrt von {} bis {}: {}", start, end, java.util.Arrays.toString(nums));
    }

     /**
     * Find a suitable icon for a player based on their name, result, and perhaps player counting
     *
     * @param geber   Geber Name
     * @param spieler Spieler Name
     * @return Icon
     */
    public String findSuitableSpielerIcon(String geber, String spieler, String spielmodus, int[] geberPosition,
        String[] spielerNamen, int geberIndex, int spielerAnzahl, String spendername) {
        String result = PlatzierungLogic.findSuitableSpielerIcon(geber, spieler, spielmodus, geberPosition,
            this.spielerNamen, geberIndex, spielerAnzahl, dealerOnlyIconHtml,
            emptyIconHtml, playerOnlyIconHtml, nextDealerIconHtml, spendername);

        logger.debug("Spieler Icon gefunden: {}", result);
        return result;
    }

    /**
     * Suche einen Start-Index eines Arrays.
     *
     * @param position   tp die betrachte Position innerhalb des Arrays
     * @param value the value to start from
     * @return index
     */
    public static int findIndex(String[] position, String value) {
        return PlatzierungUtil.findIndex(position, value);
    }

    /**
     * Returns 1 for "Yes", 0 for "No", and -1 for a closed dialog or any exception while showing
     * it.
     */
    public int userDialog(String message) {
        try {
            int reply = JOptionPane.showConfirmDialog(null, message, "Bestätigung", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, money);

            logger.debug("Benutzerauswahl im Dialog: {}", reply);
            if (reply == JOptionPane.YES_OPTION) {
                return 1; // Ja (für Essenspenders)
            } else if (reply == JOptionPane.NO_OPTION) {
                return 0; // Nein
            } else {
                return -1; // Dialog geschlossen
            }
        } catch (Exception e) {
            logger.error("Fehler beim Anzeigen des Dialogs: {}", e.getMessage());
            return -1;
        }
    }

    public String extractPlayername(String html) {
        String playerName = PlatzierungLogic.extractPlayername(html);
        logger.debug("Extrahierter Spielername aus HTML: {}", playerName);
        return playerName;
    }

    /**
     * Baut die Spielerbilder neu auf
     */
    public void refreshImages() {
        removeAll(); // Alle Komponenten entfernen
        initialisiereBilder(); // Neu initialisieren und dabei die Komponenten hinzufügen
    }

    /**
     * Aktualisiert die Spielernamen und initialisiert die Bilder neu
     */
    public void updatePlayerNames() {
        aktualisiereSpielerNamen();
        initialisiereBilder();
    }

    /**
     * Simuliert ein Update der Bilder ohne tatsächliche Daten zu ändern.
     */
    public void simulateImageUpdate() {
        for (int i = 0; i < picLabel.length; i++) {
            // Only the component names change. Together with the repaint this forces observers of
            // getPlayerImageNames to see new values without touching the images.
            picLabel[i].setName("simulated_" + System.currentTimeMillis());
        }
        // Auch hier forceReRender verwenden
        forceReRender();
    }

    /**
     * Erzwingt ein verzögertes Neuzeichnen der Komponente über den Render-Timer.
     */
    public void forceReRender() {
        // Laufenden Timer neu starten, sonst einmalig starten
        if (renderTimer.isRunning()) {
            // Restarting delays the render again, so a burst of calls within 100 ms collapses into
            // a single repaint.
            renderTimer.restart();
        } else {
            // Non-repeating, so each start triggers exactly one render.
            renderTimer.setRepeats(false);
            renderTimer.start();
        }
    }

    /**
     * Interne Methode für das eigentliche Neuzeichnen.
     * Nur diese Methode wird vom Timer aufgerufen.
     */
    private void internalReRender() {
        // Stellen sicher, dass wir auf dem EDT sind
        if (SwingUtilities.isEventDispatchThread()) {
            // A Swing Timer fires on the event dispatch thread, so normally this branch runs. The
            // else branch covers direct calls from other threads.
            revalidate();
            repaint();
        } else {
            SwingUtilities.invokeLater(() -> {
                revalidate();
                repaint();
            });
        }
    }

    /**
     * Gibt die aktuellen Bild-Komponentennamen zurück
     */
    public String[] getPlayerImageNames() {
        // The constructor always fills every label, so each entry here is a real JLabel.
        String[] names = new String[picLabel.length];
        for (int i = 0; i < picLabel.length; i++) {
            names[i] = picLabel[i].getName();
        }
        return names;
    }

    /**
     * Lädt die Spielerbilder neu mit aktualisierter Bildskalierung
     */
    public void refreshPlayerImages() {
        try {
            if (icon == null || picLabel == null) {
                System.out.println("Platzierung noch nicht vollständig initialisiert");
                return;
            }

            // Hole aktuellen ImageScale-Faktor
            double imageScale = ResolutionManager.getInstance().getImageScale();
            System.out.println("Lade Spielerbilder neu mit ImageScale: " + imageScale);

            // Skaliere alle Spielerbilder neu
            for (int i = 0; i < icon.length && i < picLabel.length; i++) {
                if (icon[i] != null && picLabel[i] != null) {
                    int originalWidth = icon[i].getIconWidth();
                    int originalHeight = icon[i].getIconHeight();
                    // Scales from the unscaled icon each time, so repeated calls do not compound.
                    // For example, 128x128 at 0.75 gives 96x96.
                    int newWidth = (int) (originalWidth * imageScale);
                    int newHeight = (int) (originalHeight * imageScale);

                    // Skaliere das Bild neu
                    java.awt.Image img = icon[i].getImage().getScaledInstance(
                            newWidth, newHeight, java.awt.Image.SCALE_SMOOTH);

                    // Setze skaliertes Icon
                    ImageIcon scaledIcon = new ImageIcon(img);
                    picLabel[i].setIcon(scaledIcon);

                    System.out.println("Spielerbild " + i + " neu skaliert: " +
                        originalWidth + "x" + originalHeight + " -> " +
                        newWidth + "x" + newHeight);
                }
            }

            // Layout neu berechnen und neu zeichnen
            revalidate();
            repaint();

        } catch (Exception e) {
            System.err.println("Fehler beim Neuladen der Spielerbilder: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
