/*
 * Checks the start screen and the main menu. It looks for the title among the canvas's objects,
 * checks the five menu texts and how UP and DOWN wrap, and taps a row. It also checks that Resume
 * heads the menu only once a game has been saved.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import RalreTec.board.HumanPlayer;
import RalreTec.graphics.CanvasObject;
import RalreTec.graphics.DefaultCanvas;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The start screen and the main menu. */
public class StartTest {
  @Test
  public void titleMenuKeysAndTaps() throws Exception {
    mainMenu();
    Vector objects = (Vector) field(DefaultCanvas.class, RalreTec_2.getCanvas(), "objects");
    boolean title = false;
    for (int i = 0; i < objects.size(); i++)
      title |= "RalreTec".equals(field(CanvasObject.class, objects.elementAt(i), "data"));
    assertTrue("title on the start screen", title);
    // the background picture can be flagged for redraw as a text can
    ((CanvasObject) objects.elementAt(0)).repaint(RalreTec_2.getCanvas());
    assertEquals(Arrays.asList("One player", "Two player", "Settings", "Statistics", "Exit"), menu());

    key(UP);
    assertEquals("UP from the first item wraps to the last", 4, field(Menu.class, null, "selected"));
    key(DOWN);
    assertEquals("DOWN from the last item wraps to the first", 0, field(Menu.class, null, "selected"));
    // Two DOWNs from the first item reach Settings, which FIRE opens.
    key(DOWN);
    key(DOWN);
    key(FIRE);
    assertEquals("Rotate: No", menu().elementAt(0));

    // a tap on the sixth row, Exit, goes back to the main menu
    tap(42, 26 + 5*Font.getDefaultFont().getHeight());
    assertEquals("One player", menu().elementAt(0));
  }

  @Test
  public void resumeIsListedOnlyWithASavedGame() throws Exception {
    mainMenu();
    assertEquals("One player", menu().elementAt(0));
    Game saved = new Game(new HumanPlayer(), new HumanPlayer(), (byte) 1);
    saved.dices = Game.roll();
    saved.saveGame();
    // mainMenu rebuilds the items, so the saved game shows without a restart.
    RalreTec_2.mainMenu();
    assertEquals("Resume", menu().elementAt(0));
  }
}
