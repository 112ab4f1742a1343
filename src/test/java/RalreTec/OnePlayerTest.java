/*
 * Starts a one player match and checks the computer's reply. The reply must be animated, legal for
 * its dice and applied exactly to the game board. After the computer moves, the human player's
 * previousBoard and previousMove and the canvas's dice are read by reflection. The move is then
 * looked up among the moves that board allows and replayed on a copy.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.CanvasObject;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** A one player match against the computer. */
public class OnePlayerTest {
  /**
   * Only the first 2*count bytes are compared, one from and one to per step, so unused entries
   * don't count.
   */
  private static byte[] moves(Move m) {
    return Arrays.copyOf(m.getMoves(), 2*m.getNbrOfMoves());
  }

  @Test
  public void computerAnswersWithALegalAnimatedMove() throws Exception {
    mainMenu();
    key(FIRE);
    String loading = (String) field(CanvasObject.class, field(RalreTec_2.class, null, "progressText"), "data");
    assertTrue(loading, loading.matches("Loading AI [1-9]\\d* %"));
    ready();
    assertTrue(Game.game.players[1] instanceof BgLightPlayer);
    if (hasCommand("Show move"))
      command("Confirm"); // the computer had the opening roll; go on to our own move

    fireUntil("the end of the move", () -> hasCommand("Confirm"));
    boolean[] flew = new boolean[1];
    // The watcher polls animateX on its own thread, started before Confirm, so a flight that
    // begins and ends while the main thread waits is still seen; -1 means nothing is in flight.
    Thread watch = new Thread(() -> {
      while (!flew[0] && !Thread.interrupted())
        flew[0] = (Integer) field(BgCanvas.class, null, "animateX") != -1;
    });
    watch.start();
    command("Confirm");
    ready();
    watch.interrupt();
    watch.join();
    assertTrue("the computer's checkers fly", flew[0]);
    HumanPlayer human = (HumanPlayer) mover();
    Board before = (Board) field(HumanPlayer.class, human, "previousBoard");
    Move played = (Move) field(HumanPlayer.class, human, "previousMove");
    byte[] dice = (byte[]) field(BgCanvas.class, BgCanvas.getInstance(), "move");

    Vector legal = before.getValidMoves(dice);
    boolean found = false;
    for (int i = 0; i < legal.size(); i++)
      found |= Arrays.equals(moves((Move) legal.elementAt(i)), moves(played));
    assertTrue("the computer's move is legal with its dice", found);
    Board after = new Board(before);
    // Replaying the found move on a copy of the earlier board must give exactly the game's board
    // now.
    after.makeMove(played, true);
    assertArrayEquals(after.getBoard(), Game.game.board.getBoard());
  }
}
