package view.SheetHeader;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Tabellenkopf des Sheets. Die Spielerauswahl per Klick übernimmt der HeaderSelector, der als
 * MouseListener an diesem Header hängt.
 */
public class EditableHeader extends JTableHeader {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no behavior of its own to JTableHeader.
     */
    public EditableHeader(TableColumnModel columnModel) {
        super(columnModel);
    }
}
