/*
 * Holds one String or Image to draw at a position with an anchor, plus its enabled, selected and
 * pending-repaint state. repaint(Canvas) asks the canvas to redraw this item's area and marks it
 * pending. A later paint(Graphics, boolean) draws it only if it is enabled and either forced or
 * pending, then clears the mark. Selection switches text to a bold font in yellow.
 */
package RalreTec.graphics;

import RalreTec.RalreTec_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasObject {
    private Object data;
    private int x;
    private int y;
    private int anchor = Graphics.TOP | Graphics.LEFT;

    public boolean enabled = true;
    private boolean isSelected;
    private final static Font selectedFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private final static int selectedColor = 0xffff3c;
    private boolean repaint;
    private final static Font defaultFont = Font.getDefaultFont();
    private Font font;

    /**
     * The anchor keeps its top-left default here.
     */
    public CanvasObject(Object data, int x, int y, boolean enabled) {
        this.data = data;
        this.x = x;
        this.y = y;
        this.enabled = enabled;
    }

    /**
     * A font given here overrides both selection fonts when painting, but selection still changes
     * the colour.
     */
    public CanvasObject(String str, int x, int y, Font font) {
        this(str, x, y, true);
        this.font = font;
    }


    public CanvasObject(Object data, int x, int y, int anchor) {
        this.data = data;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }

    public boolean isInside(int x, int y) {
        Font font = isSelected ? selectedFont : defaultFont;
        // Treats (x, y) as the top-left corner whatever the anchor is, with inclusive edges; at
        // (10,20), with text 40 px wide and a 12 px font, it accepts x 10 to 50 and y 20 to 32.
        return x >= this.x && y >= this.y && x <= this.x + font.stringWidth((String) data) &&
                y <= this.y + font.getHeight();
    }

    public void repaint(Canvas canvas) {
        Font font = this.font != null ? this.font : (isSelected ? selectedFont : defaultFont);
        // When the workaround flag is set, or for an image, the whole canvas is repainted instead
        // of just this text's area.
        if (RalreTec_2.repaintWorkaround || data instanceof Image)
            canvas.repaint();
        else
            canvas.repaint(x, y, font.stringWidth((String) data), font.getHeight());
        // Lets a later paint with a partial clip still draw this item.
        repaint = true;
    }

    protected void paint(Graphics g, boolean forceDraw) {
        if (enabled && (forceDraw || repaint)) {
            if (data instanceof String) {
                g.setFont(isSelected ? selectedFont : defaultFont);
                if (font != null) g.setFont(font);
                // Unselected text is drawn black.
                g.setColor((isSelected ? selectedColor : 0));
                g.drawString((String) data, x, y, anchor);
            } else if (data instanceof Image)
                g.drawImage((Image) data, x, y, anchor);
        }
        // Cleared even when disabled, so an old request never carries over to a later paint.
        repaint = false;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
