/*
 * Tests Board's rules by building positions from point/count pairs and listing the legal moves for
 * a dice pair as strings of from/to pairs. Those strings are then compared with expected lists or
 * matched with regexes. The tests cover bar entry, doubles, using both dice or else the higher
 * one, bearing off, hitting and the three kinds of win.
 */
package RalreTec.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The rules of moving, hitting, bearing off and winning. */
public class BoardTest {
  /** Player 1 (Black, positive) to move on a board given as point, checkers, point, checkers... */
  private static Board board(int... pointsAndCheckers) {
    // Positive counts are Black and negative are White, and unlisted points stay empty; in these
    // tests Black enters from 25 and bears off to 0, and a hit White checker lands on 0.
    byte[] b = new byte[26];
    for (int i = 0; i < pointsAndCheckers.length; i += 2)
      b[pointsAndCheckers[i]] = (byte) pointsAndCheckers[i + 1];
    return new Board(b);
  }

  private static Vector moves(Board b, int die1, int die2) {
    // Only the first 2*getNbrOfMoves entries of getMoves are from/to pairs, so the copied prefix
    // renders, for example, "[20, 19, 19, 13]".
    Vector found = new Vector(), moves = b.getValidMoves(new byte[]{(byte) die1, (byte) die2});
    for (int i = 0; i < moves.size(); i++) {
      Move m = (Move) moves.elementAt(i);
      found.addElement(Arrays.toString(Arrays.copyOf(m.getMoves(), 2*m.getNbrOfMoves())));
    }
    return found;
  }

  @Test
  public void barCheckerEntersFirstAndBlockedPointsStayClosed() {
    Board b = board(25, 1, 13, 14, 22, -2, 19, -2, 3, -11);
    Vector moves = moves(b, 3, 1);
    assertFalse(moves.isEmpty());
    for (int i = 0; i < moves.size(); i++) {
      String m = (String) moves.elementAt(i);
      // The 1 must enter 25 to 24, either as the first pair or a later one, and no step may touch
      // 22 or 19, which each hold two White checkers.
      assertTrue("enters with the 1: " + m, m.matches("\\[(25, 24|.*, 25, 24).*"));
      assertFalse(m, m.matches(".*, (22|19)[,\\]].*"));
    }
    // White holds 19 to 24 with two checkers each, so neither the 6 nor the 5 can enter and the
    // list is empty.
    assertTrue("no entry against a closed board", moves(board(25, 1, 13, 14, 24, -2, 23, -2, 22, -2, 21, -2,
        20, -2, 19, -2, 3, -3), 6, 5).isEmpty());
  }

  @Test
  public void doublesMoveFourTimes() {
    Vector moves = moves(new Board(), 2, 2);
    // Four from/to pairs make eight elements, so splitting on commas gives eight pieces.
    for (int i = 0; i < moves.size(); i++)
      assertEquals(8, ((String) moves.elementAt(i)).split(",").length);
  }

  @Test
  public void bothDiceAreUsedWhenTheyCanBeAndElseTheHigher() {
    // the 6 from 20 is blocked, so the 1 must go first: 20/19/13
    assertEquals(Arrays.asList("[20, 19, 19, 13]"), moves(board(20, 1, 1, 14, 14, -2, 3, -13), 6, 1));
    // either die alone can be played from 20 but not both: the higher die is taken
    assertEquals(Arrays.asList("[20, 14]"), moves(board(20, 1, 1, 14, 9, -2, 24, -13), 5, 6));
  }

  @Test
  public void bearingOffOnlyWithAllCheckersHome() {
    // Both Black checkers are home, so 6 to 0 with the 6 and 2 to 0 with the 3 is one of the legal
    // moves.
    assertTrue(moves(board(6, 1, 2, 1, 24, -15), 6, 3).contains("[6, 0, 2, 0]"));
    // the higher die bears off from the highest point only
    assertEquals(Arrays.asList("[5, 0, 3, 0]"), moves(board(5, 1, 3, 1, 24, -15), 6, 4));
    // The Black checker on 8 is outside home, so with 2-1 no step may end at 0.
    Vector moves = moves(board(8, 1, 2, 1, 24, -15), 2, 1);
    for (int i = 0; i < moves.size(); i++)
      assertFalse((String) moves.elementAt(i), ((String) moves.elementAt(i)).matches(".*, 0[,\\]].*"));
  }

  @Test
  public void hitCheckerGoesToTheBar() {
    Board b = board(8, 1, 5, -1);
    Move m = new Move();
    m.addMove((byte) 8, (byte) 5);
    // Moving 8 to 5 hits the lone White checker, which goes to 0, and the move then passes to
    // player -1.
    b.makeMove(m, true);
    assertArrayEquals(board(5, 1, 0, -1).getBoard(), b.getBoard());
    assertEquals(-1, b.getMovingPlayer());
  }

  @Test
  public void winnerWithSingleGammonOrBackgammon() {
    // The starting position has no winner, and checkForWinner returns -1.
    assertEquals(-1, new Board().checkForWinner());
    // Black has nothing left on the board while White still has 14 checkers there, so White has
    // borne one off and the result is a single win.
    assertEquals(Board.outputWin, board(20, -14).checkForWinner());
    assertEquals(Board.outputWinGammon, board(20, -15).checkForWinner());
    // With no White checker off and one still in Black's home (point 3) or on the bar (point 0),
    // the win is a backgammon.
    assertEquals(Board.outputWinBackgammon, board(20, -14, 3, -1).checkForWinner());
    assertEquals(Board.outputWinBackgammon, board(20, -14, 0, -1).checkForWinner());
    // These cases mirror the above for Black losing: White has no checkers on the board, and
    // Black's count and positions set the size of the loss.
    assertEquals(Board.outputLoose, board(5, 14).checkForWinner());
    assertEquals(Board.outputLooseGammon, board(5, 15).checkForWinner());
    assertEquals(Board.outputLooseBackgammon, board(5, 14, 22, 1).checkForWinner());
  }
}
