/*
 * Holds a single test asserting constant true, so it always passes.
 */
package test.java.view.centerTabs;

import org.junit.Assert;
import org.junit.Test;

public class KiTerminalTest {
	@Test
	public void testExample() {
		Assert.assertTrue(true);
	}
}
