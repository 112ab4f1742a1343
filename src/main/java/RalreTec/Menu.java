/*
 * Keeps one static list of rows and draws them as a vertical menu, one font height apart from yPos
 * down. selected indexes only the selectable rows, so every lookup counts selectable rows rather
 * than list positions. paint highlights the selected row and registers the shared menu instance as
 * key listener. Keys then move the selection with wrap-around or pass the selected command to
 * RalreTec_2.menuAction, and a touch on a row's text selects and fires it. reset clears the list
 * and selection before a menu is rebuilt with addMenuItem.
 */
package RalreTec;

import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.KeyListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Menu implements KeyListener {
	private final static int selectedColor=0xffff3c;
	private final static Font selectedFont=
		Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);

	private String text;
	private boolean isSelectable;
	public int commandId;
	private int xPos;
	private final static int yPos=25;
	/**
	 * Used only as the key listener; its own text is never drawn.
	 */
	private final static Menu menu=new Menu(null,false,0,0);
	private final static int yInc=Font.getDefaultFont().getHeight();

	private static Vector menuItems=new Vector();
	private static int selected=0;

	public Menu(String text, boolean isSelectable, int commandId, int xPos) {
		this.text=text;
		this.isSelectable=isSelectable;
		this.commandId=commandId;
		this.xPos=xPos;
	}

	public static void reset() {
		menuItems.removeAllElements();
		selected=0;
	}

	public static void addMenuItem(Menu m) {
		menuItems.addElement(m);
	}

	public static void paint(Graphics g) {
		int yOffset=yPos,j=0,s=menuItems.size();

		for (int i=0; i< s; i++) {
			Menu item=(Menu) menuItems.elementAt(i);
			// j counts the selectable rows passed so far, so with rows title, A, B and selected 1,
			// B is highlighted.
			if(j==selected && item.isSelectable) {
				g.setFont(selectedFont);
				g.setColor(selectedColor);
			} else {
				g.setFont(Font.getDefaultFont());
				g.setColor(0);
			}
			if(item.isSelectable) {
				j++;
			}
			g.drawString(item.text,item.xPos,yOffset,Graphics.TOP
					|Graphics.LEFT);
			yOffset+=yInc;
		}
		DefaultCanvas.setKeyListener(menu);
	}

	/**
	 * Counts the selectable items among the first s.
	 */
	private static int selectable(int s) {
		int j=0;
		for(int i=0; i<s; ++i) {
			if(((Menu)menuItems.elementAt(i)).isSelectable) {
				++j;
			}
		}
		return j;
	}

	/**
	 * Returns the selected-th selectable row, or throws when none matches, such as on an empty
	 * list; keyPressed catches that.
	 */
	private Menu getSelected() {
		int s=menuItems.size(),j=0;
		for(int i=0; i<s; ++i) {
			if(((Menu)menuItems.elementAt(i)).isSelectable) {
				if(j==selected) {
					return (Menu)menuItems.elementAt(i);
				}
				++j;
			}
		}
		throw new IllegalStateException("selected does not match any entry.");
	}

	public void keyPressed(int key, Canvas c) {
		if (key==Canvas.UP) {
			selected--;
			// UP below the first selectable row wraps to the last, and DOWN past the last wraps to
			// 0.
			if(selected<0) {
				selected=selectable(menuItems.size())-1;
			}
		} else if(key==Canvas.DOWN) {
			selected++;
			if(selected==selectable(menuItems.size())) {
				selected=0;
			}
		} else {
			// Any other key is forwarded with the selected command, and no repaint is requested.
			try {
				RalreTec_2.menuAction(getSelected().commandId,key);
			} catch (IllegalStateException ignored) { }

			return;
		}
		c.repaint();
	}
	public static void userPressed(int x, int y, Canvas c) {
		final Font f=Font.getDefaultFont();
		for(int i=0; i<menuItems.size(); ++i) {
			Menu m=(Menu) menuItems.elementAt(i);
			// Row i spans from yPos+i*yInc down one font height and from xPos across its text
			// width.
			if(x>=m.xPos && y>=i*yInc+yPos && x<=m.xPos+
					f.stringWidth(m.text) && y<=i*yInc+yPos+
					f.getHeight()) {
				// selected counts only the selectable items above this one
				selected=selectable(i);
				c.repaint();
				RalreTec_2.menuAction(m.commandId,Canvas.FIRE);
				return;
			}
		}
	}

	public static void changeMenuText(int commandId, String text, Canvas c) {
		for(int i=0; i<menuItems.size(); ++i) {
			if(((Menu)menuItems.elementAt(i)).commandId==commandId ) {
				((Menu)menuItems.elementAt(i)).text=text;
				c.repaint();
				return;
			}
		}
	}
}
