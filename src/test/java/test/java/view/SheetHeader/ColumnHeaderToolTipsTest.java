/*
 * Checks that ColumnHeaderToolTips is a singleton and that a mouse move over a header leaves no
 * tooltip when the column's tooltip was reset to null.
 */
package test.java.view.SheetHeader;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

import org.junit.Assert;
import org.junit.Test;

import view.SheetHeader.ColumnHeaderToolTips;

public class ColumnHeaderToolTipsTest {

    @Test
    public void testSingletonInstance() {
        ColumnHeaderToolTips instance1 = ColumnHeaderToolTips.getInstance();
        ColumnHeaderToolTips instance2 = ColumnHeaderToolTips.getInstance();
        Assert.assertSame(instance1, instance2);
    }

    @Test
    public void testSetToolTip() {
        ColumnHeaderToolTips tooltips = ColumnHeaderToolTips.getInstance();
        tooltips.setToolTip("Column1", "Tooltip1");
        tooltips.setToolTip("Column2", "Tooltip2");

        // Überprüfen Sie, ob ein Tooltip für eine nicht gesetzte Spalte null zurückgibt
        tooltips.setToolTip("Column1", null);
        JTableHeader header = new JTableHeader();
        // The event sits at (0,0) on a freshly built JTableHeader whose default column model is
        // empty, so mouseMoved is expected to leave the header tooltip null.
        MouseEvent event = new MouseEvent(header, 0, 0, 0, 0, 0, 0, false);
        tooltips.mouseMoved(event);
        Assert.assertNull(header.getToolTipText());
    }
}
