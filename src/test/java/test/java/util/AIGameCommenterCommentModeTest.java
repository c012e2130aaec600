/*
 * Pins down the CommentMode enum nested in AIGameCommenter using JUnit 4. The first test checks
 * that it has exactly eight constants and fixes their declaration order. The other two check the
 * display name each constant returns. Because values() lists constants in declaration order,
 * adding, removing or reordering a constant fails the first test even if every name stays the
 * same. The second and third tests assert identical expected strings; one frames them as getter
 * checks and the other as constructor checks.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import util.ai.commentgeneration.AIGameCommenter.CommentMode;

/**
 * Unit tests for the CommentMode enum in AIGameCommenter.
 * Tests verify the proper functioning of the CommentMode enum,
 * which represents different styles for game comments.
 */
public class AIGameCommenterCommentModeTest {

    /**
     * Test that the CommentMode enum contains all expected values.
     */
    @Test
    public void testCommentModeValues() {
        // When
        CommentMode[] values = CommentMode.values();
        
        // Then
        assertEquals("There should be 8 comment modes", 8, values.length);
        // Each index check ties a constant to its ordinal(), which is its position in values();
        // every later index here must be renumbered if a constant is inserted.
        assertEquals("SIMPLE_GAME_REPORT should be at index 0", CommentMode.SIMPLE_GAME_REPORT, values[0]);
        assertEquals("FUNNY should be at index 1", CommentMode.FUNNY, values[1]);
        assertEquals("CRAZY should be at index 2", CommentMode.CRAZY, values[2]);
        assertEquals("SERIOUS should be at index 3", CommentMode.SERIOUS, values[3]);
        assertEquals("SPORTREPORTER should be at index 4", CommentMode.SPORTREPORTER, values[4]);
        assertEquals("DRAMATISCH should be at index 5", CommentMode.DRAMATISCH, values[5]);
        assertEquals("JODA should be at index 6", CommentMode.JODA, values[6]);
        assertEquals("ANNALEENA should be at index 7", CommentMode.ANNALEENA, values[7]);
    }

    /**
     * Test that each enum value has the correct display name.
     */
    @Test
    public void testCommentModeDisplayNames() {
        // Then
        assertEquals("SIMPLE_GAME_REPORT should have correct display name", 
                "Simple Game Report only", CommentMode.SIMPLE_GAME_REPORT.getDisplayName());
        // Display names are not derived from constant names: FUNNY maps to lustig, so each
        // expected string must be kept in step with the enum by hand.
        assertEquals("FUNNY should have correct display name", 
                "lustig", CommentMode.FUNNY.getDisplayName());
        assertEquals("CRAZY should have correct display name", 
                "crazy", CommentMode.CRAZY.getDisplayName());
        assertEquals("SERIOUS should have correct display name", 
                "seri\u00f6s", CommentMode.SERIOUS.getDisplayName());
        assertEquals("SPORTREPORTER should have correct display name", 
                "sportreporter", CommentMode.SPORTREPORTER.getDisplayName());
        assertEquals("DRAMATISCH should have correct display name", 
                "dramatisch", CommentMode.DRAMATISCH.getDisplayName());
        assertEquals("JODA should have correct display name", 
                "Joda", CommentMode.JODA.getDisplayName());
        // The constant is spelled ANNALEENA and its label Annalena, so neither can be computed
        // from the other.
        assertEquals("ANNALEENA should have correct display name", 
                "Annalena", CommentMode.ANNALEENA.getDisplayName());
    }

    /**
     * Test that the constructor properly sets the display name.
     */
    @Test
    public void testCommentModeConstructor() {
        // Then
        assertEquals("SIMPLE_GAME_REPORT constructor should set display name", 
                "Simple Game Report only", CommentMode.SIMPLE_GAME_REPORT.getDisplayName());
        // Enum constructors cannot be called directly, so the constructor is only checked through
        // what getDisplayName returns afterwards.
        assertEquals("FUNNY constructor should set display name", 
                "lustig", CommentMode.FUNNY.getDisplayName());
        assertEquals("CRAZY constructor should set display name", 
                "crazy", CommentMode.CRAZY.getDisplayName());
        assertEquals("SERIOUS constructor should set display name", 
                "seri\u00f6s", CommentMode.SERIOUS.getDisplayName());
        assertEquals("SPORTREPORTER constructor should set display name", 
                "sportreporter", CommentMode.SPORTREPORTER.getDisplayName());
        assertEquals("DRAMATISCH constructor should set display name", 
                "dramatisch", CommentMode.DRAMATISCH.getDisplayName());
        assertEquals("JODA constructor should set display name", 
                "Joda", CommentMode.JODA.getDisplayName());
        assertEquals("ANNALEENA constructor should set display name", 
                "Annalena", CommentMode.ANNALEENA.getDisplayName());
    }
}
