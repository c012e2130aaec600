package view.SheetHeader;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Zeigt den Tooltip der Spalte unter der Maus im Tabellenkopf. Die Tooltips werden über den
 * Header-Text der Spalte gefunden.
 */
public class ColumnHeaderToolTips extends MouseMotionAdapter {

    /**
     * One shared instance keyed by header text, so equal titles in different tables show the same
     * tip.
     */
    private static final ColumnHeaderToolTips INSTANCE = new ColumnHeaderToolTips();

    private final Map<String, String> tips = new HashMap<>();

    private ColumnHeaderToolTips() {
    }

    public static ColumnHeaderToolTips getInstance() {
        return INSTANCE;
    }

    /**
     * Setzt den Tooltip für einen Spaltentitel; {@code null} entfernt ihn.
     */
    public void setToolTip(String header, String tip) {
        if (tip == null) {
            tips.remove(header);
        } else {
            tips.put(header, tip);
        }
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        // Only attach this listener to a JTableHeader; any other event source fails this cast.
        JTableHeader header = (JTableHeader) evt.getSource();
        TableColumnModel columnModel = header.getColumnModel();
        // Returns -1 outside all columns, which leaves tip null and clears the tooltip.
        int index = columnModel.getColumnIndexAtX(evt.getX());
        String tip = null;
        if (index >= 0) {
            Object value = columnModel.getColumn(index).getHeaderValue();
            // A null header value is looked up under the string "null".
            tip = tips.get(String.valueOf(value));
        }
        header.setToolTipText(tip);
    }
}
