package RalreTec;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import RalreTec.board.HumanPlayer;
import RalreTec.board.Player;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the MIDlet in MicroEmulator's headless phone once per JVM (each test class
 * gets a JVM of its own) and presses its keys, taps its screen and fires its commands.
 */
public final class Phone {
  public static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
      LEFT = Canvas.KEY_NUM4;
  private static DisplayAccess display;

  private Phone() {}

  public static synchronized void start() {
    if (display == null) {
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "RalreTec.RalreTec_2"});
      display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      waitFor("the start screen", () -> display.getCurrent() == RalreTec_2.getCanvas());
    }
  }

  /** Drops any game and saved game and shows the main menu, as a fresh start would. */
  public static void mainMenu() throws Exception {
    start();
    sync();
    try {
      RecordStore.deleteRecordStore("BgResume");
    } catch (Exception none) {}
    restart();
  }

  /** Sets the match points through the Settings menu, from the main menu, and goes back. */
  public static void matchPoints(int points) {
    key(DOWN);
    key(DOWN);
    key(FIRE);
    key(DOWN);
    while (!menu().elementAt(1).equals("Match pts: " + points))
      key(FIRE);
    key(UP);
    key(UP);
    key(FIRE);
  }

  /** From a fresh main menu, starts a two player match and waits for the first move. */
  public static void twoPlayerMatch(int points) throws Exception {
    mainMenu();
    matchPoints(points);
    key(DOWN);
    key(FIRE);
    ready();
  }

  /**
   * Saves a game at the given position with player 1 (Black, a HumanPlayer) against second, and
   * resumes it from the main menu, as after a restart.
   */
  public static void resume(byte[] board, int mover, int die1, int die2, Player second, int length) {
    start();
    Game g = new Game(new HumanPlayer(), second, (byte) length);
    System.arraycopy(board, 0, g.board.getBoard(), 0, 26);
    g.board.setMovingPlayer((byte) mover);
    g.dices = new byte[]{(byte) die1, (byte) die2};
    assertTrue(g.saveGame());
    restart();
    key(FIRE);
    ready();
  }

  /** Forgets the game in play and shows the main menu anew, as a restart of the MIDlet does. */
  public static void restart() {
    Game.game = null;
    RalreTec_2.getInstance().reinit();
    RalreTec_2.display.setCurrent(RalreTec_2.getCanvas());
    waitFor("the main menu", () -> display.getCurrent() == RalreTec_2.getCanvas());
  }

  /** Waits until every key, tap and paint queued so far has been handled. */
  public static void sync() {
    CountDownLatch done = new CountDownLatch(1);
    RalreTec_2.display.callSerially(done::countDown);
    try {
      assertTrue("the phone's event queue stalled", done.await(20, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Waits until the player to move has been asked for its move and has set it up. */
  public static void ready() {
    waitFor("the player's turn", () -> Game.game != null && Game.game.players != null
        && mover() == field(DefaultCanvas.class, null, "keyListener")
        && (hasCommand("Reset") || hasCommand("Confirm") || hasCommand("Dice")));
    synchronized (mover()) {
      sync();
    }
  }

  public static Player mover() {
    return Game.game.players[Game.game.board.getMovingPlayer() == 1 ? 0 : 1];
  }

  public static void key(int keyCode) {
    press(keyCode);
    sync();
  }

  /** Presses FIRE, the key that rolls, picks and confirms, until the condition holds. */
  public static void fireUntil(String what, BooleanSupplier condition) {
    for (int presses = 0; !condition.getAsBoolean(); presses++) {
      assertTrue("FIRE never led to " + what, presses < 5000);
      key(FIRE);
    }
  }

  /** Presses a key without waiting for it to be handled. */
  public static void press(int keyCode) {
    display.keyPressed(keyCode);
  }

  public static void tap(int x, int y) {
    display.pointerPressed(x, y);
    sync();
  }

  private static Command find(String label) {
    Vector commands = display.getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command c = ((CommandUI) commands.elementAt(i)).getCommand();
      if (c.getLabel().equals(label))
        return c;
    }
    return null;
  }

  public static boolean hasCommand(String label) {
    return find(label) != null;
  }

  public static void command(String label) {
    Command c = find(label);
    if (c == null)
      fail("no command " + label);
    display.commandAction(c, display.getCurrent());
    sync();
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  public static Object field(Class type, Object object, String name) {
    try {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(object);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The texts of the menu as painted, selectable or not. */
  public static Vector menu() {
    Vector items = (Vector) field(Menu.class, null, "menuItems"), texts = new Vector();
    for (int i = 0; i < items.size(); i++)
      texts.addElement(field(Menu.class, items.elementAt(i), "text"));
    return texts;
  }

  /** The text shown in the white box over the board, or null. */
  public static String boardText() {
    return (String) field(BgCanvas.class, null, "displayText");
  }
}
