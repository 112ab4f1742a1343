/*
 * Drives a five point two player match through the headless phone and checks how the cube is
 * passed. The second player doubles and the first takes, and the doubler goes on with its roll. A
 * redouble is offered only to the side that owns the cube, and dropping that redouble ends the
 * round. All checks read Game.game and the text shown over the board.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import RalreTec.board.Player;

import org.junit.Test;

/** Doubling in a two player match. */
public class DoublingTest {
  @Test
  public void doubleTakenThenRedoubleDropped() throws Exception {
    twoPlayerMatch(5);
    fireUntil("the second player's roll", () -> hasCommand("Dice"));
    Player doubler = mover();
    boolean doublerIsBlack = Game.game.board.getMovingPlayer() == 1;
    command("Double");
    assertEquals("Double?", boardText());
    command("Accept");
    assertEquals("Double accepted", boardText());
    assertEquals(2, Game.game.cube);
    // xOwns is true when Black owns the cube, so after the take it is true just when the doubler
    // is White.
    assertEquals("the taker owns the cube", !doublerIsBlack, Game.game.xOwns);

    ready();
    assertSame("the doubler goes on with its roll", doubler, mover());
    fireUntil("the taker's roll", () -> mover() != doubler && hasCommand("Dice"));
    assertTrue("the owner may redouble", hasCommand("Double"));
    key(FIRE);
    fireUntil("the doubler's turn", () -> mover() == doubler && hasCommand("Confirm"));
    assertFalse("no double while the other side owns the cube", hasCommand("Double"));
    fireUntil("the taker's roll", () -> mover() != doubler && hasCommand("Dice"));

    command("Double");
    // The original doubler drops the redouble, so the taker wins the 2 points of the cube before
    // the redouble.
    command("Drop");
    assertEquals(doublerIsBlack ? "White wins the round. Score 0:2(5)" : "Black wins the round. Score 2:0(5)",
        boardText());
  }
}
