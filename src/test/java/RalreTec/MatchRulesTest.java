/*
 * Checks the match rules directly on Game objects, without keys. mayDouble is tested against match
 * length, cube ownership and the Crawford game. xAway, oAway, isCrawford and postCrawford are
 * followed as games are won, and Statistics is checked for points and streaks. The win helper ends
 * each game through a real Game.moveMade, with one checker left to bear off.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;

import java.util.Arrays;

import org.junit.Test;

/** The match rules: who may double, the Crawford game, and the statistics of match results. */
public class MatchRulesTest {
  /** The given side (1 Black, -1 White) bears off its last checker; the other has 10 off. */
  private static void win(Game g, int side) {
    // Clearing every point leaves only the winner's last checker and the loser's five on the
    // board.
    byte[] b = g.board.getBoard();
    Arrays.fill(b, (byte) 0);
    b[side == 1 ? 1 : 24] = (byte) side;
    b[side == 1 ? 20 : 5] = (byte) (-5*side);
    g.board.setMovingPlayer((byte) side);
    Move m = new Move();
    m.addMove((byte) (side == 1 ? 1 : 24), (byte) 0);
    Game.moveMade(m);
  }

  @Test
  public void whoMayDouble() {
    start();
    assertFalse("not in a 1-point match", new Game(new HumanPlayer(), new HumanPlayer(), (byte) 1).mayDouble());
    Game g = new Game(new HumanPlayer(), new HumanPlayer(), (byte) 5);
    assertTrue("a centred cube", g.mayDouble());
    g.cube = 2;
    g.xOwns = true;
    assertTrue("the owner", g.mayDouble());
    // With White to move while Black owns the cube, White may not double.
    g.board.setMovingPlayer((byte) -1);
    assertFalse("not when the other side owns the cube", g.mayDouble());
  }

  @Test
  public void crawfordGameAtOneAwayThenPostCrawford() {
    start();
    Game g = new Game(new HumanPlayer(), new HumanPlayer(), (byte) 5);
    g.xAway = 2;
    g.oAway = 3;
    // Black goes from 2-away to 1-away, which makes the next game the Crawford game.
    win(g, 1);
    assertEquals(1, g.xAway);
    assertTrue(g.isCrawford);
    assertFalse("no double in the Crawford game", g.mayDouble());
    win(g, -1);
    assertEquals(2, g.oAway);
    assertFalse(g.isCrawford);
    assertTrue(g.postCrawford);
    assertTrue(g.mayDouble());
    // White's second win after the Crawford game finds isCrawford still false, so the Crawford
    // game comes only once.
    win(g, -1);
    assertEquals(1, g.oAway);
    assertFalse("only one Crawford game", g.isCrawford);
  }

  @Test
  public void streaksOfWinsAndLosses() {
    start();
    Statistics.update(true, false, 2, 0);
    Statistics.update(true, false, 1, 0);
    Statistics.update(false, true, 0, 3);
    assertEquals(0, Statistics.currentWinningStreak);
    assertEquals(2, Statistics.longestWinningStreak);
    assertEquals(1, Statistics.currentLoosingStreak);
    // With neither match flag set, only the points are counted: won 2 + 1 + 1 = 4, lost 3.
    Statistics.update(false, false, 1, 0);
    assertEquals("a point without a match result keeps the streaks", 1, Statistics.currentLoosingStreak);
    assertEquals(4, Statistics.pointsWon);
    assertEquals(3, Statistics.pointsLost);
  }
}
