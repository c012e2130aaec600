package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import util.ai.commentgeneration.CommentEntry;

/**
 * Unit tests for the CommentEntry class.
 * Tests verify the proper functioning of the CommentEntry class,
 * which represents a single comment with timestamp.
 */
public class AIGameCommenterCommentEntryTest {

    /**
     * Test that a CommentEntry can be created with a comment and timestamp.
     */
    @Test
    public void testCommentEntryCreation() {
        // Given
        String comment = "Test comment";
        // One Date instance is passed in and compared back, so the getter must return an equal
        // date.
        Date timestamp = new Date();

        // When
        CommentEntry entry = new CommentEntry(comment, timestamp);

        // Then
        assertNotNull("CommentEntry should not be null", entry);
        assertEquals("CommentEntry should store the comment", comment, entry.getComment());
        assertEquals("CommentEntry should store the timestamp", timestamp, entry.getTimestamp());
    }

    /**
     * Test that the toString method formats the comment correctly.
     */
    @Test
    public void testCommentEntryToString() {
        // Given
        String comment = "Test comment";
        // The timestamp is taken once and reused, so the expected text and the toString output
        // can't fall on different seconds.
        Date timestamp = new Date();
        CommentEntry entry = new CommentEntry(comment, timestamp);
        
        // Format the timestamp as in the toString method
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String formattedTimestamp = sdf.format(timestamp);
        
        // When
        String result = entry.toString();
        
        // Then
        assertNotNull("toString should not return null", result);
        assertTrue("toString should include the timestamp", result.contains(formattedTimestamp));
        assertTrue("toString should include the comment", result.contains(comment));
        // Expected shape is "[<timestamp>] <comment>"; each assertion checks one part of it.
        assertTrue("toString should start with [", result.startsWith("["));
        assertTrue("toString should have the correct format", result.contains("] " + comment));
    }

    /**
     * Test that the CommentEntry is serializable.
     */
    @Test
    public void testCommentEntrySerialization() {
        // Given
        String comment = "Test comment";
        // Only checks that Serializable is implemented; no write and read back is done.
        Date timestamp = new Date();
        CommentEntry entry = new CommentEntry(comment, timestamp);
        
        // Verify that the class implements Serializable
        boolean isSerializable = entry instanceof Serializable;
        
        // Then
        assertTrue("CommentEntry should be serializable", isSerializable);
    }
}
