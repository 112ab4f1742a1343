/*
 * Clears the BgCanvas display text when the timer fires, then, if a canvas was given, makes it
 * current and asks it to repaint.
 */
package RalreTec.graphics;

import RalreTec.RalreTec_2;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class DeleteTextTask extends TimerTask {
  private Canvas newCanvas;

  public DeleteTextTask(Canvas newCanvas) {
    this.newCanvas = newCanvas;
  }

  public void run() {
    BgCanvas.setDisplayText(null);
    if (newCanvas != null) {
      RalreTec_2.display.setCurrent(newCanvas);
      newCanvas.repaint();
    }
  }
}
