package test.java.model.sqlite;

import org.junit.Assert;
import org.junit.Test;

public class SessiontableEntityTest {

	/**
	 * JUnit 4 annotations here; the JUnit 5 runner needs the vintage engine to pick this up.
	 */
	@Test
	public void testExample() {
		// Ein einfacher Platzhalter-Test, um zu sehen, ob der Test-Runner funktioniert.
		Assert.assertTrue(true);
	}
}
