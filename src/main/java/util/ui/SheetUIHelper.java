/*
 * Configures the sheet table in three independent steps: widths sized from the parent's current
 * width, header titles copied from the sheet's column names, and one shared centering renderer.
 * configureColumns reads the parent's width at the moment it runs. Before the table sits in a
 * laid-out container, every player column therefore falls back to the 60 px minimum.
 */
package util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import model.Sheet;

/**
 * Spaltenbreiten, Spaltenüberschriften und Zell-Renderer des Spielblatts.
 */
public final class SheetUIHelper {

    /** Höchstbreite je Spalte: Nr, SP1-SP7, Wert, Spiel(er), Böcke, B1-B12, Spieltyp. */
    private static final int[] MAX_WIDTHS = {35, 400, 400, 400, 400, 400, 400, 400, 140, 70, 72,
        17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 175};
    /**
     * Player columns are indices 1 to 7 inclusive: seven columns that share the free width, while
     * every other index keeps its fixed width from MAX_WIDTHS.
     */
    private static final int FIRST_PLAYER_COLUMN = 1;
    private static final int LAST_PLAYER_COLUMN = 7;
    private static final int MIN_PLAYER_WIDTH = 60;

    private SheetUIHelper() {
    }

    /**
     * Setzt die Spaltenbreiten. Die Spielerspalten teilen sich die Breite, die der sichtbare
     * Bereich neben den festen Spalten lässt; läuft bei jeder Größenänderung erneut.
     */
    public static void configureColumns(Sheet sheet) {
        TableColumnModel cm = sheet.getColumnModel();
        // The loop is capped at whichever length is shorter, so a table with fewer columns sizes
        // only those and a table with more leaves the extra columns untouched.
        int count = Math.min(cm.getColumnCount(), MAX_WIDTHS.length);
        int fixed = 0;
        for (int i = 0; i < count; i++) {
            // With all 24 columns the fixed columns sum to 35+140+70+72+12×17+175 = 696 px.
            if (i < FIRST_PLAYER_COLUMN || i > LAST_PLAYER_COLUMN) {
                fixed += MAX_WIDTHS[i];
            }
        }
        Container parent = sheet.getParent();
        int available = parent != null ? parent.getWidth() - fixed : 0;
        // Example: a parent 1396 px wide leaves 700 px, giving 100 px per player column. Any
        // parent narrower than 696+420 = 1116 px, or a missing parent, gives 60 px each.
        int playerWidth = Math.max(MIN_PLAYER_WIDTH, available / (LAST_PLAYER_COLUMN - FIRST_PLAYER_COLUMN + 1));

        for (int i = 0; i < count; i++) {
            TableColumn column = cm.getColumn(i);
            boolean player = i >= FIRST_PLAYER_COLUMN && i <= LAST_PLAYER_COLUMN;
            // Player width is still capped at 400 by MAX_WIDTHS, so on very wide parents these
            // columns stop growing.
            int width = player ? Math.min(playerWidth, MAX_WIDTHS[i]) : MAX_WIDTHS[i];
            // Fixed columns may shrink to 15 px, e.g. the 17 px B columns and the 35 px Nr column;
            // player columns never go below 60 px.
            column.setMinWidth(player ? MIN_PLAYER_WIDTH : Math.min(15, width));
            column.setMaxWidth(MAX_WIDTHS[i]);
            column.setPreferredWidth(width);
        }
    }

    /**
     * Schreibt die Spaltennamen des Sheets in den Tabellenkopf.
     */
    public static void setupHeaders(Sheet sheet) {
        JTableHeader header = sheet.getTableHeader();
        TableColumnModel cm = header.getColumnModel();
        Object[] names = sheet.getColumnNames();
        // Stops at the shorter of names and columns, so a length mismatch neither throws nor
        // changes the titles of the extra columns.
        for (int i = 0; i < names.length && i < cm.getColumnCount(); i++) {
            cm.getColumn(i).setHeaderValue(names[i]);
        }
        header.repaint();
    }

    /**
     * Setzt auf jede Spalte einen zentrierenden Renderer; die Summenzeile 0 wird fett gezeigt.
     */
    public static void initializeCellRenderers(Sheet sheet) {
        // One renderer instance serves every column. This works because Swing asks it for one cell
        // at a time and each call sets the font again.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The font is set on every call because the component is reused. Without the
                // plain-font branch, bold from row 0 would carry over to the rows painted after
                // it.
                c.setFont(row == 0 ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
                return c;
            }
        };
        // Alignment is set once on the shared instance. The super call does not reset it, so every
        // cell stays centered.
        renderer.setHorizontalAlignment(JLabel.CENTER);
        TableColumnModel cm = sheet.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            cm.getColumn(i).setCellRenderer(renderer);
        }
    }
}
