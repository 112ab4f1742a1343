/*
 * Receives game actions from DefaultCanvas along with the canvas that got them.
 */
package RalreTec.graphics;

import javax.microedition.lcdui.Canvas;

public interface KeyListener {
    void keyPressed(int keyCode, Canvas sender);
}
