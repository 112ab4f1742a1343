/*
 * Drives a five-point two-player match through the Phone test helpers. It checks that the opening
 * roll decides who moves, then fires events until a round ends. It parses the result line against
 * the away counts, and waits for the next round to start from the opening position with the cube
 * back at 1.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import RalreTec.board.Board;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A two player match. */
public class TwoPlayerTest {
  /**
   * A clone of a fresh board's layout; the next round is recognised when the live board equals it
   * again.
   */
  private static final byte[] START = new Board().getBoard().clone();

  @Test
  public void roundIsPlayedToItsEndScoredAndTheNextStarts() throws Exception {
    twoPlayerMatch(5);
    byte[] opening = Game.game.dices;
    assertNotEquals("the opening roll is repeated until the dice differ", opening[0], opening[1]);
    // The lower first die gives the move to player -1: dice 2 and 5 give -1, dice 5 and 2 give 1.
    assertEquals(opening[0] < opening[1] ? -1 : 1, Game.game.board.getMovingPlayer());

    fireUntil("the end of the round", () -> boardText() != null && boardText().indexOf(" wins the ") >= 0);
    Matcher m = Pattern.compile("(Black|White) wins the round( with a (gammon|backgammon))?\\. Score (\\d):(\\d)\\(5\\)")
        .matcher(boardText());
    assertTrue(boardText(), m.matches());
    // No suffix scores 1, a gammon 2 and a backgammon 3; "Black wins the round with a gammon.
    // Score 2:0(5)" leaves xAway at 3.
    int points = m.group(3) == null ? 1 : m.group(3).equals("gammon") ? 2 : 3;
    boolean black = m.group(1).equals("Black");
    assertEquals(black ? points : 0, 5 - Game.game.xAway);
    assertEquals(black ? 0 : points, 5 - Game.game.oAway);
    assertEquals(m.group(4) + ":" + m.group(5), (5 - Game.game.xAway) + ":" + (5 - Game.game.oAway));

    // No pending Confirm or Dice command and the starting layout mean the next round has begun.
    waitFor("the next round", () -> Game.game.board != null && !hasCommand("Confirm") && !hasCommand("Dice")
        && java.util.Arrays.equals(START, Game.game.board.getBoard()));
    ready();
    assertEquals(1, Game.game.cube);
  }
}
