/*
 * Pins down two static helpers of PlatzierungLogic with JUnit 4: extractPlayername, which pulls a
 * name out of an HTML fragment, and findSuitableSpielerIcon, which returns one of the icon strings
 * passed to it. Every icon test passes the same four distinct markers, so the returned string
 * shows which case was chosen. The icon tests differ only in the player name, geber, nextGeber,
 * game, pattern, index and player count. The tests share no state and can run in any order.
 */
package test.java.util;

import org.junit.Assert;
import org.junit.Test;

import util.PlatzierungLogic;

public class PlatzierungLogicTest {

    // Tests for extractPlayername Method
    @Test
    public void testExtractPlayernameTypical() {
        // The attribute value is in double quotes, and the expected name is the text between the
        // opening and closing div.
        String html = "<div align=\"center\">PlayerOne</div>";
        Assert.assertEquals("PlayerOne", PlatzierungLogic.extractPlayername(html));
    }

    @Test
    public void testExtractPlayernameMultipleOccurrence() {
        // The first centered div is empty and uses double quotes, the second uses single quotes;
        // expecting PlayerTwo means an empty match must not end the search and both quote styles
        // must be accepted.
        String html = "<div align=\"center\"></div><div align='center'>PlayerTwo</div>";
        Assert.assertEquals("PlayerTwo", PlatzierungLogic.extractPlayername(html));
    }

    @Test
    public void testExtractPlayernameNoMatch() {
        // A div aligned to anything other than center yields the empty string, not null.
        String html = "<div align=\"left\">NoMatch</div>";
        Assert.assertEquals("", PlatzierungLogic.extractPlayername(html));
    }

    @Test
    public void testExtractPlayernameCaseInsensitive() {
        // Upper-case ALIGN with single quotes must still match, so attribute matching has to
        // ignore case.
        String html = "<div ALIGN='center'>CaseTest</div>";
        Assert.assertEquals("CaseTest", PlatzierungLogic.extractPlayername(html));
    }

    @Test
    public void testFindSuitableSpielerIconForFourPlayersDealer() {
        // Setup
        String playername = "Alice";
        // The player is the geber under Doppelkopf with four players and nextGeber is someone
        // else, and the expected result is picGeberDealer alone; compare the test where nextGeber
        // is also Alice, which expects both icons.
        String geber = "Alice";
        String kartenspiel = "Doppelkopf";
        int[] geberMuster = { 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave" };
        int currentIndex = 0;
        int numberOfPlayers = 4;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Bob";

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picGeberDealer, result);
    }

    @Test
    public void testFindSuitableSpielerIconForFourPlayersNonDealer() {
        String playername = "Alice";
        // Alice is neither geber nor nextGeber; with the one-element pattern {1} and index 1 the
        // expected result is picGeberAusruher, not picSpielerImSpiel as in the six-player case
        // with a full pattern.
        String geber = "Bob";
        String kartenspiel = "Doppelkopf";
        int[] geberMuster = { 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave" };
        int currentIndex = 1;
        int numberOfPlayers = 4;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Charlie";

        String expResult = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        Assert.assertEquals(picGeberAusruher, expResult);
    }

    // Sechs Spieler Tests
    @Test
    public void testFindSuitableSpielerIconForSixPlayersDealer() {
        // Setup
        String playername = "Alice";
        String geber = "Alice";
        String kartenspiel = "Doppelkopf";
        // The pattern entry at index 0 is 0, yet the player being the geber still must yield
        // picGeberDealer, so for the geber the name match decides over the pattern.
        int[] geberMuster = { 0, 1, 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave", "Eve", "Frank" };
        int currentIndex = 0;
        int numberOfPlayers = 6;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Bob";

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picGeberDealer, result);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersEmptyIcon() {
        // Setup
        String playername = "Alice";
        String geber = "Bob";
        String kartenspiel = "Doppelkopf";
        // Pattern {1,0,1,1,1,1} has a 0 at currentIndex 1, and the player Alice is neither geber
        // nor nextGeber; the expected result is picGeberAusruher.
        int[] geberMuster = { 1, 0, 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave", "Eve", "Frank" };
        int currentIndex = 1;
        int numberOfPlayers = 6;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Charlie";

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picGeberAusruher, result);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersPlayerIcon() {
        // Setup
        String playername = "Alice";
        String geber = "Charlie";
        String kartenspiel = "Doppelkopf";
        // With every pattern entry 1 and Alice neither geber (Charlie) nor nextGeber (Dave), the
        // expected icon is picSpielerImSpiel; this is the baseline for the six-player next-dealer
        // test further down, which changes only nextGeber.
        int[] geberMuster = { 1, 1, 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave", "Eve", "Frank" };
        int currentIndex = 2;
        int numberOfPlayers = 6;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Dave";

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picSpielerImSpiel, result);
    }

    @Test
    public void testFindSuitableSpielerIconDefault() {
        // Setup
        String playername = "Alice";
        String geber = "Alice";
        // Same name match as the four-player dealer test, but Poker, two players and pattern {0};
        // the expected result drops to picGeberAusruher, so being geber alone does not give the
        // dealer icon.
        String kartenspiel = "Poker";
        int[] geberMuster = { 0 };
        String[] players = { "Alice", "Bob" };
        int currentIndex = 0;
        int numberOfPlayers = 2;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        String nextGeber = "Bob";

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picGeberAusruher, result);
    }

    @Test
    public void testFindSuitableSpielerIconForNextDealer() {
        // Setup
        String playername = "Alice";
        String geber = "Bob";
        String kartenspiel = "Doppelkopf";
        int[] geberMuster = { 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave" };
        int currentIndex = 1; // Bob is the current dealer
        int numberOfPlayers = 4;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        // nextGeber equals geber (Bob), not the player Alice, and the expected result is
        // nextGeberIcon; against the four-player non-dealer test, the inputs that change are
        // nextGeber and the full pattern {1,1,1,1}.
        String nextGeber = "Bob"; // Next dealer might also be Bob after some rotation

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(nextGeberIcon, result);
    }

    @Test
    public void testFindSuitableSpielerIconForCurrentAndNextDealer() {
        // Setup
        String playername = "Alice";
        String geber = "Alice";
        String kartenspiel = "Doppelkopf";
        int[] geberMuster = { 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave" };
        int currentIndex = 0; // Alice is the current dealer
        int numberOfPlayers = 4;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        // When player, geber and nextGeber are all Alice, both icons are expected, joined as
        // picGeberDealer, one space, nextGeberIcon, e.g. "DealerIcon NextDealerIcon".
        String nextGeber = "Alice"; // Next dealer is also Alice

        // Execution
        String result = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        // Expectation
        Assert.assertEquals(picGeberDealer + " " + nextGeberIcon, result);
    }

    @Test
    public void testFindSuitableSpielerIconForSixPlayersNextDealer() {
        String playername = "Alice";
        String geber = "Charlie";
        String kartenspiel = "Doppelkopf";
        int[] geberMuster = { 1, 1, 1, 1, 1, 1 };
        String[] players = { "Alice", "Bob", "Charlie", "Dave", "Eve", "Frank" };
        int currentIndex = 2; // Charlie is the current dealer
        int numberOfPlayers = 6;
        String picGeberDealer = "DealerIcon";
        String picGeberAusruher = "EmptyIcon";
        String picSpielerImSpiel = "PlayerIcon";
        String nextGeberIcon = "NextDealerIcon";
        // Identical to the six-player player-icon test except that nextGeber is Charlie instead of
        // Dave, which turns the expected result from picSpielerImSpiel into nextGeberIcon.
        String nextGeber = "Charlie"; // Next dealer also Charlie

        String expResult = PlatzierungLogic.findSuitableSpielerIcon(
                playername, geber, kartenspiel, geberMuster, players, currentIndex,
                numberOfPlayers, picGeberDealer, picGeberAusruher, picSpielerImSpiel, nextGeberIcon, nextGeber);

        Assert.assertEquals(nextGeberIcon, expResult);
    }
}
