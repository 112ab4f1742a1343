/*
 * Resumes the opening position with a 3-1 for Black against the computer, in a one point match
 * with the tutor on. FIRE plays a move the tutor flags, and Rethink takes it back. Hint then sets
 * up the best move on the canvas board, and Confirm plays it.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.Player;
import RalreTec.graphics.BgCanvas;

import org.junit.Test;

/** The tutor warns of a clearly bad move, and Hint plays the best one. */
public class TutorTest {
  @Test
  public void badMoveWarnedAndHintPlaysTheBest() throws Exception {
    start();
    RalreTec_2.tutor = true;
    resume(new Board().getBoard().clone(), 1, 3, 1, new BgLightPlayer(), 1);
    Player human = mover();
    // FIRE picks the back checkers: 24/23 24/21 instead of making the 5-point
    fireUntil("the tutor's judgement", () -> "Tutor warning".equals(boardText()) || mover() != human);
    assertEquals("Tutor warning", boardText());
    assertTrue(hasCommand("Continue") && hasCommand("Rethink"));

    command("Rethink");
    assertNull(boardText());
    command("Hint");
    Board hint = BgCanvas.getBoard();
    // The starting board has 5 on the 6-point and 3 on the 8-point, so taking one from each leaves
    // 4 and 2.
    assertEquals("8/5 6/5 makes the 5-point", 2, hint.getCheckers(5));
    assertEquals(4, hint.getCheckers(6));
    assertEquals(2, hint.getCheckers(8));
    command("Confirm");
    assertNotEquals("the move is played", human, mover());
    // The hinted move gets no warning.
    assertFalse("Tutor warning".equals(boardText()));
  }
}
