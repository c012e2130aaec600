package view.centerTabs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.Generated;

import model.Sheet;
import model.sqlite.SpielerEntity;
import model.sqlite.SpielerEntityImpl;

import util.ui.ResolutionManager;

/**
 * Tabelle mit der Sitzungsstatistik: Platzierung, Punkte und verschiedene
 * Kennzahlen je Spieler, ermittelt aus dem Spielblatt.
 */
public final class SessionStats extends JTable {
    static final long serialVersionUID = 435L;

    private static SessionStats INSTANCE;
    private static Object[] columnNames = { "", "Spieler", "<html>Platz<br>Ʃ Punkte</html>",
            "<html>Spiel-<br>effizienz</html>", "<html>Ʃ<br>Siege</html>", "<html>Schnitt in<br>Siegen</html>", "<html>Solo-<br>Erfolg %</html>",
            "<html> +<br>Solos</html>", "<html> -<br>Solos</html>", "<html>Max. Punkte<br>in Siegen</html>",
            "<html>Max. Punkte<br>in Verlusten</html>", "<html> +<br>Serie</html>", "<html> -<br>Serie</html>",
            "<html>Comeback-<br>Faktor</html>", "<html>Ʃ <br>+ Spiele</html>", "<html>Ʃ <br>- Spiele</html>" };
    private static final Integer COLS = columnNames.length;

    public URL[] url = new URL[7];
    public ImageIcon[] icon = new ImageIcon[7];
    public ClassLoader cl = getClass().getClassLoader();

    // Auflösungsabhängige Darstellungsparameter
    private ResolutionManager resolutionManager = ResolutionManager.getInstance();
    private int rowHeight = (int) (40 * resolutionManager.getComponentScale());
    private Font font = new Font("SansSerif", Font.BOLD, (int) (20 * resolutionManager.getComponentScale()));
    private Font playerFont = new Font("SansSerif", Font.BOLD, (int) (20 * resolutionManager.getComponentScale()));
    private Font headerFont = new Font("SansSerif", Font.BOLD, (int) (16 * resolutionManager.getComponentScale()));
    private Dimension headerSize = new Dimension((int) (100 * resolutionManager.getComponentScale()), (int) (50 * resolutionManager.getComponentScale()));

    /**
     * Hashmap in der alle Ergebnisse und die verbundenen Spieler gespeichert
     * werden
     */
    private HashMap<Object, Object> playerValue = new HashMap<Object, Object>();

    private HashMap<Integer, Object> columnValue = new HashMap<Integer, Object>();

    /**
     * Konstruktor legt die Tabelle mit 14 Zeilen an und ruft die init-Methode
     * auf, welche zahlreiche Grundeinstellungen zur Tabelle übernimmt.
     */
    private SessionStats() {
        super(14, COLS);

        init();
    }

    /**
     * Singleton-Pattern für SessionStats
     *
     * @return SessionStats-Instanz
     */
    public static synchronized SessionStats getInstance() {
        if (INSTANCE == null)
            INSTANCE = new SessionStats();
        return INSTANCE;
    }

    /**
     * Diese Methode nimmt einige Einstellungen für die zugrunde liegende JTable
     * vor
     */
    private void init() {
        this.setShowGrid(false);
        this.setIntercellSpacing(new Dimension(0, 0));
        // Verhindere Linienabstand in der Spielertabelle:
        UIManager.getDefaults().put("TableHeader.cellBorder", BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.setAutoscrolls(true);
        this.getColumnModel().setColumnMargin(0);
        this.setFillsViewportHeight(true);
        this.setRowHeight(rowHeight);
        this.setFont(font);
        this.getTableHeader().setFont(headerFont);
        this.getTableHeader().setPreferredSize(new Dimension(100, 50));
        this.setCellSelectionEnabled(true);
        this.getTableHeader().setReorderingAllowed(false);
        spaltenBreite();
        zeilenFormatter();
        setKopfzeilenWert();
        initSheetValues(); // Startwerte in der Tabelle setzen
        this.setFocusable(false);
        this.setRowSelectionAllowed(false);

        // Füge ComponentListener hinzu für automatische Layout-Anpassung
        this.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                onContainerResized();
            }
        });

        // Initiale Statistiken berechnen
        aktualisiereSessionStats();
        
        // Erzwinge initiales Layout-Update
        SwingUtilities.invokeLater(() -> forceUpdateLayout());
    }
    
    /**
     * Container-spezifische Resize-Behandlung
     * Wird aufgerufen wenn sich die Größe der Tabelle ändert
     */
    public void onContainerResized() {
        SwingUtilities.invokeLater(() -> {
            System.out.println("DEBUG: SessionStats.onContainerResized() - Spaltenbreiten werden neu berechnet");
            spaltenBreite();
            // Table Header explizit neu zeichnen
            getTableHeader().revalidate();
            getTableHeader().repaint();
            // Zusätzlich Table selbst aktualisieren
            revalidate();
            repaint();
            // Parent-Container aktualisieren
            if (getParent() instanceof javax.swing.JViewport) {
                javax.swing.JViewport viewport = (javax.swing.JViewport) getParent();
                viewport.revalidate();
                viewport.repaint();
            }
        });
    }
    
    /**
     * Berechnet die Spaltenbreiten neu und zeichnet die Tabelle samt Header und
     * Parent-Container neu
     */
    public void forceUpdateLayout() {
        System.out.println("DEBUG: SessionStats.forceUpdateLayout() - Erzwinge Layout-Update");
        
        // Berechne Spaltenbreiten neu
        spaltenBreite();
        
        SwingUtilities.invokeLater(() -> {
            // Table Header explizit neu zeichnen
            getTableHeader().revalidate();
            getTableHeader().repaint();
            
            // Table selbst aktualisieren
            revalidate();
            repaint();
            
            // Parent-Container aktualisieren
            java.awt.Container parent = getParent();
            if (parent != null) {
                parent.revalidate();
                parent.repaint();
            }
        });
    }

    /**
     * Entry-Point für statistische Auswertung. Es wird über alle Spieler iteriert
     * um somit Berechnungen für jeden Spieler zu starten. Diese dürfen jedoch nur
     * aktuell eingetragene Ergebnisse verwenden.
     */
    public void analyzeAndSetStats() {
        playerValue.clear(); // Alte Daten löschen

        for (int row = 1; row < 14; row += 2) {
            Object nicknameObj = this.getValueAt(row, 1);
            if (nicknameObj != null && !nicknameObj.toString().isEmpty()) {
                HashMap playerColumnData = Sheet.getInstance()
                        .getColumnByNick(nicknameObj);
                // Fallback: Direkter Zugriff auf die Spalte des Spielers
                if (playerColumnData == null || playerColumnData.isEmpty()) {
                    playerColumnData = getPlayerDataDirectly(nicknameObj.toString());
                }
                if (playerColumnData != null) {
                    playerValue.put(nicknameObj, playerColumnData);
                    calculateAndSetPlayerStats(nicknameObj.toString(), row, playerColumnData);
                }
            }
        }
    }

    /**
     * Fallback-Methode um Spalteninhalt direkt für einen gegebenen Spielernamen zu
     * bekommen.
     * @param nick der Spielernick
     * @return Map mit Zeilen-Index -> Punkte-Wert
     */
    private HashMap<Integer, Object> getPlayerDataDirectly(String nick) {
        Sheet sheet = Sheet.getInstance();
        HashMap<Integer, Object> columnData = new HashMap<>();

        // Finde Spaltenindex für den Spielernamen (Spalten 1-7 sind Spieler)
        int playerColumnIndex = -1;
        for (int col = 1; col <= 7; col++) {
            Object headerValue = sheet.getColumnModel().getColumn(col).getHeaderValue();
            if (headerValue != null && headerValue.toString().equalsIgnoreCase(nick)) {
                playerColumnIndex = col;
                break;
            }
        }

        // Wenn der Spieler gefunden wurde, hole alle Einträge seiner Spalte:
        if (playerColumnIndex != -1) {
            // Iteriere durch alle Zeilen
            for (int row = 1; row < sheet.getRowCount(); row++) {
                Object value = sheet.getValueAt(row, playerColumnIndex);
                if (value != null) {
                    columnData.put(row, value);
                }
            }
        }

        return columnData.isEmpty() ? null : columnData;
    }

    /**
     * Diese Methode dient zur Berechnung der verschiedenen Statistiken des
     * angegebenen Spielers (identifiziert durch playerName). Diese werden
     * ausgelesen und dann entsprechend der ID in die Spielerübersicht gespeichert.
     *
     * @param playerName Spielername
     * @param row Zeile der JTable
     * @param values Inhalt der Spalte zum Spielername
     */
    private void calculateAndSetPlayerStats(String playerName, int row, HashMap<Integer, Object> values) {
        // Initialisierung der Statistikvariablen
        int wins = 0;
        int winsSum = 0;
        int gameSum = 0;
        int maxWinPoints = 0;
        int maxLossPoints = 0;
        int winStreak = 0;
        int maxWinStreak = 0;
        int lossStreak = 0;
        int maxLossStreak = 0;
        int winsInStreak = 0;
        int lossesInStreak = 0;
        int soloWins = 0;
        int soloLosses = 0;
        int comebackWins = 0;
        int lossStreaks = 0;
        boolean inLossStreak = false;

        Sheet sheet = Sheet.getInstance();

        // Iteriere über nur die eingetragenen Ergebnisse (bis rowCount)
        for (int i = 1; i < sheet.getRowCount(); i++) {
            Object resultObj = values.get(i);
            if (resultObj != null && resultObj instanceof Integer && (Integer) resultObj != 0) {
                int result = (Integer) resultObj;
                gameSum += result;

                boolean wasSolo = isSoloGame(i);

                if (result > 0) {
                    // Gewonnen
                    wins++;
                    winsSum += result;
                    maxWinPoints = Math.max(maxWinPoints, result);
                    winsInStreak++;
                    winStreak++;
                    lossStreak = 0;
                    maxWinStreak = Math.max(maxWinStreak, winStreak);
                    if (wasSolo)
                        soloWins++;
                    if (inLossStreak) {
                        comebackWins++;
                        inLossStreak = false;
                    }
                } else if (result < 0) {
                    // Verloren
                    maxLossPoints = Math.min(maxLossPoints, result);
                    lossesInStreak++;
                    lossStreak++;
                    winStreak = 0;
                    maxLossStreak = Math.max(maxLossStreak, lossStreak);
                    if (wasSolo)
                        soloLosses++;
                    if (!inLossStreak) {
                        lossStreaks++;
                        inLossStreak = true;
                    }
                }
            }
        }

        // Berechnung der Durchschnittswerte
        double avgWins = wins > 0 ? (winsSum * 1.0) / (wins * 1.0) : 0;
        double avgGames = 0;
        int totalGames = winsInStreak + lossesInStreak;
        if (totalGames > 0) {
            avgGames = (gameSum * 1.0) / (totalGames * 1.0);
        }
        double soloSuccessRate = 0;
        int totalSoloGames = soloWins + soloLosses;
        if (totalSoloGames > 0) {
            // Solo-Erfolg: Solosiege / (Solosiege + Soloniederlagen)
            soloSuccessRate = ((double) soloWins / (double) totalSoloGames) * 100;
        }
        double comebackFactor = 0.0;
        if (lossStreaks > 0) {
            comebackFactor = ((double) comebackWins / (double) lossStreaks);
        }

        // Setzen der Statistikwerte in der JTable
        this.setValueAt(formatDouble(avgGames), row, 3);          // Durchschnittspunkte pro Spiel
        this.setValueAt(wins, row, 4);                             // Anzahl Siege
        this.setValueAt(formatDouble(avgWins), row, 5);           // Durchschnittspunkte in Siegen
        this.setValueAt(formatDouble(soloSuccessRate) + "%", row, 6);       // Solo-Erfolgsquote
        this.setValueAt(soloWins, row, 7);                        // Anzahl gewonnener Solos
        this.setValueAt(soloLosses, row, 8);                      // Anzahl verlorener Solos
        this.setValueAt(maxWinPoints, row, 9);                    // Maximale Gewinnpunkte
        this.setValueAt(maxLossPoints, row, 10);                  // Maximale Verlustpunkte
        this.setValueAt(maxWinStreak, row, 11);                   // Maximale Siegesserie
        this.setValueAt(maxLossStreak, row, 12);                  // Maximale Verlustserie
        this.setValueAt(formatDouble(comebackFactor), row, 13);   // Wieder-aufstehen Faktor
        this.setValueAt(winsInStreak, row, 14);                   // Anzahl gewonnener Spiele
        this.setValueAt(lossesInStreak, row, 15);                 // Anzahl verlorener Spiele
    }

    /**
     * Formatiert einen double-Wert auf 1 Nachkommastelle mit Punkt als Trennzeichen
     * @param value zu formatierender Wert
     * @return formatierter String
     */
    private String formatDouble(double value) {
        return String.format(java.util.Locale.US, "%.1f", value);
    }

    /**
     * Diese Methode ermittelt, ob in der Spielzeile genau ein Spieler einen Wert
     * ungleich 0 hat.
     *
     * @param row Die Spielzeile des Spiels
     * @return true, wenn genau ein Spielerwert ungleich 0 ist; false sonst.
     */
    private boolean isSoloGame(int row) {
        Sheet sheet = Sheet.getInstance();
        int nonZeroCount = 0;
        for (int j = 1; j <= 7; j++) { // Nur Spielerspalten berücksichtigen
            Object value = sheet.getValueAt(row, j);
            if (value != null) {
                try {
                    int val = Integer.parseInt(value.toString());
                    if (val != 0) {
                        nonZeroCount++;
                    }
                } catch (NumberFormatException ignored) {
                    // Ungültige Werte ignorieren
                }
            }
        }
        return nonZeroCount == 1; // Bei nur einem Nicht-Null-Wert war es ein Solospiel
    }

    /**
     * Diese Methode kann verwendet werden um alle Statistiken neu zu berechnen.
     * Diese Methode sollte aufgerufen werden sobald sich das Ergebnis ändert, oder
     * zum wiedereinlesen dessen.
     */
    public void aktualisiereSessionStats() {
        for (int i = 0; i < 14; i++) {
            if (i % 2 == 1) {
                this.setValueAt(0, i, 2);
            }
        }
        setPlayerNamesFromGameSheet(); // Aktualisiere die Spielerdaten aus der Gamesheet-Tabelle
        analyzeAndSetStats(); // Starte die Berechnung der Spielerstatistiken neu
        platzierung(); // Aktualisiere die Platzierung der Spieler anhand der abgelegten Punkte

        // Zusätzlich explizites Neuzeichnen der Spielertabelle erzwingen
        this.repaint();
    }

    /**
     * Diese Methode berechnet die Breite der Spalten in der JTable anhand der
     * verfügbaren Breite und des Skalierungsfaktors. Medaillen-, Spieler- und
     * Platz-Spalte haben feste Breiten, die Statistik-Spalten teilen sich den
     * Rest; verbleibende Breite geht an die letzte Statistik-Spalte.
     */
    public void spaltenBreite() {
        // Hole Auflösungsfaktor und verfügbare Breite
        double scale = resolutionManager.getComponentScale();
        int availableWidth = getAvailableTableWidth();
        
        System.out.println("DEBUG: SessionStats.spaltenBreite() - componentScale = " + scale + ", availableWidth = " + availableWidth + "px");
        
        // Basis-Breiten
        int medalColumnBaseWidth = 110;   // Basis für Medaillen-Spalte
        int playerColumnBaseWidth = 300;  // Basis für Spieler-Spalte
        int placeColumnBaseWidth = 200;   // Basis für Platz-Spalte
        int totalDynamicColumns = 13;     // Anzahl der dynamischen Statistik-Spalten
        
        // Absolute Untergrenzen für bessere Lesbarkeit
        int minMedalWidth = 80;         // Absolute Untergrenze für Medaillen-Spalte
        int minPlayerWidth = 240;       // Absolute Untergrenze für Spieler-Spalte
        int minPlaceWidth = 160;        // Absolute Untergrenze für Platz-Spalte

        // Prüfe, ob überhaupt Medaillen in den Zeilen existieren
        boolean anyMedals = hasAnyMedals();
        int effectiveMedalWidth = anyMedals ? Math.max((int)(medalColumnBaseWidth * scale), minMedalWidth) : 0;
        
        // Feste Breite für Spieler-, Platz- und Medaillen-Spalte
        int fixedColumnsWidth = (int)((playerColumnBaseWidth + placeColumnBaseWidth) * scale) + effectiveMedalWidth;
        
        // Verfügbare Breite für dynamische Statistik-Spalten
        int dynamicAreaWidth = availableWidth - fixedColumnsWidth - (resolutionManager.isCompactResolution() ? 0 : 2);
        
        int dynamicColumnWidth = Math.max(90, dynamicAreaWidth / totalDynamicColumns); // Mindestbreite für dynamische Spalten
        int remainder = Math.max(0, dynamicAreaWidth - (dynamicColumnWidth * totalDynamicColumns));
        
        System.out.println("DEBUG: Optimierte Spaltenverteilung - fixedWidth=" + fixedColumnsWidth + "px, remainingWidth=" + dynamicAreaWidth + "px, dynamicColumnWidth=" + dynamicColumnWidth + "px");

        // Diese Loop geht über alle Spalten der JTable und stellt deren Breite ein
        TableColumn col = null;
        int totalDynamicUsed = 0; // Tracking der dynamischen Spaltenbreiten für finale Anpassungen
        
        for (int i = 0; i < this.getColumnCount(); i++) {
            col = this.getColumnModel().getColumn(i);
            
            if (i == 0) {
                // Medaillen-Spalte (Spalte 0)
                int medalWidth = effectiveMedalWidth;
                col.setMinWidth(medalWidth);
                col.setMaxWidth(medalWidth);
                col.setPreferredWidth(medalWidth);
                col.setWidth(medalWidth);
                System.out.println("DEBUG: Spalte Medaillen " + i + " = " + medalWidth + "px (minAbs=" + minMedalWidth + ")");
            } else if (i == 1) {
                // Spieler-Spalte (Spalte 1) - Proportional skaliert
                int playerWidth = Math.max((int)(playerColumnBaseWidth * scale), minPlayerWidth);
                col.setMaxWidth(playerWidth);
                col.setPreferredWidth(playerWidth);
                col.setWidth(playerWidth);
                System.out.println("DEBUG: Spalte Spieler " + i + " = " + playerWidth + "px (minAbs=" + minPlayerWidth + ")");
            } else if (i == 2) {
                // Platz/Punkte-Spalte (Spalte 2) - Proportional skaliert
                int placeWidth = Math.max((int)(placeColumnBaseWidth * scale), minPlaceWidth);
                col.setMaxWidth(placeWidth);
                col.setPreferredWidth(placeWidth);
                col.setWidth(placeWidth);
                System.out.println("DEBUG: Spalte Platz/Punkte " + i + " = " + placeWidth + "px (minAbs=" + minPlaceWidth + ")");
            } else if (i >= 3 && i <= 15) {
                // Statistik-Spalten (3-15): Dynamisch basierend auf verfügbarer Breite
                int statWidth = dynamicColumnWidth + (i == 15 ? remainder : 0); // Rest auf letzte Statistik-Spalte
                col.setMaxWidth(statWidth);
                col.setPreferredWidth(statWidth);
                col.setWidth(statWidth);
                totalDynamicUsed += statWidth; // Tatsächlich verwendete Breite
                System.out.println("DEBUG: Spalte Statistik " + i + " = " + statWidth + "px (dynamisch)");
            } else if (i > 15) {
                // Weitere Spalten (falls vorhanden) - immer schmal halten
                int tempWidth = (int)(20 * scale);
                col.setMaxWidth(tempWidth);
                col.setPreferredWidth(tempWidth);
                col.setWidth(tempWidth);
                System.out.println("DEBUG: Spalte Extra " + i + " = " + tempWidth + "px");
            }
        }

        
        // Schriftgrößen basierend auf aktueller Spaltenbreite anpassen
        updateHeaderFontSize(dynamicColumnWidth);
        updateCellFontSizes(dynamicColumnWidth);
        
        // Finale Breiten-Verteilung anpassen um Lücken zu vermeiden  
        int actualTotalWidth = fixedColumnsWidth + totalDynamicUsed;
        if (actualTotalWidth < availableWidth && getColumnCount() > 0) {
            // Verteile Rest-Breite auf letzte Spalte
            int restWidth = availableWidth - actualTotalWidth;
            col = this.getColumnModel().getColumn(15); // Letzte Statistik-Spalte
            int lastColNewWidth = col.getWidth() + restWidth;
            col.setMaxWidth(lastColNewWidth);
            col.setPreferredWidth(lastColNewWidth);
            col.setWidth(lastColNewWidth);
            actualTotalWidth += restWidth;
            System.out.println("DEBUG: Restkorrektur angewendet: +" + restWidth + "px auf letzte Stat-Spalte");
        }
        
        // Setze explizit die Viewport-Größe um Abschneidung zu vermeiden
        this.setPreferredScrollableViewportSize(new Dimension(availableWidth, this.getPreferredSize().height));
        
        System.out.println("DEBUG: SessionStats finale Gesamtbreite = " + actualTotalWidth + "px (verfügbar: " + availableWidth + "px)");
    }
    
    /**
     * Prüft, ob mindestens eine Zeile eine Medaille in Spalte 0 besitzt oder enthält.
     * Dies dient dazu, die Breite der Medaillen-Spalte dynamisch zu setzen.
     */
    private boolean hasAnyMedals() {
        for (int row = 0; row < this.getRowCount(); row++) {
            Object value = super.getValueAt(row, 0);
            if (value instanceof ImageIcon) {
                return true;
            }
            if (value != null && value instanceof Icon) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Ermittelt die verfügbare Breite für die Tabelle basierend auf dem Container.
     * @return verfügbare Breite in Pixeln
     */
    private int getAvailableTableWidth() {
        // Versuche Viewport-Breite zu verwenden (ScrollPane)
        java.awt.Container parent = this.getParent();
        if (parent instanceof javax.swing.JViewport) {
            javax.swing.JViewport viewport = (javax.swing.JViewport) parent;
            int viewportWidth = viewport.getWidth();
            if (viewportWidth > 100) { // Sinnvoller Wert gefunden
                System.out.println("DEBUG: Viewport-Breite verwendet: " + viewportWidth + "px");
                return viewportWidth;
            }
        }
        
        // Fallback: Verwende Table-Breite wenn verfügbar
        int tableWidth = this.getWidth();
        if (tableWidth > 100) {
            System.out.println("DEBUG: Table-Breite verwendet: " + tableWidth + "px");
            return tableWidth;
        }
        
        // Letzter Fallback: Profil-basierte Fensterbreite
        int fallbackWidth = resolutionManager.getOptimalWindowSize().width - 24; // Margin für Scrollbar
        System.out.println("DEBUG: Fallback-Breite verwendet: " + fallbackWidth + "px (basierend auf Fensterbreite: " + resolutionManager.getOptimalWindowSize().width + "px)");
        return fallbackWidth;
    }
    
    /**
     * Aktualisiert die Schriftgröße des Headers basierend auf der verfügbaren Spaltenbreite
     * @param columnWidth aktuelle Spaltenbreite
     */
    private void updateHeaderFontSize(int columnWidth) {
        double scale = resolutionManager.getComponentScale();
        
        int profileOffset = getProfileFontOffset();
        int headerFontSize = 14 + profileOffset;
        
        // Schriftgröße anhand der Spaltenbreite wählen
        if (columnWidth > 140) {
            headerFontSize = 16 + profileOffset;
        } else if (columnWidth > 120) {
            headerFontSize = 15 + profileOffset;
        } else if (columnWidth < 100) {
            headerFontSize = Math.max(12, 13 + profileOffset - 1); // Konsistente Untergrenze
        }
        
        headerFontSize = (int)(headerFontSize * scale * 1.5);
        Font newHeaderFont = new Font("SansSerif", Font.BOLD, headerFontSize);
        this.getTableHeader().setFont(newHeaderFont);
        
        // Header-Höhe an die Schriftgröße anpassen
        int newHeaderHeight = (int)(headerFontSize * 3.2);
        Dimension newHeaderSize = new Dimension(100, newHeaderHeight);
        this.getTableHeader().setPreferredSize(newHeaderSize);
        
        System.out.println("DEBUG: Header-Font aktualisiert - Spaltenbreite: " + columnWidth + "px, FontSize: " + headerFontSize + "px, HeaderHeight: " + newHeaderHeight + "px");
    }
    
    /**
     * Aktualisiert die Schriftgröße der Zellen basierend auf der verfügbaren Spaltenbreite
     * @param columnWidth aktuelle Spaltenbreite
     */
    private void updateCellFontSizes(int columnWidth) {
        double scale = resolutionManager.getComponentScale();
        
        // Profil-basierte Basis-Schriftgrößen
        int profileOffset = getProfileFontOffset();
        
        // Passe Schriftgröße basierend auf der Spaltenbreite an
        int baseFontSize = 18 + profileOffset;
        if (columnWidth > 140) {
            baseFontSize = 20 + profileOffset;
        } else if (columnWidth > 120) {
            baseFontSize = 19 + profileOffset;
        } else if (columnWidth < 100) {
            baseFontSize = Math.max(16, 17 + profileOffset - 1);
        }
        
        int cellFontSize = (int)(baseFontSize * scale * 1.5);
        int playerFontSize = (int)((baseFontSize - 1) * scale * 2);
        
        this.font = new Font("SansSerif", Font.BOLD, cellFontSize);
        this.playerFont = new Font("SansSerif", Font.BOLD, playerFontSize);
        
        // Standard-Schrift für die gesamte Tabelle
        this.setFont(this.font);
        
        // Zeilenhöhe an die Schriftgröße anpassen
        int newRowHeight = (int)(cellFontSize * 2.25);
        this.setRowHeight(newRowHeight);
        System.out.println("DEBUG: Zell-Fonts aktualisiert - CellFontSize: " + cellFontSize + "px, PlayerFontSize: " + playerFontSize + "px, RowHeight: " + newRowHeight + "px");
        
        // Renderer neu setzen um neue Schriftgrößen zu verwenden
        refreshCellRenderers();
    }
    
    /**
     * Ermittelt den Schriftgrößen-Offset für das aktuelle Profil
     * @return Font-Offset für kleine/mittlere/große Profile
     */
    private int getProfileFontOffset() {
        ResolutionManager.ResolutionProfile profile = resolutionManager.getCurrentProfile();
        switch (profile) {
            case COMPACT_1600x900:
                return 1;
            case STANDARD_1920x1080:
                return 2;
            case UHD_3840x2160:
                return 3;
            default:
                return 2;
        }
    }
    
    /**
     * Aktualisiert alle Cell-Renderer nach Schriftgrößen-Änderung
     */
    private void refreshCellRenderers() {
        // Trigger Renderer-Neuerstellung durch zeilenFormatter() erneut aufzurufen
        zeilenFormatter();
        
        // Force UI update nach Änderungen
        javax.swing.SwingUtilities.invokeLater(() -> {
            this.getTableHeader().revalidate();
            this.getTableHeader().repaint();
            this.revalidate();
            this.repaint();
        });
    }

    /**
     * Setzt in Spalte 2 der Zeilen 1,3,...,13 den Wert 0 als Startwert für die
     * Punkte, alle übrigen Zellen werden geleert
     */
    public void initSheetValues() {
        int rowCount = this.getRowCount();
        int colCount = this.getColumnCount();

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                if (col == 2 && row % 2 == 1) {
                    try {
                        this.setValueAt(0, row, col);
                    } catch (Exception e) {
                        System.err.println("Error initializing points: " + e.getMessage());
                    }
                } else {
                    this.setValueAt("", row, col);
                }
            }
        }
    }

    /**
     * Liefert den Zellwert; in Spalte 2 wird null als 0 zurückgegeben.
     */
    @Override
    public Object getValueAt(int row, int col) {
        Object result = super.getValueAt(row, col);
        if (col == 2 && result == null)
            return 0;
        return result;
    }

    /**
     * Entfernt alle Medaillen aus Spalte 0.
     */
    public void deleteMedals() {
        int rowCount = this.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            this.setValueAt("", row, 0);
        }
        // Layout-Update anstoßen
        SwingUtilities.invokeLater(() -> forceUpdateLayout());
    }

    /**
     * Die Punkte der Spieler werden miteinander verglichen um dann die Platzierung
     * der Spieler einzutragen. Gleiche Punktzahlen werden entsprechend vermerkt.
     */
    private void platzierung() {
        int rowCount = this.getRowCount();
        Integer sumPunkte1 = null;
        Integer sumPunkte2 = null;
        Integer plaetze1 = new Integer(1);
        Integer plaetze2 = null;
        Integer column = 2; // Spalte mit den Summen der Punktzahlen

        int rowSum = 0;

        deleteMedals();

        for (int row = 0; row < rowCount - 1; row++) {
            if (row % 2 == 0) {
                if (sumPunkte2 == null) {
                    plaetze2 = (row / 2) + 1;
                    this.setValueAt(plaetze2, 0, 2);
                    sumPunkte2 = Integer.parseInt(this.getValueAt(1, column).toString());
                } else {
                    sumPunkte2 = Integer.parseInt(this.getValueAt(row + 1, column).toString());
                    if (sumPunkte2.equals(sumPunkte1)) {
                        plaetze2 = plaetze1;
                    } else {
                        plaetze2 = (row / 2) + 1;
                    }
                    this.setValueAt(plaetze2, row, 2);
                }

                if (plaetze2 <= 3) {
                    this.setMedal(plaetze2, row);
                }
                sumPunkte1 = sumPunkte2;
                plaetze1 = plaetze2;
            }
        }

        for (int row = 0; row < rowCount - 1; row++) {
            rowSum += Integer.parseInt(this.getValueAt(row, 2).toString());
        }
        // Summe 7, z. B. wenn alle sieben Spieler ohne Punkte auf Platz 1 stehen: keine Medaillen
        if (rowSum == 7) {
            deleteMedals();
        }
        // Am Ende des Durchlaufs zusätzliches Layout-Update anstoßen
        SwingUtilities.invokeLater(() -> forceUpdateLayout());
    }

    /**
     * Diese Methode fügt die Platzierungsmedaillen in die Spielerübersicht ein.
     * 
     * @param plaetze Platzierung des jeweiligen Spielers
     * @param row Die zugrunde liegende Zeile der JTable
     */
    private void setMedal(Integer plaetze, Integer row) {
        URL imgUrlA = cl.getResource("resources/pics/" + plaetze + "a.png");
        URL imgUrlB = cl.getResource("resources/pics/" + plaetze + "b.png");

        if (imgUrlA != null && imgUrlB != null) {
            ImageIcon iconA = new ImageIcon(imgUrlA);
            ImageIcon iconB = new ImageIcon(imgUrlB);
            this.setValueAt(iconA, row, 0);
            this.setValueAt(iconB, row + 1, 0);
        } else {
            System.err.println("Medaillenbilder für Rang " + plaetze + " konnten nicht geladen werden.");
        }
    }

    /**
     * Methode setzt den Kopfzeilentext mithilfe der columnNames-Angaben in die
     * Überschriften
     */
    public void setKopfzeilenWert() {
        JTableHeader tableHeader = this.getTableHeader();
        TableColumnModel tcm = tableHeader.getColumnModel();
        for (int i = 0; i < columnNames.length; i++) {
            tcm.getColumn(i).setHeaderValue((String) columnNames[i]);
        }
        tableHeader.setPreferredSize(headerSize);
    }

    /**
     * Diese Methode setzt die Renderer der Spalten der JTable. Die beiden Zeilen
     * eines Spielers werden dabei abwechselnd grau hinterlegt.
     */
    private void zeilenFormatter() {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, final int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                if (value instanceof ImageIcon) {
                    setIcon((ImageIcon) value);
                    setText("");
                    setHorizontalAlignment(SwingConstants.CENTER);
                } else {
                    setIcon(null);
                    setText("");
                }

                // Farblogic
                boolean gray = (row % 4 == 0) || ((row - 1) % 4 == 0);
                if (gray) {
                    setBackground(Color.lightGray);
                } else {
                    setBackground(table.getBackground());
                }
                setOpaque(true); // Wichtig um Hintergrund zu setzen

                return this;
            }

        };

        DefaultTableCellRenderer intRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, final int row, final int column) {
                setBackground(null);
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                setText(String.valueOf(value));

                // Farblogic
                boolean gray = (row % 4 == 0) || ((row - 1) % 4 == 0);
                if (!isSelected) {
                    if (gray) {
                        setBackground(Color.lightGray);
                    } else {
                        setBackground(table.getBackground());
                    }
                    setForeground(Color.black);
                } else {
                    setBackground(new Color(0xADFFB2));
                    setForeground(Color.black);
                }
                setFont(playerFont);
                setOpaque(true);

                Object player = null;
                Integer intValue;
                try {
                    intValue = Integer.parseInt(value.toString());
                } catch (NumberFormatException e) {
                    intValue = 0;
                }

                // Negative Werte rot darstellen
                if (intValue instanceof Integer && (Integer) intValue < 0) {
                    setForeground(Color.red);
                }

                return this;
            }

        };

        intRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        this.getColumnModel().getColumn(0).setCellRenderer(renderer);
        for (int i = 1; i < this.getColumnCount(); i++) {
            this.getColumnModel().getColumn(i).setCellRenderer(intRenderer);
        }
    }

    /**
     * Diese Methode übernimmt die Spieler in der sortierten Reihenfolge aus dem
     * Spielblatt, ermittelt Vor- und Nachname über den Nick und trägt Namen, Nick
     * und Punktestand in die Tabelle ein.
     */
    public void setPlayerNamesFromGameSheet() {
        Map<String, Integer> sortedListPlayer = Sheet.getInstance().getSortedSpielerResults();
        String player = "";
        String nick = "";
        Integer row = 1;
        for (Map.Entry<String, Integer> spieler : sortedListPlayer.entrySet()) {
            Object spielerstats = null;
            player = spieler.getKey();
            String score = spieler.getValue().toString();
            nick = player.replace(score, "");

            String vorname = "";
            String nachname = "";
            String vorUndNach = "";

            try {
                SpielerEntity spielerByNick = new SpielerEntityImpl().getEntryByNick(nick);
                if (spielerByNick != null) {
                    vorname = spielerByNick.getVorname();
                    nachname = spielerByNick.getName();
                    vorUndNach = vorname + " " + nachname;
                } else {
                    vorUndNach = "Guest";
                }
            } catch (Exception e) {
                vorUndNach = "Guest";
            }

            this.setValueAt(vorUndNach, 2 * (row - 1), 1);
            this.setValueAt(nick.toUpperCase(), 2 * (row - 1) + 1, 1);
            // Sonderfall: Werte 999999 bzw. Integer.MAX_VALUE werden als 0 gewertet
            if (score.equals("999999") || score.equals(String.valueOf(Integer.MAX_VALUE))) {
                score = "0";
            }
            
            this.setValueAt(score, 2 * (row - 1) + 1, 2);

            row++;

        }
    }

    @Generated
    public HashMap<Object, Object> getPlayerValue() {
        return this.playerValue;
    }

    @Generated
    public void setPlayerValue(HashMap<Object, Object> playerValue) {
        this.playerValue = playerValue;
    }

    @Generated
    public HashMap<Integer, Object> getColumnValue() {
        return this.columnValue;
    }

    @Generated
    public void setColumnValue(HashMap<Integer, Object> columnValue) {
        this.columnValue = columnValue;
    }
}
