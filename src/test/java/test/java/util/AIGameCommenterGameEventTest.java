/*
 * Pins down the GameEvent enum using JUnit 4. The tests cover its eighteen constants in
 * declaration order, the German display name of each, the enabled flag each constant reports, and
 * that setEnabled flips that flag. The flag can be changed at run time on an enum constant, which
 * is a single instance shared by everything in the JVM that uses it. The toggle test therefore
 * restores LEAD_CHANGE to its prior state before returning. This keeps the default-state test
 * valid in whatever order JUnit runs the methods.
 */
package test.java.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import util.ai.commentgeneration.GameEvent;

/**
 * Unit tests for the GameEvent enum.
 * Tests verify the proper functioning of the GameEvent enum,
 * which represents different triggers for game commentary.
 */
public class AIGameCommenterGameEventTest {

    /**
     * Test that the GameEvent enum contains all expected values.
     */
    @Test
    public void testGameEventValues() {
        // When
        GameEvent[] values = GameEvent.values();

        // Then
        assertEquals("There should be 18 game events", 18, values.length);
        // values() returns constants in declaration order, so inserting, removing or moving any
        // constant breaks these checks, and every later index must be renumbered here.
        assertEquals("LEAD_CHANGE should be at index 0", GameEvent.LEAD_CHANGE, values[0]);
        assertEquals("LOST_GAME should be at index 1", GameEvent.LOST_GAME, values[1]);
        assertEquals("HIGH_SCORE should be at index 2", GameEvent.HIGH_SCORE, values[2]);
        assertEquals("WINNING_STREAK should be at index 3", GameEvent.WINNING_STREAK, values[3]);
        assertEquals("EVERY_GAME should be at index 4", GameEvent.EVERY_GAME, values[4]);
        assertEquals("COMEBACK should be at index 5", GameEvent.COMEBACK, values[5]);
        assertEquals("DRAMATIC_FALL should be at index 6", GameEvent.DRAMATIC_FALL, values[6]);
        assertEquals("PLAYER_RIVALRY should be at index 7", GameEvent.PLAYER_RIVALRY, values[7]);
        assertEquals("PLAYER_NEMESIS should be at index 8", GameEvent.PLAYER_NEMESIS, values[8]);
        assertEquals("CLOSE_GAME should be at index 9", GameEvent.CLOSE_GAME, values[9]);
        assertEquals("SPECIAL_GAME_TYPE should be at index 10", GameEvent.SPECIAL_GAME_TYPE, values[10]);
        assertEquals("EXTREME_POINTS should be at index 11", GameEvent.EXTREME_POINTS, values[11]);
        assertEquals("GAME_CHANGING_ROUND should be at index 12", GameEvent.GAME_CHANGING_ROUND, values[12]);
        assertEquals("POINT_TREND should be at index 13", GameEvent.POINT_TREND, values[13]);
        assertEquals("GAME_RHYTHM should be at index 14", GameEvent.GAME_RHYTHM, values[14]);
        assertEquals("BOCK_IMPACT should be at index 15", GameEvent.BOCK_IMPACT, values[15]);
        assertEquals("LOSING_STREAK should be at index 16", GameEvent.LOSING_STREAK, values[16]);
        // Index 17 is the last position, consistent with the count of 18 asserted above; a new
        // constant appended after it would fail only the count check.
        assertEquals("POINT_DISTRIBUTION should be at index 17", GameEvent.POINT_DISTRIBUTION, values[17]);
    }

    /**
     * Test that each enum value has the correct display name.
     */
    @Test
    public void testGameEventDisplayNames() {
        // Then
        assertEquals("LEAD_CHANGE should have correct display name", "F\u00fchrungswechsel", GameEvent.LEAD_CHANGE.getDisplayName());
        assertEquals("LOST_GAME should have correct display name", "Verlorene Spiele", GameEvent.LOST_GAME.getDisplayName());
        assertEquals("HIGH_SCORE should have correct display name", "Hohe Punktzahlen", GameEvent.HIGH_SCORE.getDisplayName());
        // The 3+ threshold appears only as label text here; this test checks the display string,
        // not any streak counting.
        assertEquals("WINNING_STREAK should have correct display name", "Gewinnstreak (3+ Spiele)", GameEvent.WINNING_STREAK.getDisplayName());
        assertEquals("EVERY_GAME should have correct display name", "Jedes Spiel kommentieren", GameEvent.EVERY_GAME.getDisplayName());
        assertEquals("COMEBACK should have correct display name", "Starke Aufholjagd", GameEvent.COMEBACK.getDisplayName());
        assertEquals("DRAMATIC_FALL should have correct display name", "Dramatischer Absturz", GameEvent.DRAMATIC_FALL.getDisplayName());
        assertEquals("PLAYER_RIVALRY should have correct display name", "Spieler-Rivalit\u00e4t", GameEvent.PLAYER_RIVALRY.getDisplayName());
        assertEquals("PLAYER_NEMESIS should have correct display name", "Spieler-Nemesis", GameEvent.PLAYER_NEMESIS.getDisplayName());
        assertEquals("CLOSE_GAME should have correct display name", "Knappes Spiel", GameEvent.CLOSE_GAME.getDisplayName());
        assertEquals("SPECIAL_GAME_TYPE should have correct display name", "Besondere Spieltypen", GameEvent.SPECIAL_GAME_TYPE.getDisplayName());
        assertEquals("EXTREME_POINTS should have correct display name", "Extreme Punktbewegung", GameEvent.EXTREME_POINTS.getDisplayName());
        assertEquals("GAME_CHANGING_ROUND should have correct display name", "Spielentscheidende Runde", GameEvent.GAME_CHANGING_ROUND.getDisplayName());
        assertEquals("POINT_TREND should have correct display name", "Punktetrend", GameEvent.POINT_TREND.getDisplayName());
        assertEquals("GAME_RHYTHM should have correct display name", "Spielrhythmus", GameEvent.GAME_RHYTHM.getDisplayName());
        assertEquals("BOCK_IMPACT should have correct display name", "Bock-Einfluss", GameEvent.BOCK_IMPACT.getDisplayName());
        assertEquals("LOSING_STREAK should have correct display name", "Pechstr\u00e4hne", GameEvent.LOSING_STREAK.getDisplayName());
        assertEquals("POINT_DISTRIBUTION should have correct display name", "Punkteverteilung", GameEvent.POINT_DISTRIBUTION.getDisplayName());
    }

    /**
     * Test that each enum value is enabled by default.
     */
    @Test
    public void testGameEventDefaultEnabledState() {
        // Then
        assertTrue("LEAD_CHANGE should be enabled by default", GameEvent.LEAD_CHANGE.isEnabled());
        // Each check reads the flag as it stands when the test runs. It reflects the default only
        // while no earlier code in the same JVM has left a constant disabled, which is why the
        // toggle test restores its change.
        assertTrue("LOST_GAME should be enabled by default", GameEvent.LOST_GAME.isEnabled());
        assertTrue("HIGH_SCORE should be enabled by default", GameEvent.HIGH_SCORE.isEnabled());
        assertTrue("WINNING_STREAK should be enabled by default", GameEvent.WINNING_STREAK.isEnabled());
        assertTrue("EVERY_GAME should be enabled by default", GameEvent.EVERY_GAME.isEnabled());
        assertTrue("COMEBACK should be enabled by default", GameEvent.COMEBACK.isEnabled());
        assertTrue("DRAMATIC_FALL should be enabled by default", GameEvent.DRAMATIC_FALL.isEnabled());
        assertTrue("PLAYER_RIVALRY should be enabled by default", GameEvent.PLAYER_RIVALRY.isEnabled());
        assertTrue("PLAYER_NEMESIS should be enabled by default", GameEvent.PLAYER_NEMESIS.isEnabled());
        assertTrue("CLOSE_GAME should be enabled by default", GameEvent.CLOSE_GAME.isEnabled());
        assertTrue("SPECIAL_GAME_TYPE should be enabled by default", GameEvent.SPECIAL_GAME_TYPE.isEnabled());
        assertTrue("EXTREME_POINTS should be enabled by default", GameEvent.EXTREME_POINTS.isEnabled());
        assertTrue("GAME_CHANGING_ROUND should be enabled by default", GameEvent.GAME_CHANGING_ROUND.isEnabled());
        assertTrue("POINT_TREND should be enabled by default", GameEvent.POINT_TREND.isEnabled());
        assertTrue("GAME_RHYTHM should be enabled by default", GameEvent.GAME_RHYTHM.isEnabled());
        assertTrue("BOCK_IMPACT should be enabled by default", GameEvent.BOCK_IMPACT.isEnabled());
        assertTrue("LOSING_STREAK should be enabled by default", GameEvent.LOSING_STREAK.isEnabled());
        assertTrue("POINT_DISTRIBUTION should be enabled by default", GameEvent.POINT_DISTRIBUTION.isEnabled());
    }

    /**
     * Test that setEnabled method works correctly.
     */
    @Test
    public void testGameEventSetEnabled() {
        // Given
        GameEvent event = GameEvent.LEAD_CHANGE;
        // The current state is captured rather than assumed to be true, so the test still proves a
        // real change even if the flag was altered beforehand.
        boolean initialState = event.isEnabled();
        
        // When
        event.setEnabled(!initialState);
        
        // Then
        assertEquals("setEnabled should change the enabled state", !initialState, event.isEnabled());
        
        // Reset to initial state
        event.setEnabled(initialState);
        // Restoring the flag matters because it lives on a shared enum constant; without this step
        // LEAD_CHANGE would stay flipped for every later test in the run, including the
        // default-state check.
        assertEquals("setEnabled should change the enabled state back", initialState, event.isEnabled());
    }
}
