/*
 * Paints a green background, then every added CanvasObject in the order added, then the Menu on
 * top. Key presses become game actions sent to one static KeyListener shared by every instance.
 * Pointer presses go to the Menu only while a listener is set.
 */
package RalreTec.graphics;

import RalreTec.Menu;
import RalreTec.RalreTec_2;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DefaultCanvas extends Canvas {
    private static KeyListener keyListener;
    protected final static int bgColor = 0x218618;
    private Vector objects = new Vector();

    public static void setKeyListener(KeyListener keyListener) {
        DefaultCanvas.keyListener = keyListener;
    }

    /**
     * Keypad 2, 4, 6, 8 and 5 map straight to UP, LEFT, RIGHT, DOWN and FIRE; any other key falls
     * back to the device's getGameAction mapping.
     */
    protected void keyPressed(int keyCode) {
        if (keyListener != null) {
            int action;
            switch (keyCode) {
                case KEY_NUM2:
                    action = UP;
                    break;
                case KEY_NUM4:
                    action = LEFT;
                    break;
                case KEY_NUM6:
                    action = RIGHT;
                    break;
                case KEY_NUM8:
                    action = DOWN;
                    break;
                case KEY_NUM5:
                    action = FIRE;
                    break;
                default:
                    action = getGameAction(keyCode);
            }
            keyListener.keyPressed(action, this);
        }
    }

    public void addObject(CanvasObject obj) {
        if (obj != null) objects.addElement(obj);
    }

    protected void paint(Graphics g) {
        // A clip starting at x 2 and 1 px wide turns on the shared flag that makes
        // CanvasObject.repaint redraw the whole canvas.
        if (g.getClipX() == 2 && g.getClipWidth() == 1) RalreTec_2.repaintWorkaround = true;
        g.setColor(bgColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        Enumeration enumeration = objects.elements();
        while (enumeration.hasMoreElements())
            ((CanvasObject) enumeration.nextElement()).paint(g,
                    g.getClipWidth() == getWidth());
        Menu.paint(g);
    }

    protected void pointerPressed(int x, int y) {
        if (keyListener != null)
            Menu.userPressed(x, y, this);
    }
}
