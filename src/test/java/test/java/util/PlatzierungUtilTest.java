/*
 * Checks PlatzierungUtil.findIndex, which gives the position of a string in an array or -1, and
 * rotateArray, which reorders an int array; each test builds its own array, so no state is shared.
 */
package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.PlatzierungUtil;

public class PlatzierungUtilTest {

	@Test
	public void testFindIndex_ValueAtBeginning() {
	    String[] values = {"a", "b", "c"};
	    String key = "a";
	    // expected and result are both long, so the assertEquals(long, long) overload compares
	    // them numerically.
	    long expected = 0;
	    long result = PlatzierungUtil.findIndex(values, key);
	    Assert.assertEquals(expected, result);
	}

	@Test
	public void testFindIndex_ValueInMiddle() {
	    String[] values = {"x", "y", "z"};
	    String key = "y";
	    long expected = 1;
	    long result = PlatzierungUtil.findIndex(values, key);
	    Assert.assertEquals(expected, result);
	}

	@Test
	public void testFindIndex_ValueAtEnd() {
	    String[] values = {"foo", "bar", "baz"};
	    String key = "baz";
	    long expected = 2;
	    long result = PlatzierungUtil.findIndex(values, key);
	    Assert.assertEquals(expected, result);
	}

	@Test
	public void testFindIndex_ValueNotFound() {
	    String[] values = {"alpha", "beta"};
	    String key = "gamma";
	    long expected = -1;
	    long result = PlatzierungUtil.findIndex(values, key);
	    Assert.assertEquals(expected, result);
	}

	@Test
	public void testFindIndex_EmptyArray() {
	    String[] values = {};
	    String key = "anything";
	    // An empty array gives -1 as well, the same as a missing key, rather than an exception.
	    long expected = -1;
	    long result = PlatzierungUtil.findIndex(values, key);
	    Assert.assertEquals(expected, result);
	}

	@Test
    public void testRotateArray_PositiveRotation() {
        int[] array = {1, 2, 3, 4, 5};
        int positions = 2;
        // Positive positions shift right: 1 at index 0 moves to index (0+2) mod 5 = 2, and the
        // last two values 4 and 5 wrap to the front.
        int[] expected = {4, 5, 1, 2, 3};
        // Any return value is ignored and the test inspects the same array afterwards, so the
        // rotation must happen in place.
        PlatzierungUtil.rotateArray(array, positions);
        Assert.assertArrayEquals(expected, array);
    }

    @Test
    public void testRotateArray_NegativeRotation() {
        int[] array = {1, 2, 3, 4, 5};
        int positions = -2;
        // A negative count shifts left: -2 moves 3 from index 2 to index 0 and wraps 1 and 2 to
        // the end.
        int[] expected = {3, 4, 5, 1, 2};
        PlatzierungUtil.rotateArray(array, positions);
        Assert.assertArrayEquals(expected, array);
    }

    @Test
    public void testRotateArray_ZeroRotation() {
        int[] array = {10, 20, 30};
        int positions = 0;
        int[] expected = {10, 20, 30};
        PlatzierungUtil.rotateArray(array, positions);
        Assert.assertArrayEquals(expected, array);
    }

    @Test
    public void testRotateArray_RotationEqualsArrayLength() {
        int[] array = {7, 8, 9};
        int positions = 3;
        // Rotating by the full length 3 is a whole turn and must leave the order unchanged.
        int[] expected = {7, 8, 9};
        PlatzierungUtil.rotateArray(array, positions);
        Assert.assertArrayEquals(expected, array);
    }

    /**
     * A null array must raise IllegalArgumentException, not NullPointerException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void testRotateArray_NullArray() {
        int[] array = null;
        int positions = 1;
        PlatzierungUtil.rotateArray(array, positions);
    }
}
