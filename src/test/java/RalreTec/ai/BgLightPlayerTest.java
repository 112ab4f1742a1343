package RalreTec.ai;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** The computer player's evaluation and decisions. */
public class BgLightPlayerTest {
  private static final double ONE = 1 << 22;

  /** A board with the given side to move, from point, checkers, point, checkers... */
  private static Board board(int mover, int... pointsAndCheckers) {
    byte[] b = new byte[26];
    for (int i = 0; i < pointsAndCheckers.length; i += 2)
      b[pointsAndCheckers[i]] = (byte) pointsAndCheckers[i + 1];
    Board board = new Board(b);
    board.setMovingPlayer((byte) mover);
    return board;
  }

  /** Black, the human, against the computer as White, with the given board. */
  private static Game game(int length, Board board) {
    Game g = new Game(new HumanPlayer(), new BgLightPlayer(), (byte) length);
    g.board = board;
    return g;
  }

  /** The starting position with the computer, White, to move with 3-1. */
  private static Game opening(int length) {
    Game g = game(length, new Board());
    g.board.setMovingPlayer((byte) -1);
    g.dices = new byte[]{3, 1};
    return g;
  }

  /** Lets the computer, White, roll and move, and waits until Black is asked for its move. */
  private static void computerMoves(BgLightPlayer ai, Game g, boolean mayDouble) {
    DefaultCanvas.setKeyListener(null);
    ai.getMove(mayDouble, g, null, null);
    waitFor("the computer's move", () -> field(DefaultCanvas.class, null, "keyListener") == g.players[0]);
    synchronized (g.players[0]) {
      assertEquals(1, g.board.getMovingPlayer());
    }
  }

  @Test
  public void raceLeadAndFarAheadRankAbove() {
    start();
    BgLightPlayer ai = new BgLightPlayer();
    // evaluate gives the chances of the side to roll next: here Black, after White's move
    double ahead = ai.evaluate(board(-1, 2, 5, 3, 5, 4, 5, 19, -5, 20, -5, 21, -5))[0];
    double behind = ai.evaluate(board(-1, 5, 5, 6, 5, 4, 5, 22, -5, 23, -5, 24, -5))[0];
    assertTrue(ahead + " > " + behind, ahead > behind);
    long[] farAhead = ai.evaluate(board(-1, 1, 1, 0, -3, 2, -12));
    assertTrue("near-certain win", farAhead[0] > 0.99*ONE);
    assertTrue("no gammon loss once a checker is off", farAhead[3] < 0.01*ONE);
  }

  @Test
  public void hitRanksAboveNotHitting() {
    start();
    BgLightPlayer ai = new BgLightPlayer();
    // a White blot on its 5-point, in reach of Black's back checkers with the 4
    Game g = game(1, board(1, 24, 2, 13, 5, 8, 3, 6, 5, 1, -2, 12, -5, 17, -3, 19, -4, 20, -1));
    Move best = ai.getBestMove(g.board.getValidMoves(new byte[]{4, 2}), g, true);
    Board after = new Board(g.board);
    after.makeMove(best, false);
    assertEquals("White on the bar", -1, after.getCheckers(0));
  }

  @Test
  public void takesAnEvenDoubleAndDropsAHopelessOne() {
    start();
    BgLightPlayer ai = new BgLightPlayer();
    Game even = game(5, new Board());
    ai.takeDouble(even.board, even);
    assertEquals("taken", 2, even.cube);
    Game hopeless = game(5, board(1, 1, 2, 2, 3, 0, -3, 23, -12));
    ai.takeDouble(hopeless.board, hopeless);
    assertEquals("dropped: Black scores the cube", 4, hopeless.xAway);
  }

  @Test
  public void equityOfThePostCrawfordGameAfterTheCrawfordGame() {
    long[] pr = {1L << 21, 1L << 19, 0, 1L << 19, 0};
    Equity after = new Equity(), fresh = new Equity();
    after.set((byte) 1, (byte) 3, (byte) 1, false, true);
    after.set((byte) 1, (byte) 3, (byte) 1, false, false);
    fresh.set((byte) 1, (byte) 3, (byte) 1, false, false);
    assertEquals(fresh.mwc(pr, true), after.mwc(pr, true));
  }

  @Test
  public void acceptsAGenerousResignationAndRejectsACheapOne() {
    start();
    BgLightPlayer ai = new BgLightPlayer();
    // Black, to move, is far behind with all its checkers back: White expects a backgammon
    Game g = game(5, board(1, 24, 8, 23, 7, 19, -1, 20, -1));
    ai.takeResign(g.board, g, (byte) 1);
    assertEquals("rejected", 5, g.oAway);
    ai.takeResign(g.board, g, (byte) 3);
    assertEquals(2, g.oAway);
  }

  @Test
  public void doublesWhenStrongButNotAtTheStart() {
    start();
    RalreTec_2.animate = false;
    BgLightPlayer ai = new BgLightPlayer();
    Game opening = opening(5);
    computerMoves(ai, opening, true);
    assertEquals(1, opening.cube);
    // nor redoubles there when it owns the cube at 2, trailing 5-away to 4-away
    Game owned = opening(5);
    owned.cube = 2;
    owned.xAway = 4;
    computerMoves(ai, owned, owned.mayDouble());
    assertEquals(2, owned.cube);

    // White is far ahead in a race where Black has borne off: no gammon to play on for
    Game strong = game(5, board(-1, 24, -2, 23, -2, 6, 4, 5, 4, 4, 3));
    strong.dices = new byte[]{3, 1};
    ai.getMove(true, strong, null, null);
    waitFor("the double put to Black",
        () -> field(Displayable.class, BgCanvas.getInstance(), "listener") == strong.players[0]);
    assertEquals("doubled instead of moving", -1, strong.board.getMovingPlayer());
  }

  @Test
  public void hardAlwaysPlaysTheBestMoveAndEasyNotAlways() throws Exception {
    start();
    RalreTec_2.animate = false;
    BgLightPlayer ai = new BgLightPlayer();
    Game g = opening(1);
    Board best = new Board(g.board);
    best.makeMove(ai.getBestMove(g.board.getValidMoves(g.dices), g, false), true);
    boolean other = false;
    for (int level = 2; level >= 0; level -= 2) {
      RalreTec_2.aiLevel = (byte) level;
      for (int i = 0; i < 30; i++) {
        g.board = new Board();
        g.board.setMovingPlayer((byte) -1);
        g.dices = new byte[]{3, 1};
        computerMoves(ai, g, false);
        boolean same = Arrays.equals(best.getBoard(), g.board.getBoard());
        if (level == 2)
          assertTrue("Hard plays the best move", same);
        else
          other |= !same;
      }
    }
    assertTrue("Easy sometimes plays another move", other);
  }
}
