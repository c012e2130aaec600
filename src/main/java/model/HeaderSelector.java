/*
 * Lets the user choose a player for one of columns 1 to 7 by clicking that column's header.
 * mousePressed finds the clicked column, asks the shared HeaderEditorHelper for a choice and
 * writes it as the new header value. The chosen name is then taken out of the helper's list of
 * free players, and the old name goes back into it. When the table is a Sheet, the helper is
 * handed to it and dropdown updates go through the Sheet; otherwise the cell editors of columns 1
 * to 7 are rebuilt as combo boxes.
 */
package model;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import util.HeaderEditorHelper;

public class HeaderSelector extends MouseAdapter {

    private final JTable table;
    private final HeaderEditorHelper editorHelper;

    public HeaderSelector(JTable table, List<model.sqlite.SpielerEntity> spielerListe) {
        this.table = table;
        this.editorHelper = new HeaderEditorHelper(spielerListe);

        if (table instanceof Sheet) {
            ((Sheet) table).setHeaderEditorHelper(editorHelper);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        JTableHeader header = (JTableHeader) e.getSource();
        // Returns -1 for a point past the last column, which the player-column check below
        // rejects.
        int columnIndex = getColumnAtPoint(header, e.getPoint());

        if (!isPlayerColumn(columnIndex)) {
            return;
        }

        TableColumn column = header.getColumnModel().getColumn(columnIndex);
        // The cast assumes the header values of the player columns are strings.
        String oldPlayer = (String) column.getHeaderValue();

        String newPlayer = editorHelper.showPlayerSelectionDialog(header, oldPlayer, columnIndex);

        if (newPlayer != null && !newPlayer.equals(oldPlayer)) {
            column.setHeaderValue(newPlayer);

            if (!newPlayer.trim().isEmpty()) {
                editorHelper.removePlayer(newPlayer);
            }

            // The default label "SP" plus the index, for example "SP3" in column 3, is not a
            // player and is not put back into the list.
            if (oldPlayer != null && !oldPlayer.trim().isEmpty() && !oldPlayer.equals("SP" + columnIndex)) {
                editorHelper.addPlayer(oldPlayer);
            }

            refreshHeaderRenderers();
            header.resizeAndRepaint();
        }
    }

    private int getColumnAtPoint(JTableHeader header, Point point) {
        TableColumnModel colModel = header.getColumnModel();
        int x = 0;
        int height = header.getHeight();
        // A header that has not been laid out yet reports height 0, and every hit test would then
        // miss.
        if (height == 0) height = 20; // Fallback

        for (int i = 0; i < colModel.getColumnCount(); i++) {
            int width = colModel.getColumn(i).getWidth();
            Rectangle headerRectangle = new Rectangle(x, 0, width, height);
            if (headerRectangle.contains(point)) {
                return i;
            }
            // Columns are laid out left to right by their widths, so with widths 40 and 60 the
            // second column covers x from 40 to 99.
            x += width;
        }
        return -1;
    }

    private boolean isPlayerColumn(int columnIndex) {
        return columnIndex >= 1 && columnIndex <= 7;
    }

    public void resetPlayerList() {
        editorHelper.resetPlayerList();
        refreshHeaderRenderers();
    }

    public void refreshHeaderRenderers() {
        if (table == null) return;

        JTableHeader header = table.getTableHeader();
        if (header == null) return;

        header.repaint();

        if (table instanceof Sheet) {
            Sheet sheet = (Sheet) table;
            sheet.aktualisiereHeaderDropdowns(sheet, editorHelper.getPlayerList().toArray(new String[0]));
        } else {
            updatePlayerDropdownLegacy(); // Falls Sheet-spezifische Features nicht verfügbar
        }
    }

    private void updatePlayerDropdownLegacy() {
        JTableHeader header = table.getTableHeader();
        TableColumnModel columnModel = header.getColumnModel();

        // Assumes the column model has at least eight columns.
        for (int i = 1; i <= 7; i++) {
            TableColumn column = columnModel.getColumn(i);
            JComboBox<String> comboBox = new JComboBox<>(editorHelper.getPlayerList().toArray(new String[0]));
            column.setCellEditor(new DefaultCellEditor(comboBox));
        }

        table.repaint();
        header.repaint();
    }
}
