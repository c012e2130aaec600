/*
 * Tests the Platzierung singleton: in-place array rotation in both directions, pulling a player
 * name out of an HTML label string, the seven player image names, and the static findIndex lookup.
 * Every test works on the one instance from getInstance, so state that one test changes stays in
 * place for the others, such as the simulated image names or the nulled model and controller.
 * JUnit does not fix the order in which the tests run.
 */
package test.java.view;

import org.junit.Assert;
import org.junit.Test;

import view.Platzierung;

public class PlatzierungTest {

    @Test
    public void testSingletonInstance() {
        Platzierung instance1 = Platzierung.getInstance();
        Platzierung instance2 = Platzierung.getInstance();
        
        Assert.assertSame("Singleton instance should be the same", instance1, instance2);
    }

    @Test
    public void testRotateArray() {
        Platzierung platzierung = Platzierung.getInstance();
        int[] original = {1, 2, 3, 4, 5};
        int[] expected = {4, 5, 1, 2, 3};
        
        // rotateArray changes the passed array in place and returns nothing. A positive count
        // shifts right, so with {1,2,3,4,5} and 2, the last two values 4 and 5 wrap to the front.
        platzierung.rotateArray(original, 2);
        
        Assert.assertArrayEquals("Array should be rotated right by 2 positions", expected, original);
    }

    @Test
    public void testRotateArrayNegative() {
        Platzierung platzierung = Platzierung.getInstance();
        int[] original = {1, 2, 3, 4, 5};
        int[] expected = {2, 3, 4, 5, 1};
        
        // A negative count shifts left: with -1 the first value 1 wraps to the end, giving
        // {2,3,4,5,1}.
        platzierung.rotateArray(original, -1);
        
        Assert.assertArrayEquals("Array should be rotated left by 1 position", expected, original);
    }

    @Test
    public void testExtractPlayername() {
        Platzierung platzierung = Platzierung.getInstance();
        String input = "<html><div align='center'>John Doe</div></html>";
        // Only the inner text between the div tags is expected back, with the html and div markup
        // removed.
        String result = platzierung.extractPlayername(input);
        
        Assert.assertEquals("Extracted player name should be 'John Doe'", "John Doe", result);
    }

    /**
     * Null input must throw NullPointerException rather than return a default name.
     */
    @Test(expected = java.lang.NullPointerException.class)
    public void testExtractPlayernameWithNull() {
        Platzierung platzierung = Platzierung.getInstance();
        platzierung.extractPlayername(null);
    }

    @Test
    public void testSimulateImageUpdate() {
        Platzierung platzierung = Platzierung.getInstance();
        
        // After the simulation, each entry of getPlayerImageNames must be non-null and start with
        // "simulated_".
        platzierung.simulateImageUpdate();
        
        String[] imageNames = platzierung.getPlayerImageNames();
        for (String name : imageNames) {
            Assert.assertNotNull("Label name should not be null", name);
            Assert.assertTrue("Label name should start with 'simulated_'", name.startsWith("simulated_"));
        }
    }

    @Test
    public void testGetPlayerImageNamesLength() {
        Platzierung platzierung = Platzierung.getInstance();
        String[] names = platzierung.getPlayerImageNames();
        // The name array has a fixed length of seven, whichever test ran before.
        Assert.assertEquals("There should be 7 player image names", 7, names.length);
    }

    @Test
    public void testRotateArrayWithZeroRotation() {
        Platzierung platzierung = Platzierung.getInstance();
        int[] original = {1, 2, 3, 4};
        int[] expected = {1, 2, 3, 4};
        
        platzierung.rotateArray(original, 0);
        
        Assert.assertArrayEquals("Array should remain the same with zero rotation", expected, original);
    }

    @Test
    public void testRotateArrayWithRotationLargerThanLength() {
        Platzierung platzierung = Platzierung.getInstance();
        int[] original = {1, 2, 3, 4, 5};
        int[] expected = {4, 5, 1, 2, 3}; // 7 % 5 = 2
        
        // The expected result equals a right shift by 2, so a count of 7 on five elements has to
        // be reduced modulo the length and not applied step by step past the end.
        platzierung.rotateArray(original, 7);
        
        Assert.assertArrayEquals("Array should be rotated right by 2 positions when rotation exceeds array length", expected, original);
    }

    @Test
    public void testUpdatePlayerNamesWithoutModel() {
        Platzierung platzierung = Platzierung.getInstance();
        // Nulling the model and controller checks that updatePlayerNames copes with a missing
        // model without throwing and keeps all seven name slots.
        platzierung.setModelAndController(null, null);
        
        try {
            platzierung.updatePlayerNames();
        } catch (Exception e) {
            Assert.fail("updatePlayerNames threw an exception: " + e.getMessage());
        }
        
        Assert.assertEquals("There should be 7 player image names after update", 7, platzierung.getPlayerImageNames().length);
    }
    
    @Test
    public void testFindIndexNonExisting() {
        String[] array = {"a", "b", "c"};
        // findIndex is static and signals a missing element with -1 rather than an exception.
        int result = Platzierung.findIndex(array, "d");
        Assert.assertEquals("findIndex should return -1 when element is not found", -1, result);
    }
    
    @Test
    public void testExtractPlayernameEmptyHtml() {
        Platzierung platzierung = Platzierung.getInstance();
        String input = "";
        // Empty input yields an empty name rather than an error.
        String result = platzierung.extractPlayername(input);
        Assert.assertEquals("Empty HTML should result in an empty player name", "", result);
    }
}
