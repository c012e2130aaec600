package test.java.view.SheetHeader;

import org.junit.Assert;
import org.junit.Test;

/**
 * Dummy test class for EditableHeader.
 */
public class EditableHeaderTest {
    
    /**
     * This is a placeholder assertion that always passes.
     */
    @Test
    public void testExample() {
        // Dummy assertion
        Assert.assertTrue(true);
    }
}
