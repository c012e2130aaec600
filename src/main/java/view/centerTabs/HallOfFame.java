/*
 * Shows a read-only table of past game sessions loaded through HallOfFameDbService, with fonts and
 * column widths recomputed whenever the component is resized. The class is a lazily created
 * singleton. Its constructor sizes the model from a row count query. init then styles the table,
 * blanks all cells and writes the running numbers, and only after that fills in database rows with
 * setDbResultsToHoFJTable. Each result entity fills one row; entities at even positions also write
 * date and time values across their own row and the next one, and entities at odd positions write
 * some values into the row above. spaltenBreite splits the available width into fixed columns and
 * seven equal player columns, and derives header font, cell font and row height from the player
 * column width.
 */
package view.centerTabs;

import controller.MenuLogic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.DbGameStats;
import model.sqlite.SessiontableEntity;

import org.slf4j.LoggerFactory;

import util.ui.ResolutionManager;

public final class HallOfFame extends JTable  {
    static final long serialVersionUID = 5092458L;
    /**
     * Column count used for the model and for rows appended during loading; it must match the 12
     * entries of columnNames, because setKopfzeilenWert indexes header columns by that array.
     */
    private static final Integer COLS = 12;
    /**
     * Lazily created singleton that keeps the table for the rest of the run.
     */
    private static HallOfFame INSTANCE;
    /**
     * Built in the static initializer, so the entity manager is obtained as soon as the class is
     * initialized; the constructor already needs it for the row count.
     */
    private static final HallOfFameDbService dbService;
    private ResolutionManager resolutionManager = ResolutionManager.getInstance();
    // 1.5x für Font + Row - Cell-Fonts nutzen ebenfalls diesen Faktor
    private static final double HOF_FONT_BOOST = 1.5;
    /**
     * Initial sizes at scale 1.0 are a row height of 28 × 1.5 = 42 and a font size of 16 × 1.5 =
     * 24; spaltenBreite later replaces row height and both fonts with values derived from the
     * player column width.
     */
    private int rowHeight = (int)(28 * resolutionManager.getComponentScale() * HOF_FONT_BOOST);
    private Font font = new Font("SansSerif", Font.PLAIN, (int)(16 * resolutionManager.getComponentScale() * HOF_FONT_BOOST));
    private Font headerFont = new Font("SansSerif", Font.BOLD, (int)(16 * resolutionManager.getComponentScale() * HOF_FONT_BOOST));

    /**
     * Header labels, one per model column; the HTML line breaks give two-line headers, which is
     * why the header height is set well above one text line.
     */
    private Object[] columnNames = new Object[]{"Nr", "Spieldatum", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>", "<html>Spieler<br>Ergebnis</html>","<html>Essen-<br>spender</html>", "<html>Spielort</html>", "<html>in DB im-<br>portiert</html>"};


    static {
        EntityManager em = DbGameStats.getInstance().getEntityManager();
        dbService = new HallOfFameDbService(em);
    }

    private HallOfFame() {
        // The model starts with the row count from the database query and COLS columns, all cells
        // null until lfdNr blanks them.
        super(getCountOfRowsForTableLength(), COLS);
        init();
    }

    public static HallOfFame getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HallOfFame();
        }
        return INSTANCE;
    }

    /**
     * Runs a fresh query on every call and returns the entities whose column0 holds either marker
     * value, in the order the service sorts them.
     */
    public static List<SessiontableEntity> getHeaderResultsFromDb() {
        return dbService.getHeaderResultsFromDb();
    }

    /**
     * Called inside the constructor's super call, before any instance field is initialized, so it
     * may only use static state such as dbService.
     */
    private static int getCountOfRowsForTableLength() { return dbService.getCountOfRowsForTableLength(); }

    /**
     * On a null or empty result it logs an error and leaves the table unchanged. Otherwise it
     * grows the model to at least one row per entity and writes each entity into the row given by
     * dataRow, which advances only for entities that have a gamesession.
     */
    public void setDbResultsToHoFJTable() {
        List<SessiontableEntity> sessiontableResultList = getHeaderResultsFromDb();
        if (sessiontableResultList == null || sessiontableResultList.isEmpty()) {
            LoggerFactory.getLogger("GAMESTATS").error("No data returned from database.");
            return;
        }

        DefaultTableModel model = (DefaultTableModel)this.getModel();
        int neededRows = sessiontableResultList.size();

        // Rows are only ever appended here, never removed, so rows left from an earlier, longer
        // load stay in the model.
        while(model.getRowCount() < neededRows) {
            model.addRow((Object[])(new Object[COLS]));
        }

        int dataRow = 0;
        // Set whenever a placeholder session name had to be used; it triggers a single warning
        // dialog after the loop.
        boolean dataCorrupt = false;

        for (Iterator it = sessiontableResultList.iterator(); it.hasNext(); ) {
            SessiontableEntity sessiontableEntity = (SessiontableEntity) it.next();
            String gamesessionName = sessiontableEntity.getGamesession();
            // Entities without a gamesession are logged and skipped without advancing dataRow, so
            // the following entities move up one row and swap their even/odd role.
            if (gamesessionName == null) {
                LoggerFactory.getLogger("GAMESTATS").error("Session has null gamesession: " + sessiontableEntity);
            } else {
                if (gamesessionName == null || gamesessionName.isEmpty()) {
                    gamesessionName = "0000000.doko_1900-01-01_00-00-00.csv";
                    dataCorrupt = true;
                }

                String[] splittedDateTime = gamesessionName.split("\\.");
                // A name that does not split on dots into exactly three parts is replaced by the
                // placeholder name and flagged as corrupt; the middle part carries the session
                // date and time.
                if (splittedDateTime.length != 3) {
                    gamesessionName = "0000000.doko_1900-01-01_00-00-00.csv";
                    splittedDateTime = gamesessionName.split("\\.");
                    dataCorrupt = true;
                }

                // Underscores become spaces and the "doko " prefix is dropped, so a middle part of
                // the form doko_DATE_HH-MM-SS becomes "DATE HH-MM-SS".
                String bereinigtSession = splittedDateTime[1].replace("_", " ").replace("doko ", "");

                String spielDatumTemp;
                String spielZeitTemp;
                // Even positions carry the session date. The date goes into column 1 of this row
                // and the time, with dashes turned into colons (12-30-05 becomes 12:30:05), into
                // column 1 of the next row, so row dataRow + 1 must already exist in the model.
                if (dataRow % 2 == 0) {
                    String[] dateTimeSplit = bereinigtSession.split(" ");
                    spielDatumTemp = dateTimeSplit.length > 0 ? dateTimeSplit[0] : "1900-01-01";
                    spielZeitTemp = (dateTimeSplit.length > 1 ? dateTimeSplit[1] : "00-00-00").replace("-", ":");
                    model.setValueAt(spielDatumTemp, dataRow, 1);
                    model.setValueAt(spielZeitTemp, dataRow + 1, 1);
                }

                // Columns 2 to 8 take the entity's first seven value columns on every row, even or
                // odd.
                model.setValueAt(sessiontableEntity.getColumn1(), dataRow, 2);
                model.setValueAt(sessiontableEntity.getColumn2(), dataRow, 3);
                model.setValueAt(sessiontableEntity.getColumn3(), dataRow, 4);
                model.setValueAt(sessiontableEntity.getColumn4(), dataRow, 5);
                model.setValueAt(sessiontableEntity.getColumn5(), dataRow, 6);
                model.setValueAt(sessiontableEntity.getColumn6(), dataRow, 7);
                model.setValueAt(sessiontableEntity.getColumn7(), dataRow, 8);
                // Odd positions finish a pair. Their food value goes into column 9 of the row
                // above after a value of "Wert" (any case, surrounding spaces ignored) is blanked
                // and an "Essen:" prefix is cut off, so "Essen: Pizza" becomes " Pizza" with its
                // leading space.
                if (dataRow % 2 != 0) {
                    String essensTemp = sessiontableEntity.getColumn8();
                    if (essensTemp != null) {
                        if (essensTemp.trim().equalsIgnoreCase("Wert")) {
                            essensTemp = "";
                        }
                        else if (essensTemp.startsWith("Essen:")) {
                            essensTemp = essensTemp.substring(6);
                        }

                    } else {
                        essensTemp = "";

                    }

                    model.setValueAt(essensTemp, dataRow - 1, 9);
                    String spielortTemp = sessiontableEntity.getColumn22();
                    String vStarterTemp = sessiontableEntity.getColumn21();
                    // Nulls and values of three characters or fewer are shown as empty; for
                    // example "abc" is blanked while "abcd" is kept.
                    if(spielortTemp == null || spielortTemp.length() <= 3) {
                        spielortTemp = "";
                    }
                    if(vStarterTemp == null || vStarterTemp.length() <= 3) {
                        vStarterTemp = "";
                    }
                    // The place value goes into the upper row and column21 into this lower row,
                    // both under column 10.
                    model.setValueAt(spielortTemp, dataRow - 1, 10);
                    model.setValueAt(vStarterTemp, dataRow, 10);
                }

                // The even entity's creation timestamp is split the same way: the date goes into
                // column 11 of this row and the time, with colons, into the row below. A null or
                // empty value falls back to a placeholder timestamp without marking the data as
                // corrupt.
                if (dataRow % 2 == 0) {
                    String creationDate = sessiontableEntity.getCreated();
                    if (creationDate == null || creationDate.isEmpty()) {
                        creationDate = "1900-01-01 00-00-00";
                    }

                    String[] dateTimeSplit = creationDate.split(" ");
                    spielDatumTemp = dateTimeSplit.length > 0 ? dateTimeSplit[0] : "1900-01-01";
                    spielZeitTemp = (dateTimeSplit.length > 1 ? dateTimeSplit[1] : "00-00-00").replace("-", ":");
                    model.setValueAt(spielDatumTemp, dataRow, 11);
                    model.setValueAt(spielZeitTemp, dataRow + 1, 11);
                }
                ++dataRow;
            }
        }

        // Only one dialog is shown per load, however many entities were corrupt.
        if (dataCorrupt) {
            MenuLogic.getInstance().sicherheitsAbfrage( "  Die Datenbank enthält korrupte Daten. \r\n Bitte den Entwickler benachrichtigen (siehe Spieldatum = 1900-01-01_00-00-00) ", false," Hinweis ");
        }

    }

    /**
     * No cell can be edited, so the model keeps exactly what the loader and lfdNr wrote.
     */
    @Override
    public boolean isCellEditable(int row, int col) { return false; }

    /**
     * Order matters: lfdNr blanks every cell, so it must run before setDbResultsToHoFJTable or it
     * would erase the loaded data. spaltenBreite runs here while the table has no parent yet, so
     * it uses the optimal window width, and the deferred forceUpdateLayout recomputes widths once
     * the table sits in its container.
     */
    private void init() {

        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // With auto-resize off, the widths set in spaltenBreite are kept as they are instead of
        // being stretched to the viewport.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setAutoscrolls(true);
        setFillsViewportHeight(true);
        setRowHeight(rowHeight);
        setFont(font);
        this.getTableHeader().setFont(headerFont);
        getTableHeader().setPreferredSize(new Dimension(100, 60));
        setCellSelectionEnabled(true);
        getTableHeader().setReorderingAllowed(false);
        spaltenBreite();
        zeilenFormatter();
        setKopfzeilenWert();
        setFocusable(false);
        setRowSelectionAllowed(false);
        lfdNr();
        repaint();
        setDbResultsToHoFJTable();

        // Komponentenlistener für Größenänderung hinzufügen
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Each resize recomputes widths and fonts through onContainerResized.
                onContainerResized();
            }
        });

        // Initial korrekte Layout sicherstellen (async - nach Sichtbarkeit)
        SwingUtilities.invokeLater(this::forceUpdateLayout);
    }

    /**
     * Replaces every cell with an empty string, which also keeps the renderer from printing "null"
     * for these cells, and then numbers the even rows: rows 0, 2 and 4 get 1, 2 and 3. The loop
     * stops before the last row, so with 9 rows, rows 0 to 6 get 1 to 4 and row 8 stays empty.
     */
    private void lfdNr() {
        int rowCount = getRowCount();
        int colCount = getColumnCount();

        for(int x = 0; x < rowCount; ++x) {
            for(int y = 0; y < colCount; ++y) {
                setValueAt("", x, y);
            }
        }

        for(int i = 0; i < rowCount - 1; ++i) {
            if (i % 2 == 0) {
                setValueAt(i / 2 + 1, i, 0);
            }
        }

    }

    /**
     * Worked example at scale 1.0 with 1920 available pixels: the fixed columns take 200 + 110 +
     * 280 + 200 = 790, the remaining 1130 gives 161 per player column, and the 3 leftover pixels
     * go to column 8. With only 1000 pixels, each player column gets the minimum 130, the total
     * overshoots by 700, and the final correction shrinks column 8 to max(10, 130 − 700) = 10.
     */
    public void spaltenBreite() {
        double scaleFactor = resolutionManager.getComponentScale();
        int availableWidth = getAvailableTableWidth();
        int est28SpielerColWidth = 45;
        int est30SpielerColWidth = 155;
        int SpielerColWidth = est28SpielerColWidth + est30SpielerColWidth; // Nr- und Datumsspalte zusammen
        int EssenColWidth = 110;
        int spielortColWidth = 280;
        int vStarterColWidth = 200;
        // Each fixed width is scaled and truncated separately, exactly as the per-column loop
        // computes it, so this sum matches the widths actually set.
        int totalFixedWidth = (int)(SpielerColWidth * scaleFactor) + (int)(EssenColWidth * scaleFactor) + (int)(spielortColWidth * scaleFactor) + (int)(vStarterColWidth * scaleFactor);
        System.out.println("DEBUG: HoF.spaltenBreite() - componentScale=" + String.format("%.2f", scaleFactor) + ", availableWidth=" + availableWidth + ", fixedWidth=" + totalFixedWidth + ", bases(nr=" + est28SpielerColWidth + ", date=" + est30SpielerColWidth + ", essen=" + EssenColWidth + ", spielort=" + spielortColWidth + ", import=" + vStarterColWidth + ")");
        int SpielerColCount = 7;
        int remainingWidth = Math.max(0, availableWidth - totalFixedWidth);
        // Player columns never go below 130 pixels, even when that makes the table wider than the
        // available width.
        int SpielerWidth = Math.max(130, remainingWidth / SpielerColCount);
        int usedBySpielerColumns = SpielerWidth * SpielerColCount;
        int spielerRestPixels = Math.max(0, remainingWidth - usedBySpielerColumns);


        System.out.println("DEBUG: HoF.spaltenBreite() - remaining=" + remainingWidth + ", dynWidthPerPlayer=" + SpielerWidth + ", remainder=" + spielerRestPixels);

        int usedByAllColumns = 0;

        // Setze die Breiten für jede Spalte
        for(int col = 0; col < this.getColumnCount(); ++col) {
            TableColumn column = this.getColumnModel().getColumn(col);
            if (col == 0) {
                // Spalte 0 (Nr): 45px * scaleFactor
                int width = (int)(est28SpielerColWidth * scaleFactor);
                // The maximum is set before the preferred width because TableColumn clamps the
                // preferred width to the current maximum, which after an earlier, narrower layout
                // would keep the column from growing.
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
            else if (col == 1) {
                // Spalte 1 (Spieldatum): 155px * scaleFactor
                int width = (int)(est30SpielerColWidth * scaleFactor);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
            else if (col >= 2 && col <= 8) {
                // Spielspalten 2-8: Optimal breiten, dynamisch verteilte Effektive Breite plus ggf. Rest-Pixel in letzte Spielspalte
                int spielerCol_Width = SpielerWidth + ((col==8) ? spielerRestPixels : 0);
                column.setMaxWidth(spielerCol_Width);
                column.setPreferredWidth(spielerCol_Width);
                column.setWidth(spielerCol_Width);
                usedByAllColumns += spielerCol_Width;
            }
            else if (col == 9) {
                // Spalte 9 (Essen): 110px * scaleFactor
                int width = (int)(EssenColWidth * scaleFactor);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
            }
            else if (col == 10) {
                // Spalte 10 (Spielort): 280px * scaleFactor
                int width = (int)(spielortColWidth * scaleFactor);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
                System.out.println("DEBUG: HoF width - Spielort (col " + col + ") = " + width + "px");
            }
            else if (col == 11) {
                // Spalte 11 (Importiert): 200px * scaleFactor
                int width = (int)(vStarterColWidth * scaleFactor);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
                System.out.println("DEBUG: HoF width - Importiert (col " + col + ") = " + width + "px");
            }
        }

        // Schriftgrößen dynamisch basierend auf Spaltenbreite setzen
        updateHeaderFontSize(SpielerWidth);
        updateCellFontSizes(SpielerWidth);

        System.out.println("DEBUG: HoF fonts - headerSize=" + this.getTableHeader().getFont().getSize() + ", cellSize=" + this.getFont().getSize() + ", rowHeight=" + this.getRowHeight());

        // Korrigiere die Breite, wenn nötig
        int totalUsedWidth = totalFixedWidth + usedByAllColumns;
        int difference = availableWidth - totalUsedWidth;

        // Any gap or overshoot between the available and the used width is absorbed by column 8,
        // which is never set below 10 pixels.
        if (difference != 0) {
            // Passe die letzte Dynamische Spielspalte ggf. an
            TableColumn UebriggebliebeneSpielerColumn = this.getColumnModel().getColumn(8);
            int adjustedWidth = Math.max(10, UebriggebliebeneSpielerColumn.getWidth() + difference);
            UebriggebliebeneSpielerColumn.setMaxWidth(adjustedWidth);
            UebriggebliebeneSpielerColumn.setPreferredWidth(adjustedWidth);
            UebriggebliebeneSpielerColumn.setWidth(adjustedWidth);
        }

        // Setze insgesamt die bevorzugte Viewportgröße
        this.setPreferredScrollableViewportSize(new Dimension(availableWidth, getPreferredSize().height));

        System.out.println("DEBUG: HoF final width - totalUsed=" + (totalFixedWidth + usedByAllColumns) + " (available=" + availableWidth + ")");
    }

    /**
     * Holt die verfügbare Breite aus dem Container
     */
    private int getAvailableTableWidth() {
        // Widths of 100 or less count as not yet laid out. The viewport width is used first, then
        // the table's own width, then the optimal window width from ResolutionManager.
        Container parent = this.getParent();
        if (parent instanceof JViewport) {
            JViewport viewport = (JViewport) parent;
            int width = viewport.getWidth();
            if (width > 100) {
                return width;
            }
        }

        int tableWidth = this.getWidth();
        if (tableWidth > 100) {
            return tableWidth;
        }

        // Fallback auf optimale Fenstergröße
        Dimension optimal = ResolutionManager.getInstance().getOptimalWindowSize();
        return optimal.width;
    }

    /**
     * Liefert den Schriftgrößen-Offset für das aktuelle Auflösungsprofil
     */
    private int getProfileFontOffset() {
        ResolutionManager.ResolutionProfile profile = resolutionManager.getCurrentProfile();
        switch (profile) {
            case COMPACT_1600x900:
                return +1;
            case STANDARD_1920x1080:
                return +2;
            case UHD_3840x2160:
                return +3;
            // Profiles not listed above get the same offset as the standard profile.
            default:
                return +2;
        }
    }

    /**
     * Takes a base size from the passed width, which spaltenBreite sets to the player column
     * width: above 150 gives 16, above 130 gives 15, otherwise 14. It then adds the profile offset
     * and applies scale and HOF_FONT_BOOST, so width 161, offset 2 and scale 1.0 give (16 + 2) ×
     * 1.5 = 27 and a header height of 81.
     */
    private void updateHeaderFontSize(int vStarterColWidth) {
        double scaleFactor = resolutionManager.getComponentScale();
        int profileOffset = getProfileFontOffset();

        int headerFontSize = 14 + profileOffset;
        if (vStarterColWidth > 150) {
            headerFontSize = 16 + profileOffset;
        } else if (vStarterColWidth > 130) {
            headerFontSize = 15 + profileOffset;
        }

        // HOF_FONT_BOOST (1.5x) anwenden
        headerFontSize = (int)(headerFontSize * scaleFactor * HOF_FONT_BOOST);
        headerFont = new Font("SansSerif", Font.BOLD, headerFontSize);
        this.getTableHeader().setFont(headerFont);

        // Header-Höhe anpassen
        int headerHeight = (int)(headerFontSize * 3.0);
        this.getTableHeader().setPreferredSize(new Dimension(100, headerHeight));
    }

    private void updateCellFontSizes(int availableWidth) {
        // The size is taken from headerFont, or from the current font if that is null. A 27 point
        // header therefore gives 27 point cells and rows of (int)(27 × 2.1) = 56 pixels.
        int cellFontSize = headerFont != null ? headerFont.getSize() : this.getFont().getSize();
        font = new Font("SansSerif", Font.PLAIN, cellFontSize);
        this.setFont(font);

        // Adjust row height so Fonts fit
        int newRowHeight = (int)(cellFontSize * 2.1);
        this.setRowHeight(newRowHeight);
    }

    /**
     * Callback für Container-Größenänderung
     */
    public void onContainerResized() {
        // Runs after the current event has been handled. Header, table and parent are then
        // revalidated and repainted so the new column widths and row heights take effect.
        SwingUtilities.invokeLater(() -> {
            spaltenBreite();
            this.getTableHeader().revalidate();
            this.getTableHeader().repaint();
            this.revalidate();
            this.repaint();
            Container parent = this.getParent();
            if (parent != null) {
                parent.revalidate();
                parent.repaint();
            }
        });
    }

    /**
     * Erzwinge sofortige Layout-Aktualisierung
     */
    public void forceUpdateLayout() {
        // Widths are computed at once; only the revalidate and repaint calls are deferred.
        spaltenBreite();
        SwingUtilities.invokeLater(() -> {
            this.getTableHeader().revalidate();
            this.getTableHeader().repaint();
            this.revalidate();
            this.repaint();
        });
    }

    public void setKopfzeilenWert() {
        // Header values are set by index from columnNames, so the array must not be longer than
        // the column count or getColumn throws.
        TableColumnModel header = this.getTableHeader().getColumnModel();

        for(int i = 0; i < this.columnNames.length; ++i) {
            header.getColumn(i).setHeaderValue((String)this.columnNames[i]);
        }

    }

    private void zeilenFormatter() {
        // One renderer instance serves every column, so each call resets background and foreground
        // before applying the rules below.
        DefaultTableCellRenderer leftrenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                this.setText(String.valueOf(value));
                this.setBackground((Color)null);
                this.setForeground(Color.black);
                boolean rowchange = false;
                // Rows 0 and 1 of every group of four are shaded, which gives alternating two-row
                // bands: rows 0–1 gray, 2–3 plain, 4–5 gray.
                if (row % 4 != 0) {
                    if ((row-1) % 4 == 0) {
                        rowchange = true;
                    }
                } else {
                    rowchange = true;
                }

                if (rowchange) {
                    this.setBackground(Color.lightGray);
                }

                if (table.isCellSelected(row, column)) {
                    // A selected cell gets a fixed highlight color that overrides the banding.
                    this.setBackground(new Color(11403186));
                }

                try {
                    try {
                        // Values that parse as a negative integer are drawn in red, for example
                        // "-12"; "12" and non-numeric text stay black.
                        if (value != null && Integer.parseInt(value.toString()) < 0) {
                            this.setForeground(Color.red);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                } catch (NumberFormatException ignored) {
                }

                return this;
            }
        };
        // 0 is SwingConstants.CENTER, so cell text is centered.
        leftrenderer.setHorizontalAlignment(0);

        for(int i = 0; i < this.getColumnCount(); ++i) {
            this.getColumnModel().getColumn(i).setCellRenderer(leftrenderer);
        }

    }
}
