/*
 * Draws a backgammon position on one shared canvas and turns screen taps into point numbers for a
 * registered HumanPlayer. Game code calls the static methods (setBoard, selectPoint, setMove,
 * setProgress, setDisplayText, animateMove), which change state on the single instance and request
 * repaints. paint then redraws either the whole board or only the selection that changed. The
 * fixed board drawing is cached in an image built by createTable, and checkers, borne-off stacks,
 * dice, score and text are drawn over it on each full paint. In vertical mode every layout value
 * is computed with width and height swapped, and logical x/y are turned into screen coordinates
 * only when drawing.
 */
package RalreTec.graphics;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom Canvas that draws the backgammon board, checkers, dice and borne-off checkers.
 */
public class BgCanvas extends DefaultCanvas {

    ///////////////////////////////////////////////////////
    // Static fields
    ///////////////////////////////////////////////////////
    
    /** size of the circle drawn for each checker */
    protected static byte size;
    /** thickness of the rectangle drawn for each borne-off checker */
    protected static byte checkerThickness;

    /////////////////////////////////////////////////////
    // Instance fields
    /////////////////////////////////////////////////////
    
    /** Current state board */
    protected Board board;
    /** left x coordinate of each point column */
    protected int[] xCheckersPos = new int[12];
    /** y position relative to upper (bottom) side of the point of every checker */
    protected int[] yCheckersPos;
    /** dice images */
    private static Image[][] dices = new Image[2][6];
    /** Screen dimensions */
    protected int height, width;
    /** rectangle of the move out area */
    protected int[] moveOutBox;
    /** rectangle of the bar */
    protected int[] bar;
    /** dice images coordinates */
    private int[][] dicePos;
    /** true if the board is drawn rotated */
    private static boolean vertical;
    /** x coordinate of right triangles */
    protected int xStart2;
    /** Used move */
    private byte[] move;
    /** Was move finished? */
    private boolean moveDone;
    /** Currently selected point */
    private byte currentSelection = -1;
    /** Previously selected point */
    private byte previousSelection = -1;
    /** Is a full redraw needed on the next paint? */
    private boolean needBigRedraw;

    /////////////////////////////////////////////////////
    //  * * * * * * * * * * *
    //  * *  Static Fields   *
    //  * * * * * * * * * * *
    /////////////////////////////////////////////////////
    /** object that displays and handles the game board */
    private static BgCanvas impl;

    /** board image that updates rarely */
    private Image table;
    /** Board double buffer image */
    private static Image offscreen;
    
    /////////////////////////////////////////////////////
    // * * * * * * * * * * * * * * * * * * * * * * * * *
    /////////////////////////////////////////////////////
    
    /** Was checker from previously selected point already moved */
    private boolean secondSelection;

    /** progress of execution */
    private short progress = -1;

    /** remember last width and height of the screen */
    private static short screenHeight, screenWidth, progressxPos, progressyPos;
    /**
     * Side length in pixels of each generated die face; pointerPressed also uses it as the hit
     * distance around each die centre.
     */
    private static final byte diceSize     = 15;
    /**
     * Set on the offscreen buffer for board text; getCheckerPosition uses its height to leave room
     * for the cube label on the bar.
     */
    private static Font boardFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    /** display text in a white box to the player */
    private static String displayText;
    
    /////////////////////////////////////////////////////
    //        * * * * * * * * * * * * * * * *
    //        * *              Colors        *
    //        * * * * * * * * * * * * * * * * 
    /////////////////////////////////////////////////////
    
    private static final int[] player1Color    = new int[] {0x0,0};
    /**
     * Each player color array holds the fill color first and the outline color second; an outline
     * is drawn only when the two differ.
     */
    private static final int[] player2Color    = new int[] {0xFFFFFF,0};
    private static final int evenPointColor    = 0xFFFFFF;
    private static final int oddPointColor     = 0xFF0000;
    private static final int markedColor       = 0x4080;
    private static final int secondMarkedColor = 0xFFFF00;
    private static final int backgroundColor   = 0x8040;
    private static final int progressColor     = 0xa0;

    /**
     * Top-left screen position of the checker in flight, or -1 when there is none; any other value
     * makes internalPaint draw only the buffered board plus this checker.
     */
    private static int animateX = -1;
    private static int animateY;
    /**
     * Sign of the player whose checker is in flight, or 0; internalPaint adds one to that player's
     * on-board total so the lifted checker is not shown as borne off.
     */
    private static byte animatingPlayer; // only used when animating

    /////////////////////////////////////////////////////
    //  * * * * * * * * * * * * * * * * * * * * * * * * 
    /////////////////////////////////////////////////////
    
    public byte onInitCall;

    static {
        // The single instance is built and laid out when the class loads, so getInstance and every
        // static method act on it.
        impl = new BgCanvas();
        impl.init();
    }

    /**
     * Computes every layout value from the current screen size and orientation and builds the die
     * faces; internalPaint calls it again whenever the size or orientation changes.
     */
    protected void init() {
        // In vertical mode the logical board stays landscape, so height and width take the swapped
        // screen dimensions.
        if (RalreTec_2.vertical) {
            height = getWidth();
            width = getHeight();
            vertical = true;
        } else {
            height = getHeight();
            width = getWidth();
            vertical = false;
        }
        // remember screen dimensions
        screenHeight = (short)getHeight();
        screenWidth = (short)getWidth();
        
        // Columns 0 to 5 and 7 to 12 hold points, column 6 is the bar and the bear-off box starts
        // at column 13. Example: width 176 gives size 12 and a checker thickness of 3.
        size = (byte) (width / 14);
        checkerThickness = (byte) (size >> 2);
		
        // The progress pie sits in the bar column, centred vertically on the screen.
        progressxPos = (short) (size * 6);
        progressyPos = (short) ((getHeight() - size) >> 1);

        // instances needed for drawing
        for (int i = 0; i < 2; i++) {
            // dices[0] holds the white faces shown while a move is pending, dices[1] the grey
            // faces shown after setMoveDone(true); index j - 1 is the face for value j.
            for (int j = 1; j <= 6; j++) {
                dices[i][j - 1] = Image.createImage(diceSize, diceSize);
                Graphics graphics = dices[i][j - 1].getGraphics();
                graphics.setColor(i == 0 ? 0xFFFFFF : 0xAAAAAA);
                graphics.fillRect(0, 0, diceSize, diceSize);
                graphics.setColor(0);
                graphics.drawRect(0, 0, diceSize - 1, diceSize - 1);
                // Pip layout: odd values get the centre pip, every value above 1 gets one diagonal
                // pair, values from 4 get the other diagonal pair, and 6 adds the two middle-side
                // pips, so 5 is the centre plus four corners.
                if (j % 2 == 1) {
                    graphics.fillRect(6, 6, 3, 3);
                }
                if (j != 1) {
                    graphics.fillRect(2, 2, 3, 3);
                    graphics.fillRect(10, 10, 3, 3);
                }
                if (j >= 4) {
                    graphics.fillRect(10, 2, 3, 3);
                    graphics.fillRect(2, 10, 3, 3);
                }
                if (j == 6) {
                    graphics.fillRect(2, 6, 3, 3);
                    graphics.fillRect(10, 6, 3, 3);
                }
            }
        }
        // Die centres: the first die lies in the left half around column 3, the second to the
        // right of the bar; in vertical mode both coordinates are swapped.
        dicePos = new int[][] {
                {
                		vertical ? height >> 1 : size * 3,
						vertical ? size * 3 : height >> 1
				},
				{
						vertical ? height >> 1 : size * 9 + width / 10,
						vertical ? size * 9 + width / 10 : height >> 1
				}
        };

        // The right half of the board starts one column after the bar.
        xStart2 = size * 7;
        // Points above 12 use index point - 13 and the rest use 12 - point. With size 12, point 1
        // maps to index 11 at x 144 and point 13 to index 0 at x 0.
        for (int i = 0; i < 6; i++) {
            xCheckersPos[i] = size * i;
        }
        for (int i = 0; i < 6; i++) {
            xCheckersPos[i + 6] = xStart2 + size * i;
        }
        
        // Entry i is the length of the line drawn i pixels in from either edge of a point
        // triangle, growing linearly to about a third of the height at the centre. Example: height
        // 208 and size 12 give m 69 and yCheckersPos[6] = 70 * 6 * 2 / 12 = 70.
        yCheckersPos = new int[(size >> 1) + 1];
        int b = 1;
        int m = 2 * height / 6;
        for (int i = 0; i < (size >> 1) + 1; i++) {
            yCheckersPos[i] = (m + b) * i * 2 / size;
        }
        
        // Screen-sized buffer: it is the drawing target when the platform does not double-buffer,
        // and the background for animation frames.
        offscreen = Image.createImage(getWidth(), getHeight());
        if (!vertical) {
		// Rectangles are {x, y, width, height} in screen coordinates, so the vertical case swaps
		// the axes.
		moveOutBox = new int[]{ 13 * size, 0, width - 13 * size, height};
        	bar = new int[]{ size * 6, 0, size, height};
        } else {
		moveOutBox = new int[]{ 0, 13 * size, height, width - 13 * size};
        	bar = new int[]{ 0, size * 6, height, size};
        }
    }

    /** @return static implementation of bgCanvas */
    public static BgCanvas getInstance() {
        return impl;
    }

    /**
     * Draw checkers from the specified point.
     * @param g Graphics for the offscreen image
     * @param point point whose checkers are drawn
     */
    protected void drawCheckers(Graphics g, int point) {
        // Checkers on points 13 to 24 stack downward from the top edge; those on points 1 to 12
        // stack upward from the bottom edge.
        int y = 1;
        if (point <= 12) {
            y = height - 1 - size;
        }
        
        int x;
        // Points 0 and 25 are the two bar entries, drawn in the bar column. When the cube value is
        // above 1 it is written at its owner's end of the bar, and that player's stack starts one
        // font line further in.
        if (point == 0 || point == 25) {
        	x = size * 6 + 1;
            if (Game.game.cube > 1) { // draw doubling cube on the bar
                String str = new Byte(Game.game.cube).toString();
                g.setColor(0);
                if (Game.game.xOwns) {
                    if (point == 0) {
                        y -= g.getFont().getHeight() + 1;
                    }
                    if (vertical) {
                        g.drawString(str, 1, size * 6, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawString(str, x + size / 2, height - 1, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                } else {
                    if (point == 25) {
                        y += g.getFont().getHeight() + 1;
                    }
                    if (vertical) {
                        g.drawString(str, height - 1, size * 6, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        g.drawString(str, x + size / 2, 1, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        } else if (point > 12) {
            x = xCheckersPos[point - 13];
        } else {
            x = xCheckersPos[12 - point];
        }
        
        // Signed count: positive checkers use player1Color and negative ones player2Color.
        byte number = board.getCheckers(point);
        if (number == 0) {
            return;
        }

        // Only the first checker's square is tested against the clip, and the point is skipped if
        // that square lies fully outside. In vertical mode logical y maps to screen x as height -
        // y - size.
        if (vertical) {
			if (g.getClipX() > height - y || g.getClipX() + g.getClipWidth() < height - y - size ||
					g.getClipY() > x + size || g.getClipY() + g.getClipHeight() < x)
				return;
		}
		else if (g.getClipX() > x + size || g.getClipX() + g.getClipWidth() < x ||
				g.getClipY() > y + size || g.getClipY() + g.getClipHeight() < y) {
            return;
        }

        if (number < 0) {
            number = (byte) -number;
        }

        // A selected point is filled with a single highlight color and no outline; secondSelection
        // picks the second highlight.
        int[] c;
        if (point == currentSelection) {
            c = new int[] { secondSelection ? secondMarkedColor : markedColor };
        } else {
            c = board.getCheckers(point) < 0 ? player2Color : player1Color;
        }
        g.setColor(c[0]);

        // Spacing shrinks once the stack would pass half the screen height. Example: screen height
        // 208, size 12 and 10 checkers give 120 > 104, so space = 196 / 20 = 9 and the checkers
        // overlap.
        byte space = (byte) (size * number > getHeight() >> 1 ?
            (getHeight() - size) / (number << 1) : size);

        for (int i = 0; i < number; i++) {
            g.fillArc(vertical ? height - y - size : x, vertical ? x : y, size, size, 0, 360);
            if (c.length > 1 && c[0] != c[1]) {
                g.setColor(c[1]);
                g.drawArc(vertical ? height - y - size : x, vertical ? x : y, size, size, 0, 360);
                g.setColor(c[0]);
            }
            y += point > 12 ? space : -space;
        }
    }

    /**
     * Return color of the specified point on the board image.
     *
     * @param point point index.
     * @return rgb color of point.
     */
    protected int getPointColor(int point) {
        // An empty selected point shows the selection through its triangle color, since there is
        // no checker to highlight; other points alternate colors by parity.
        if (point == currentSelection &&
                board.getCheckers(point) == 0) {
            return secondSelection ? secondMarkedColor : markedColor;
        }
        if (point % 2 == 0) {
            return evenPointColor;
        }
        return oddPointColor;
    }

    /**
     * Creates board image without checkers, because they are drawn on every repaint.
     */
    protected void createTable() {
        // The cached image holds only the fixed parts and is reused until internalPaint clears it
        // after a layout change.
        table = Image.createImage(getWidth(), getHeight());
        Graphics g = table.getGraphics();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        
        // Each pass draws one bottom point and the top point facing it.
        for (int point = 1; point <= 12; point++) {
            drawPoint(g, point, getPointColor(point));
            drawPoint(g, 25 - point, getPointColor((25 - point)));
        }
        
        g.setColor(0);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.setColor(0);
        // Outlines of the bear-off box and the bar.
        g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
        g.drawRect(bar[0], bar[1], bar[2], bar[3]);
    }

    /**
     * Draw point on the board.
     *
     * @param g     Graphics.
     * @param point Point to draw.
     * @param color Color to use.
     */
    protected void drawPoint(Graphics g, int point, int color) {
        // Draws the triangle as pairs of lines from both column edges toward the middle, with
        // lengths taken from yCheckersPos, so the tip lands at the column centre. b is the base
        // line: 1 for top points, which grow downward, and height - 1 for bottom points, which
        // grow upward.
        g.setColor(color);
        int b = 1;
        int tip = (height << 1) / 6;
        int x = xStart2;
        int i = 6 - point;
        if (point <= 12) {
            b = height - 1;
            tip = height - tip;
        }
        // Column origin and offset: points 1 to 6 lie in the right half with i = 6 - point, 7 to
        // 12 in the left with 12 - point, 13 to 18 in the left with point - 13, and 19 to 24 in
        // the right with point - 19. Example: point 1 gives i 5 and m = 12 * size, the same column
        // as xCheckersPos[11].
        if (point > 6 && point <= 12) {
            x = 0;
            i = 12 - point;

        } else if (point > 12 && point <= 18) {
            x = 0;
            i = point - 13;

        } else if (point > 18) {
            i = point - 19;
        }
        // m and n are the left and right edges of the column; the loop moves both inward together.
        int m = x + i * size;
        int n = x + (i + 1) * size;
        for (i = 0; i < (size >> 1) + 1; i++) {
            // Rotated drawing: logical x becomes screen y, and logical y becomes screen x measured
            // back from height.
            if (vertical) {
                if (point > 12) {
                    g.drawLine(height - b, m + i, height - (b + yCheckersPos[i]), m + i);
                    g.drawLine(height - b, n - i, height - (b + yCheckersPos[i]), n - i);
                } else {
                    g.drawLine(height - b, m + i, height - (b - yCheckersPos[i]), m + i);
                    g.drawLine(height - b, n - i, height - (b - yCheckersPos[i]), n - i);
                }
            } else {
                if (point > 12) {
                    g.drawLine(m + i, b, m + i, b + yCheckersPos[i]);
                    g.drawLine(n - i, b, n - i, b + yCheckersPos[i]);
                } else {
                    g.drawLine(m + i, b, m + i, b - yCheckersPos[i]);
                    g.drawLine(n - i, b, n - i, b - yCheckersPos[i]);
                }
            }
        }
    }

    /**
     * Draw canvas image. It consist of:
     * <ul>
     * <li>board - fixed part: background, points (not include checkers)</li>
     * <li>checkers</li>
     * <li>beared off checkers rectangle</li>
     * </ul>
     * <p/>
     *
     * @param graph    Graphics.
     * @param fullDraw false if only previousSelection and currentSelection points should be
     * redrawn, true otherwise.
     */
    private void internalPaint(Graphics graph, boolean fullDraw) {
    	// reinitialize class fields if screen resolution changed
    	if (getWidth() != screenWidth || getHeight() != screenHeight || RalreTec_2.vertical != vertical) {
    		// Layout is recomputed and the cached table dropped so it is rebuilt at the new size;
    		// a partial redraw would use stale positions.
    		init();
	        table = null;
	        fullDraw = true;
    	}
    	
        // A partial request whose clip covers the whole screen is handled as a full draw.
        if (!fullDraw) {
            /* check that actual clipped height and width are equals to normal ones*/
            if (getWidth() == graph.getClipWidth() && getHeight() == graph.getClipHeight()) {
                fullDraw = true;
            }
        }

        if (table == null) {
            createTable();
        }
        
        // Animation frame: offscreen already holds the board without the lifted checker, so only
        // that copy and the checker at animateX/animateY are drawn.
        if (animateX != -1) { // draw the "flying" checkers
        	graph.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        	int colors[] = board.getMovingPlayer() == 1 ? player1Color : player2Color;
        	graph.setColor(colors[0]);
			graph.fillArc(animateX, animateY, size, size, 0, 360);
			if (colors[0] != colors[1]) {
				graph.setColor(colors[1]);
				graph.drawArc(animateX, animateY, size, size, 0, 360);
			}
			return;
        } else if (progress != -1) {
            graph.setColor(progressColor);
            if (vertical) {
            	graph.fillArc(progressyPos, progressxPos, size, size, 90, progress);
	        } else {
            	graph.fillArc(progressxPos, progressyPos, size, size, 90, progress);
            }
            lastProgress = progress;
            
            return; 
        }
        
        
		Graphics g;
		// Without platform double buffering, all drawing goes to offscreen, clipped to the
		// requested area, and is copied to the screen at the end.
		if (!isDoubleBuffered()) { // save the current clip area and use offscreen instead 
			g = offscreen.getGraphics();
			g.setFont(boardFont);
			g.clipRect(graph.getClipX(), graph.getClipY(), graph.getClipWidth(), graph.getClipHeight());
		} else {
			g = graph;
		}
		
		if (fullDraw) {	// when taking the whole screen (create the whole board)
			g.drawImage(table, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The cached table shows plain triangle colors, so an empty selected point is redrawn
			// with its highlight; 26 is excluded because it is the bear-off box, not a point.
			if (currentSelection != -1 && currentSelection != 26
					&& board.getCheckers(currentSelection) == 0) {
				drawPoint(g, currentSelection, getPointColor(currentSelection));
			}
			
			for (int point = 0; point < 26; point++) {
				drawCheckers(g, point);
			}

			// Totals count checkers still on points and bar entries. Each player has 15, so the
			// rest are borne off: 12 on the board draws 3 bars.
			int p1Total = 0;
			int p2Total = 0;
			for (byte point = 0; point <= 25; point++) {
				if (board.getCheckers(point) > 0) {
					p1Total += board.getCheckers(point);
				} else {
					p2Total -= board.getCheckers(point);
				}
			}
			if (animatingPlayer == -1) {
				p2Total++;
			} else if (animatingPlayer == 1) {
				p1Total++;
			}

			int y = 1;
			// A gameLength of 1 means a single game with no score. Otherwise the score is
			// gameLength minus that player's away count, and the borne-off stack moves down one
			// font line.
			if (Game.game.gameLength != 1) { // draw the match score
				g.setColor(0);
				if (vertical) {
					g.drawString(new Short((short) (Game.game.gameLength - Game.game.oAway)).toString(),
							moveOutBox[2] - 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.RIGHT);
				}
				else {
					g.drawString(new Short((short) (Game.game.gameLength - Game.game.oAway)).toString(),
							moveOutBox[0] + 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.LEFT);
				}

				y = g.getFont().getHeight() + 1;
			}
			g.setColor(player1Color[0]);
			// Borne-off checkers are thin bars with one-pixel gaps; in horizontal mode this
			// player's stack grows up from the bottom of the box and the other player's grows down
			// from the top.
			for (byte i = 0; i < 15 - p1Total; i++) {
				if (vertical)
					g.fillRect(y + i * checkerThickness + i, 13 * size + 2, checkerThickness, size);
				else
					g.fillRect(13 * size + 2, height - y - (i + 1) * checkerThickness - i, size, checkerThickness);
			}

			y = 1;
			if (Game.game.gameLength != 1) {
				g.setColor(0);
				if (vertical) {
					g.drawString(new Short((short) (Game.game.gameLength - Game.game.xAway)).toString(),
							moveOutBox[0] + 2, moveOutBox[1] + 1, Graphics.TOP | Graphics.LEFT);
				}
				else {
					g.drawString(new Short((short) (Game.game.gameLength - Game.game.xAway)).toString(),
							moveOutBox[0] + 2, moveOutBox[3] - 1, Graphics.BOTTOM | Graphics.LEFT);
				}

				y = g.getFont().getHeight() + 1;
			}
			g.setColor(player2Color[0]);
			for (int i = 0; i < 15 - p2Total; i++) {
				if (vertical)
					g.fillRect(height - y - (i + 1) * checkerThickness - i, 13 * size + 2, checkerThickness, size);
				else
					g.fillRect(1 + 13 * size + 2, y + i * checkerThickness + i, size, checkerThickness);
			}

			// move holds the two dice values from 1 to 6, used as face indexes; the grey set is
			// used once moveDone is true.
			if (move != null) {
				g.drawImage(dices[moveDone ? 1 : 0][move[0] - 1],
						dicePos[0][0], dicePos[0][1],
						Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(dices[moveDone ? 1 : 0][move[1] - 1],
						dicePos[1][0], dicePos[1][1],
						Graphics.HCENTER | Graphics.VCENTER);
			}

			// change move out area highlight if playing from there
			if (currentSelection == 26) {
				g.setColor(secondMarkedColor);
				g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
			}
			
			// show the display text, wrapped at spaces to fit the screen width
			if (displayText != null) {
				// The text is split into lines narrower than the screen by breaking at the last
				// space that fits, and the widest line sets the width of a centred white box with
				// 5 pixels of padding on each side.
				Font f = Font.getDefaultFont();
				String s = new String(displayText);
				Vector v = new Vector();
				int longest = 0;
				while (s.length() > 0) {
					if (f.stringWidth(s) < getWidth()) {
						if (f.stringWidth(s) > longest) {
							longest = f.stringWidth(s);
						}
						v.addElement(s);
						s = new String();
					} else {
						// Steps back to earlier spaces until the prefix fits the screen width.
						int spaceIndex = s.lastIndexOf(' ');
						while (f.stringWidth(s.substring(0, spaceIndex)) > getWidth()) {
							spaceIndex = s.lastIndexOf(' ', spaceIndex - 1);
						}
						v.addElement(s.substring(0, spaceIndex));
						if (f.stringWidth(s.substring(0, spaceIndex)) > longest) {
							longest = f.stringWidth(s.substring(0, spaceIndex));
						}
						// The space at the break is dropped, so the next line starts with the
						// following word.
						s = s.substring(spaceIndex+1);
					}
				}
				
				g.setFont(f);
	       		g.setColor(0xFFFFFF);
	       		int w = ((getWidth() - longest) >> 1) - 5;
	       		// Box top-left corner: centred, with a 2-pixel margin above the text block.
	       		int h = ((getHeight() - f.getHeight() * v.size()) >> 1) - 2;
	       		g.fillRoundRect(w, h, longest + 10, f.getHeight() * v.size() + 4, 3, 3);
	       		g.setColor(0);
	       		g.drawRoundRect(w, h, longest + 10, f.getHeight() * v.size() + 4, 3, 3);
	       		for (int i = 0; i < v.size(); i++) {
	       			g.drawString((String)v.elementAt(i), getWidth() >> 1,
						((getHeight() - f.getHeight() * v.size()) >> 1) + i * f.getHeight(),
							Graphics.TOP | Graphics.HCENTER);
	       		}
	        }
		} else { // taking only part of the screen (only the selected points)
			// Partial draw: the old selection is restored and the new one highlighted. An empty
			// point needs its triangle recolored, and an occupied one only its checkers.
			if (previousSelection != -1 && previousSelection != 26) {
				if (board.getCheckers(previousSelection) == 0) {
					drawPoint(g, previousSelection, getPointColor(previousSelection));
				} else {
					drawCheckers(g, previousSelection);
				}
			}
		
			if (currentSelection != -1) {
				if (currentSelection != 26) {
					if (board.getCheckers(currentSelection) == 0) {
						drawPoint(g, currentSelection, getPointColor(currentSelection));
					} else {
						drawCheckers(g, currentSelection);
					}
				}
			}
		
			// The box outline is highlighted when the bear-off area is selected and set back to
			// black when it was the previous selection.
			if (currentSelection == 26 || previousSelection == 26) {
				g.setColor(currentSelection == 26 ? secondMarkedColor : 0);
	            g.drawRect(moveOutBox[0], moveOutBox[1], moveOutBox[2], moveOutBox[3]);
			}
       
		}
        if (!isDoubleBuffered()) { // draw from the offscreen buffer to the actual visible buffer
        	graph.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The pending code is cleared before the Continue is created and started, so it runs only
        // once, after the first paint that gets this far.
        if (onInitCall != 0) {
            byte toPerform = onInitCall;
            onInitCall = 0;
            new Continue(toPerform).start();
       }
    }

    protected synchronized void paint(Graphics g) {
        // The flag is consumed here, so a later paint with no new request is partial.
        internalPaint(g, needBigRedraw);
        needBigRedraw = false;
    }

    /** Repaint point. */
    public static void repaintPoint(byte point) {
        // With repaintWorkaround set, the whole canvas is repainted as a full draw.
        if (RalreTec_2.repaintWorkaround) { // repaint the whole panel
            impl.repaint();
            impl.needBigRedraw = true;
            return;
        }
        // Repaint area: the bar for 0 and 25, the bear-off box for 26, and otherwise the point's
        // column half, the top half for 13 to 24 and the bottom for 1 to 12. Negative values such
        // as -1 queue nothing.
        if (point == 0 || point == 25) {
            impl.repaint(impl.bar[0], impl.bar[1], impl.bar[2], impl.bar[3]);
        } else if (point == 26) {
            impl.repaint(impl.moveOutBox[0], impl.moveOutBox[1], impl.moveOutBox[2], impl.moveOutBox[3]);
        } else if (point > 0) {
            int x = point > 12 ? impl.xCheckersPos[point - 13] : impl.xCheckersPos[12 - point];
            if (vertical)
				impl.repaint(point > 12 ? impl.height / 2: 0, x, impl.height / 2, size);
            else 
            	impl.repaint(x, point > 12 ? 0 : impl.height / 2, size, impl.height / 2);
        }

        // The flag is set after every request, so the next paint is a full draw limited to the
        // clip region.
        impl.needBigRedraw = true;
    }

    /** Select point. */
    public static void selectPoint(byte point, boolean secondSelection) {
        // Nothing is done when neither the point nor its highlight changes. Both regions are
        // queued before the fields change; the paint runs later and sees the new selection, and
        // previousSelection lets a partial paint restore the old point.
        if (point == impl.currentSelection && secondSelection == impl.secondSelection) {
            return;
        }
        repaintPoint(impl.currentSelection);
        repaintPoint(point);
        impl.previousSelection = impl.currentSelection;
        impl.currentSelection = point;
        impl.secondSelection = secondSelection;
    }

    /**
     * Remove selection.
     */
    public static void removeSelection() {
        // previousSelection keeps the cleared point so the queued paint can restore its normal
        // look.
        impl.previousSelection = impl.currentSelection;
        repaintPoint(impl.currentSelection);
        impl.currentSelection = -1;
    }

    /** @return board. */
    public static Board getBoard() {
        return impl.board;
    }

    /** Set board and repaint it. */
    public static void setBoard(Board board, boolean repaint) {
        // The reference is stored as is, so animateMove's later changes to its copy appear on the
        // following paint. With repaint false, a paint is only queued; otherwise serviceRepaints
        // waits for it to finish.
        impl.board = board;
        impl.needBigRedraw = true;
        impl.repaint();
        if (repaint) {
            impl.serviceRepaints();
        }
    }

    public static void setBoard(Board board) {
        setBoard(board, true);
    }

    /** Set move. */
    public static void setMove(byte[] move) {
        // A new roll always starts with the active die faces.
        impl.move = move;
        setMoveDone(false);
    }

    public static void setMoveDone(boolean done) {
        // Forces a full repaint and waits for it, so the dice shade is updated when this returns.
        impl.moveDone = done;
        impl.needBigRedraw = true;
        impl.repaint();
        impl.serviceRepaints();
    }
    
    /** Set progress. */
    public static void setProgress(byte progress) {
        // Converts a percentage to a negative angle, so 50 becomes -180 degrees; -1 hides the pie.
        if (progress == -1) {
            impl.progress = -1;
        } else {
            impl.progress = (short) (-360 * progress / 100);
           
        }
        // Repaints only when the arc has grown by more than 20 degrees since it was last drawn, or
        // when the value goes back up, as on a reset to -1. Example: with lastProgress -100, -110
        // is skipped and -125 repaints.
        if (impl.progress < lastProgress - 20 || impl.progress > lastProgress) {
            if (RalreTec_2.repaintWorkaround) {
                impl.repaint(); // repaint the whole panel
            } else {
            	if (vertical)
					impl.repaint(progressyPos, progressxPos, size, size);
            	else
            		impl.repaint(progressxPos, progressyPos, size, size);
            }
            impl.serviceRepaints();
        }
    }
    
    /**
     * Angle last drawn by internalPaint; starts at 0.
     */
    private static short lastProgress;

    /**
     * Receiver of tap events; it stays null until registered.
     */
    private static HumanPlayer pointerListener;
    
    public static void registerPointerListener(HumanPlayer listener) {
    	pointerListener = listener;
    }
    
    protected void pointerPressed(int x, int y) {
    	if (pointerListener == null) // don't notify pressed events before game initialization
    		return;
    	
    	// A tap within diceSize of either die centre on both axes sends -1.
    	if (Math.abs(dicePos[0][0] - x) < diceSize && Math.abs(dicePos[0][1] - y) < diceSize ||
    			Math.abs(dicePos[1][0] - x) < diceSize && Math.abs(dicePos[1][1] - y) < diceSize) {
    		pointerListener.userPressed((byte)-1); // focus on the dice
    	} else {
	    	// Column index along the long logical axis. Example: horizontal, size 12, a tap at x
	    	// 100 is column 8, which becomes 7 after skipping the bar; the upper half gives point
	    	// 20 and the lower half 12 - 7 = 5, both drawn at xCheckersPos[7] = 96.
	    	int point = (vertical ? y : x) / size;
	    	if (point == 6) { // on the bar
	    		pointerListener.userPressed((byte)0); // focus on the bar
	    	} else if (point > 12) {
	    		pointerListener.userPressed((byte)26); // focus on move out area
	    	} else {
				// columns right of the bar are shifted by one because of the bar column
				if (vertical ? x > height >> 1 : y < height >> 1) {
					pointerListener.userPressed((byte)((point > 6 ? point - 1 : point) + 13));
				} else {
					pointerListener.userPressed((byte)(12 - (point > 6 ? point - 1 : point)));
				}
	    	}
    	}
    }
    
    public static void setDisplayText(String s) {
    	displayText = s;
    	impl.needBigRedraw = true;
    	impl.repaint();
    }
    
    // screen position of the given checker index on a point, leaving room for the cube on the bar
    private static int[] getCheckerPosition(Board board, int point, int number) {
        // Uses the same placement as drawCheckers without drawing: number is the zero-based slot
        // in the stack, spacing comes from the given board's count, and the result is a screen
        // position.
        int y = 1;
        if (point <= 12) {
            y = impl.height - 1 - size;
        }
        
        int x;
        if (point == 0 || point == 25) {
        	x = size * 6 + 1;
            // The cube offset matches drawCheckers, measured with boardFont's height.
            if (Game.game.cube > 1) {
                if (Game.game.xOwns && point == 0) {
                    y -= boardFont.getHeight() + 1;
                } else if (!Game.game.xOwns && point == 25) {
                    y += boardFont.getHeight() + 1;
                }
            }
        } else if (point > 12) {
            x = impl.xCheckersPos[point - 13];
        } else {
            x = impl.xCheckersPos[12 - point];
        }
        
        byte checkers = (byte) Math.abs(board.getCheckers(point));
        byte space = (byte) (size * checkers > impl.getHeight() >> 1 ?
            (impl.getHeight() - size) / (checkers << 1) : size);
            
        // Slot 0 is the base position; each further slot steps toward the board centre.
        y += number * (point > 12 ? space : -space);

        if (vertical) {
            return new int[]{ impl.height - y - size, x};
        } else {
            return new int[]{x, y};
        }
    }
    
    /**
     * Animates each sub-move of m on a copy of board. It lifts the checker, renders the board
     * without it, flies a checker along a curve, then applies the landing and any hit to the copy,
     * so the next sub-move starts from the updated position. The caller is blocked for the whole
     * animation because every frame is serviced and followed by a sleep.
     */
    public static void animateMove(Board board, Move m) {
    	/* will draw the move on a copy so that the original board won't be changed
    	 * for simulation purposes
    	 */ 
    	animatingPlayer = board.getMovingPlayer();
    	// Sub-move i is the pair moves[2i] (source) and moves[2i + 1] (destination).
    	byte[] moves = m.getMoves();
    	Board tmp = new Board(board);
    	for (int i = 0; i < m.getNbrOfMoves(); i++) {
	    	byte src = moves[i << 1];
	    	byte des = moves[(i << 1) + 1];
	    	
	    	// Subtracting the mover's sign, +1 or -1, lifts one of its checkers from the source.
	    	tmp.getBoard()[src] -= tmp.getMovingPlayer();
	    	// setBoard only queues a paint here. On a double-buffered platform paint does not fill
	    	// offscreen, so the board is rendered into it directly for the frame background.
	    	setBoard(tmp, false);
	    	if (impl.isDoubleBuffered()) {
	    		impl.internalPaint(offscreen.getGraphics(), true);
	    	}
	    	
	    	// The source slot is the count after removal, the slot the lifted checker held. The
	    	// destination is slot 0 when it holds a single opposing checker, which will be
	    	// replaced, and otherwise the next free slot.
	    	int[] srcPos = getCheckerPosition(tmp, src, Math.abs(tmp.getCheckers(src)));
	    	int[] desPos = getCheckerPosition(tmp, des, tmp.getCheckers(des) == -tmp.getMovingPlayer()
	    			? 0 : Math.abs(tmp.getCheckers(des)));
	    	// A destination of 0 is drawn as bearing off: the target is the mover's edge of the
	    	// bear-off box.
	    	if (des == 0) {
	    		desPos  = vertical ? new int[] {
	    				board.getMovingPlayer() == 1 ? 1 :
	    					impl.moveOutBox[2] - size - 1, impl.moveOutBox[1]} :
	    				new int[] {impl.moveOutBox[0], board.getMovingPlayer() == 1
	    							? impl.height - size - 1 : 1};
	    	}
	    	// motion is 1 when the horizontal distance is larger; that axis steps by 2 pixels and
	    	// the other is derived from the curve.
	    	int motion = Math.abs(srcPos[0] - desPos[0]) > Math.abs(srcPos[1] - desPos[1]) ? 1 : 0;
	    	
	    	// move along a parabolic "flying" trajectory between source and destination
	    	animateX = srcPos[0];
	    	animateY = srcPos[1];
	    	while (motion != 0 && animateX != desPos[0] || motion == 0 && animateY != desPos[1]) {
		    	int oldx = animateX - 1;
		    	int oldy = animateY - 1;
	    		if (motion != 0) { // mostly horizontal movement
	    			animateX += (desPos[0] > srcPos[0] ? 2 : -2);
	    			// The position snaps to the target when one pixel remains, so odd distances
	    			// end exactly: from 10 toward 15 the steps are 12, then 14 snapped to 15.
	    			if (Math.abs(animateX - desPos[0]) == 1) {
	    				animateX = desPos[0];
	    			}
	    			// y = srcY + (srcY - desY)(x² - srcX²) / (srcX² - desX²) gives srcY at x =
	    			// srcX and desY at x = desX, so the path ends on the target; integer division
	    			// rounds the points between.
	    			animateY = srcPos[1] + (((srcPos[1] - desPos[1]) * (animateX * animateX - srcPos[0] * srcPos[0])) /
	    					((srcPos[0] * srcPos[0] - desPos[0] * desPos[0])));
	    		} else {
	    			animateY += (desPos[1] > srcPos[1] ? 2 : -2);
	    			if (Math.abs(animateY - desPos[1]) == 1) {
	    				animateY = desPos[1];
	    			}
	    			animateX = srcPos[0] + (((srcPos[0] - desPos[0]) * (animateY * animateY - srcPos[1] * srcPos[1])) /
	    					((srcPos[1] * srcPos[1] - desPos[1] * desPos[1])));
	    		}
	    		long time = System.currentTimeMillis(); // time measure to control animation speed
	    		// The repaint area covers the old and new squares with a margin, so the previous
	    		// frame's checker is erased.
	    		impl.repaint(Math.max(Math.min(animateX - 1, oldx), 0), Math.max(Math.min(animateY - 1, oldy), 0),
	    				Math.max(animateX - 1, oldx) + size + 3, Math.max(animateY - 1, oldy) + size + 3);
	    		impl.serviceRepaints();
	    		// Each frame aims at 20 ms in total, including the paint time.
	    		time = 20L - (System.currentTimeMillis() - time); // subtract the time used to paint from the time we wait
	    		try {
	    			/* a negative wait time throws and is ignored */
	    			Thread.sleep(time);
	    		} catch (Exception e) {}
	    	}
	    	
	    	// Restores normal full painting before the board is updated.
	    	animateX = -1; // reinitialize animation position after finished
	    	
	    	// A lone opposing checker at the destination is hit: the point is cleared and the
	    	// checker is added, with the opponent's sign, to bar entry 0 or 25 depending on the
	    	// mover.
	    	if (tmp.getBoard()[des] == -tmp.getMovingPlayer()) { // delete the hit piece
	    		tmp.getBoard()[des] = 0; // clear destination
	    		tmp.getBoard()[tmp.getMovingPlayer() == 1 ? 0 : 25] -= tmp.getMovingPlayer(); // add that to bar
	    	}
	    	// A borne-off checker is not placed anywhere, so the borne-off count grows by one.
	    	if (des != 0) { // if move out, the checker won't be drawn in the destination
	    		tmp.getBoard()[des] += tmp.getMovingPlayer(); // place the piece on its new position
	    	}
    	}
    	// Clears the in-flight adjustment so borne-off totals come only from the board again.
    	animatingPlayer = 0;
    }

}
