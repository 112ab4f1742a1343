/*
 * Opens the main menu, wraps UP from the first item to Exit, fires it and waits until the emulator
 * runs another MIDlet.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit quits the MIDlet. */
public class ExitTest {
  @Test
  public void exitQuits() throws Exception {
    mainMenu();
    key(UP);
    assertEquals("Exit", menu().elementAt(4));
    press(FIRE);
    waitFor("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != RalreTec_2.getInstance());
  }
}
