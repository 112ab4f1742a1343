/*
 * Saves a Crawford game against the computer by hand and resumes it from the main menu, checking
 * that the board and dice come back. It then plays until the computer's turn, restarts and resumes
 * again. Finally it compares the whole game state and the types of both players.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;

import java.util.Arrays;

import org.junit.Test;

/** The game in play is saved after every move and resumed after a restart. */
public class ResumeTest {
  /**
   * Gathers everything that must survive a restart into one string, so a single assertEquals
   * compares it all.
   */
  private static String state(Game g) {
    return Arrays.toString(g.board.getBoard()) + " mover " + g.board.getMovingPlayer() + " dice "
        + Arrays.toString(g.dices) + " away " + g.xAway + "/" + g.oAway + " cube " + g.cube + " "
        + g.xOwns + " crawford " + g.isCrawford + "/" + g.postCrawford;
  }

  @Test
  public void savedAfterEveryMoveAndResumed() throws Exception {
    start();
    RalreTec_2.animate = false;
    Game crawford = new Game(new HumanPlayer(), new BgLightPlayer(), (byte) 5);
    crawford.xAway = 3;
    crawford.oAway = 1;
    crawford.isCrawford = true;
    crawford.dices = new byte[]{4, 2};
    assertTrue(crawford.saveGame());
    restart();
    assertEquals("Resume", menu().elementAt(0));
    key(FIRE);
    ready();
    // The saved game kept the starting position of a new Game, and the resumed board must match
    // it.
    assertArrayEquals(new Board().getBoard(), Game.game.board.getBoard());
    assertArrayEquals(new byte[]{4, 2}, Game.game.dices);

    fireUntil("the computer's move", () -> mover() instanceof BgLightPlayer);
    ready();
    // Taken on the computer's turn, after the latest save, so the resumed state must equal it.
    String live = state(Game.game);
    restart();
    key(FIRE);
    ready();
    assertEquals(live, state(Game.game));
    assertTrue(Game.game.players[0] instanceof HumanPlayer && Game.game.players[1] instanceof BgLightPlayer);
  }
}
