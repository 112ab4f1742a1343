/*
 * Changes each setting with the keys and checks the labels and the BgSettings record written on
 * Exit. It then resets the static settings to their defaults and calls startApp, so the saved
 * values must be read back. Last, it starts games to see the board drawn rotated, then upright.
 */
package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RalreTec.graphics.BgCanvas;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Settings are changed with the keys, saved on Exit and read at start. */
public class SettingsTest {
  /**
   * The menu after the changes: five settings and Exit.
   */
  private static final java.util.List<String> SAVED =
      Arrays.asList("Rotate: Yes", "Match pts: 3", "Animate: No", "Level: Medium", "Tutor: Yes", "Exit");

  @Test
  public void changedSavedAndReadAtStart() throws Exception {
    mainMenu();
    key(DOWN);
    key(DOWN);
    key(FIRE);
    assertEquals(Arrays.asList("Rotate: No", "Match pts: 1", "Animate: Yes", "Level: Hard", "Tutor: No", "Exit"),
        menu());
    // FIRE on the first row turns Rotate to Yes.
    key(FIRE);
    key(DOWN);
    key(LEFT);
    assertEquals("LEFT steps down and wraps", "Match pts: 13", menu().elementAt(1));
    // Two FIREs take the match length from 13 to 3.
    key(FIRE);
    key(FIRE);
    key(DOWN);
    key(FIRE);
    key(DOWN);
    // LEFT lowers the level from Hard to Medium.
    key(LEFT);
    key(DOWN);
    key(FIRE);
    assertEquals(SAVED, menu());
    key(DOWN);
    key(FIRE);
    assertEquals("Exit goes back to the main menu", "One player", menu().elementAt(0));

    RecordStore rs = RecordStore.openRecordStore("BgSettings", false);
    // One byte per setting in menu order: rotate 1, match length 3, animate 0, level 1 (Medium,
    // where Hard is 2), tutor 1.
    assertArrayEquals(new byte[]{1, 3, 0, 1, 1}, rs.getRecord(1));
    rs.closeRecordStore();

    // a new start begins with the defaults in memory and reads the saved ones
    RalreTec_2.vertical = false;
    RalreTec_2.animate = true;
    RalreTec_2.aiLevel = 2;
    RalreTec_2.tutor = false;
    // matchLength is private, so it is reset by reflection.
    java.lang.reflect.Field matchLength = RalreTec_2.class.getDeclaredField("matchLength");
    matchLength.setAccessible(true);
    matchLength.set(null, (byte) 1);
    RalreTec_2.getInstance().startApp();
    key(DOWN);
    key(DOWN);
    key(FIRE);
    assertEquals(SAVED, menu());

    // the board is drawn rotated, and upright again once Rotate is off
    key(UP);
    key(FIRE);
    key(DOWN);
    key(FIRE);
    ready();
    assertTrue((Boolean) field(BgCanvas.class, null, "vertical"));
    restart();
    key(DOWN);
    key(DOWN);
    key(FIRE);
    key(FIRE);
    key(UP);
    key(FIRE);
    key(DOWN);
    key(FIRE);
    ready();
    assertFalse((Boolean) field(BgCanvas.class, null, "vertical"));
  }
}
