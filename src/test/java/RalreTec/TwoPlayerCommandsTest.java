package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.graphics.BgCanvas;

import org.junit.Test;

/** Taps and the commands of a two player match: Reset, Show move, End game, Auto bearoff. */
public class TwoPlayerCommandsTest {
  private static final byte[] START = new Board().getBoard().clone();

  /** Taps point p: points 13..24 run along the top, 12..1 along the bottom, the bar in between. */
  private static void tapPoint(int p) {
    int size = BgCanvas.getInstance().getWidth()/14, column = p > 12 ? p - 13 : 12 - p;
    tap((column + (column > 5 ? 1 : 0))*size + size/2, p > 12 ? 5 : BgCanvas.getInstance().getHeight() - 5);
  }

  @Test
  public void resetShowMoveEndGameAndAutoBearoff() throws Exception {
    twoPlayerMatch(1);
    // a checker from the mid-point is moved by the higher die with two taps
    int side = Game.game.board.getMovingPlayer(), from = side == 1 ? 13 : 12;
    tapPoint(from);
    tapPoint(from - side*Math.max(Game.game.dices[0], Game.game.dices[1]));
    assertEquals(4*side, BgCanvas.getBoard().getCheckers(from));
    command("Reset");
    assertArrayEquals("Reset undoes the move", START, BgCanvas.getBoard().getBoard());

    fireUntil("the other player's turn", () -> hasCommand("Show move"));
    Thread replay = new Thread(() -> command("Show move"));
    replay.start();
    waitFor("the replay", () -> BgCanvas.getBoard() != Game.game.board);
    replay.join();
    assertSame(BgCanvas.getBoard(), Game.game.board);

    command("End game");
    assertNull(Game.game);
    assertEquals("the move was saved, so Resume is offered", "Resume", menu().elementAt(0));

    byte[] race = new byte[26];
    race[6] = 3;
    race[5] = 3;
    race[3] = 3;
    race[20] = -4;
    race[22] = -4;
    resume(race, 1, 6, 5, new HumanPlayer(), 5);
    command("Dice");
    command("Auto bearoff");
    assertEquals(2, BgCanvas.getBoard().getCheckers(6));
    assertEquals(2, BgCanvas.getBoard().getCheckers(5));
    command("Confirm");
    assertEquals(-1, Game.game.board.getMovingPlayer());
    assertEquals(4, Game.game.board.getCheckers(5) + Game.game.board.getCheckers(6));
  }
}
