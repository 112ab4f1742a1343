package RalreTec;

import static RalreTec.Phone.*;
import static org.junit.Assert.assertEquals;

import RalreTec.ai.BgLightPlayer;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Statistics are updated after a one player match and kept. */
public class StatisticsTest {
  @Test
  public void updatedAfterAWonMatchAndKept() throws Exception {
    start();
    byte[] lastChecker = new byte[26];
    lastChecker[2] = 1;
    lastChecker[24] = -15;
    resume(lastChecker, 1, 2, 1, new BgLightPlayer(), 1);
    fireUntil("the end of the match", () -> boardText() != null);
    assertEquals("Black wins the match with a gammon.", boardText());
    waitFor("the main menu", () -> RalreTec_2.display.getCurrent() == RalreTec_2.getCanvas());

    // what a new start reads back
    Statistics.matchesWon = Statistics.pointsWon = Statistics.longestWinningStreak = 0;
    Statistics.currentWinningStreak = 0;
    Statistics.load();
    key(DOWN);
    key(DOWN);
    key(DOWN);
    key(FIRE);
    assertEquals(Arrays.asList("Wins: 1", "Losses: 0", "Points", "Won: 2", "Lost: 0", "More"), menu());
    // a tap on the plain row "Won: 2" leaves More, the one selectable item, selected
    tap(42, 26 + 3*Font.getDefaultFont().getHeight());
    key(FIRE);
    assertEquals(Arrays.asList("Winning streak", "Longest: 1", "Current: 1", "Losing streak", "Longest: 0", "Exit"),
        menu());
  }
}
