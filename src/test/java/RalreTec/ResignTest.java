/*
 * Plays resignations in a five point two player match. A normal resignation is rejected, then the
 * cube is doubled and taken. A gammon resignation is rejected, and a backgammon resignation is
 * accepted. The final text checks the value: 3 points times the cube of 2 is 6, which is past the
 * 5 needed.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalreTec.board.Player;

import org.junit.Test;

/** Resigning in a two player match. */
public class ResignTest {
  @Test
  public void resignationsRejectedThenAccepted() throws Exception {
    twoPlayerMatch(5);
    fireUntil("the second player's roll", () -> hasCommand("Dice"));
    Player resigner = mover();
    boolean resignerIsBlack = Game.game.board.getMovingPlayer() == 1;
    command("Resign normal");
    assertEquals("Resign normal?", boardText());
    command("Reject");
    assertEquals("Resign rejected", boardText());
    // A rejected resignation leaves the resigner to roll or double as before.
    assertTrue("play goes on with the roll or a double", hasCommand("Dice") && hasCommand("Double"));

    command("Double");
    command("Accept");
    ready();
    fireUntil("the resigner's next turn", () -> mover() == resigner && hasCommand("Show move"));
    command("Resign gammon");
    assertEquals("Resign gammon?", boardText());
    command("Reject");
    assertTrue(hasCommand("Reset"));
    // The other side took the double and owns the cube, so the resigner has no Double command.
    assertFalse("no double while the other side owns the cube", hasCommand("Double"));

    fireUntil("the other side's roll", () -> mover() != resigner && hasCommand("Dice"));
    // Now the other side resigns a backgammon and the resigner accepts, so the resigner wins the
    // match.
    command("Resign backgammon");
    assertEquals("Resign backgammon?", boardText());
    command("Accept");
    assertEquals("three times the cube of 2 ends the match",
        (resignerIsBlack ? "Black" : "White") + " wins the match with a backgammon. Score "
            + (resignerIsBlack ? "6:0(5)" : "0:6(5)"), boardText());
  }
}
