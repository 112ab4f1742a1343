/*
 * Runs a backgammon MIDlet: it starts the app, builds the text menus on one shared canvas, and
 * turns menu picks into settings changes, statistics pages or new games. startApp loads the
 * translation table, the saved settings and the statistics, then setup places the background,
 * title and progress text and shows the main menu. Menu items carry the command numbers declared
 * below, and menuAction switches on them to rebuild the menu, change a label in place or start a
 * Game. Settings live in static fields and are saved as five bytes in the "BgSettings" record
 * store; any text shown goes through getString.
 */
package RalreTec;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.HumanPlayer;
import RalreTec.graphics.CanvasObject;
import RalreTec.graphics.DefaultCanvas;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class RalreTec_2 extends MIDlet
{
	// Settings
	private static DefaultCanvas mc = new DefaultCanvas();
	private static RalreTec_2 instance;
	/**
	 * Non-null once a game has been started; startApp then reinitialises that game instead of
	 * running first-time setup.
	 */
	private static Game game;
	public static boolean vertical;
	public static boolean animate = true;
	/**
	 * Odd match lengths from 1 to 13; menuAction steps it by two and wraps it.
	 */
	private static byte matchLength = 1;
	/**
	 * 0, 1 and 2 are shown as Easy, Medium and Hard; menuAction wraps it within that range.
	 */
	public static byte aiLevel = 2;
	public static Display display;
	public static boolean soundPresent;
	public static boolean sound;
	public static boolean tutor;

	public static Object dicePlayer;

	public static boolean repaintWorkaround;


	/**
	 * Command numbers sent back to menuAction by selectable Menu items; items that cannot be
	 * selected use -1 instead.
	 */
	private static final int COMMAND_RESUME			= 0;
	private static final int COMMAND_ONE_PLAYER		= 1;
	private static final int COMMAND_TWO_PLAYER		= 2;
	private static final int COMMAND_SETTINGS		= 4;
	private static final int COMMAND_STATS			= 5;
	private static final int COMMAND_MAIN_EXIT		= 6;

	private static final int SETTINGS_ROTATE		= 7;
	private static final int SETTINGS_MATCHLENGTH	= 8;
	private static final int SETTINGS_ANIMATE		= 9;
	private static final int SETTINGS_AILEVEL		= 11;
	private static final int SETTINGS_TUTOR			= 12;
	private static final int SETTINGS_EXIT			= 13;
	private static final int STATS_NEXT_PAGE		= 14;
	private static final int STATS_EXIT				= 15;

	//menu
	public static final String STRING_RALRETEC			= "RalreTec";
	public static final String STRING_YES				= "Yes";
	public static final String STRING_NO				= "No";
	public static final String STRING_RESUME			= "Resume";
	public static final String STRING_ONE_PLAYER		= "One player";
	public static final String STRING_TWO_PLAYER		= "Two player";
	public static final String STRING_SETTINGS			= "Settings";
	public static final String STRING_STATISTICS		= "Statistics";
	public static final String STRING_EXIT				= "Exit";
	public static final String STRING_WINS				= "Wins: ";
	public static final String STRING_LOSES				= "Losses: ";
	public static final String STRING_POINTS			= "Points";
	public static final String STRING_WON				= "Won: ";
	public static final String STRING_LOST				= "Lost: ";
	public static final String STRING_MORE				= "More";
	public static final String STRING_WINNING_STREAK	= "Winning streak";
	public static final String STRING_LONGEST			= "Longest: ";
	public static final String STRING_CURRENT			= "Current: ";
	public static final String STRING_LOOSING_STREAK	= "Losing streak";
	public static final String STRING_ROTATE			= "Rotate: ";
	public static final String STRING_GAMELENGTH		= "Match pts: ";
	public static final String STRING_ANIMATE			= "Animate: ";
	public static final String STRING_LEVEL				= "Level: ";
	public static final String STRING_EASY				= "Easy";
	public static final String STRING_MEDIUM			= "Medium";
	public static final String STRING_HARD				= "Hard";
	public static final String STRING_TUTOR				= "Tutor: ";
	public static final String STRING_LOADING_AI		= "Loading AI ";


	//game
	public static final String STRING_DOUBLE_ACCEPTED	= "Double accepted";
	public static final String STRING_BLACK				= "Black";
	public static final String STRING_WHITE				= "White";
	public static final String STRING_WINS_THE			= " wins the ";
	public static final String STRING_MATCH				= "match";
	public static final String STRING_ROUND				= "round";
	public static final String STRING_WITH_BG			= " with a backgammon";
	public static final String STRING_WITH_GAMMON		= " with a gammon";
	public static final String STRING_RESIGN_ACCEPTED	= "Resign accepted";
	public static final String STRING_RESIGN_REJECTED	= "Resign rejected";
	public static final String STRING_SCORE				= "Score ";
	//tooltip
	public static final String STRING_CONFIRM			= "Confirm";
	public static final String STRING_RESET				= "Reset";
	public static final String STRING_DICE				= "Dice";
	public static final String STRING_DOUBLE			= "Double";
	public static final String STRING_RESIGN_NORMAL		= "Resign normal";
	public static final String STRING_RESIGN_GAMMON		= "Resign gammon";
	public static final String STRING_RESIGN_BG			= "Resign backgammon";
	public static final String STRING_SHOW_MOVE			= "Show move";
	public static final String STRING_AUTO_BEAROFF		= "Auto bearoff";
	public static final String STRING_ACCEPT			= "Accept";
	public static final String STRING_DROP				= "Drop";
	public static final String STRING_REJECT			= "Reject";
	public static final String STRING_END_GAME			= "End game";
	public static final String STRING_RETHINK			= "Rethink";
	public static final String STRING_CONTINUE			= "Continue";
	public static final String STRING_HINT				= "Hint";
	public static final String STRING_TUTOR_WARNING		= "Tutor warning";

	/**
	 * Progress line shown while the AI loads: mainMenu disables it and setProgress(0) enables it.
	 */
	private static final CanvasObject progressText = new CanvasObject("",40, 40, false);
	public static final Hashtable lang = new Hashtable();


	public static RalreTec_2 getInstance() {
		return instance;
	}

	public static DefaultCanvas getCanvas(){
		return mc;
	}

	private static boolean isResume(){
		// The resume entry is offered only when the "BgResume" store exists; opening without
		// create throws when it is absent, and that sets the result to false.
		boolean result = true;
		try {
			RecordStore rs = RecordStore.openRecordStore("BgResume", false);
			rs.closeRecordStore();
		} catch (Exception e){
			result = false;
		}
		return result;
	}

	public void reinit(){
		game = null;
		mc = new DefaultCanvas();
		setup();
		mc.repaint();
	}

	/**
	 * Rebuilds the item list from scratch, so Menu.reset must run before the items are added, and
	 * hides any leftover progress text.
	 */
	protected static void mainMenu(){
		progressText.enabled = false;
		int xPos = 40;
		Menu.reset();		
		if (isResume()){
			Menu.addMenuItem(new Menu(getString(STRING_RESUME), true, COMMAND_RESUME, xPos));
		}
		Menu.addMenuItem(new Menu(getString(STRING_ONE_PLAYER), true, COMMAND_ONE_PLAYER, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_TWO_PLAYER), true, COMMAND_TWO_PLAYER, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_SETTINGS), true, COMMAND_SETTINGS, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_STATISTICS), true, COMMAND_STATS, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, COMMAND_MAIN_EXIT, xPos));

		mc.repaint();
	}

	protected static void statsMenu(){
		int xPos = 40;
		Menu.reset();
		// Items with false and -1 are plain text lines; only the final "More" item can be
		// selected.
		Menu.addMenuItem(new Menu(getString(STRING_WINS) + Statistics.matchesWon, false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_LOSES) + Statistics.matchesLost, false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_POINTS), false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_WON) + Statistics.pointsWon, false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_LOST) + Statistics.pointsLost, false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_MORE), true, STATS_NEXT_PAGE, xPos));
		mc.repaint();
	}

	protected static void statsMenu2(){
		int xPos = 40;
		Menu.reset();
		Menu.addMenuItem(new Menu(getString(STRING_WINNING_STREAK), false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_LONGEST) + Statistics.longestWinningStreak, false, -1, xPos));
		// The current streaks are listed only while they are running (greater than 0).
		if (Statistics.currentWinningStreak > 0){
			Menu.addMenuItem(new Menu(getString(STRING_CURRENT) + Statistics.currentWinningStreak, false, -1, xPos));
		}
		Menu.addMenuItem(new Menu(getString(STRING_LOOSING_STREAK), false, -1, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_LONGEST) + Statistics.longestLoosingStreak, false, -1, xPos));
		if (Statistics.currentLoosingStreak > 0){
			Menu.addMenuItem(new Menu(getString(STRING_CURRENT) + Statistics.currentLoosingStreak, false, -1, xPos));
		}
		Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, STATS_EXIT, xPos));
		mc.repaint();
	}

	protected static void settingsMenu(){
		int xPos = 40;
		Menu.reset();
		Menu.addMenuItem(new Menu(getString(STRING_ROTATE) + getStrignYesOrNo(vertical), true, SETTINGS_ROTATE, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_GAMELENGTH) + matchLength, true, SETTINGS_MATCHLENGTH, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_ANIMATE) + getStrignYesOrNo(animate), true, SETTINGS_ANIMATE, xPos));
		String level = aiLevel == 0 ? getString(STRING_EASY) : (aiLevel == 1 ? getString(STRING_MEDIUM) : getString(STRING_HARD));
		Menu.addMenuItem(new Menu(getString(STRING_LEVEL) + level, true, SETTINGS_AILEVEL, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_TUTOR) + getStrignYesOrNo(tutor), true, SETTINGS_TUTOR, xPos));
		Menu.addMenuItem(new Menu(getString(STRING_EXIT), true, SETTINGS_EXIT, xPos));
		mc.repaint();
	}

	/**
	 * Any exception, such as a missing background image, is swallowed, so the objects after the
	 * failing step are not added and the main menu is not built.
	 */
	public void setup(){
		try	{
			// The image is anchored at its bottom-left corner to the canvas's bottom edge, so it
			// stays aligned to the bottom on any screen height.
			CanvasObject bgImage = new CanvasObject(Image.createImage("/media/bg.png"), 0, mc.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			mc.addObject(bgImage);
			mc.addObject(new CanvasObject(getString(STRING_RALRETEC), 30, 5, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)));

			mc.addObject(progressText);

			mainMenu();
		}
		catch (Exception ex) { }
	}

	public void startApp() throws MIDletStateChangeException
	{
		// When the platform restarts the app after a pause, only the running game is
		// reinitialised; the canvas and menus already exist.
		if (game != null){
			game.reinit();
		} else {
			// The language must load before setup, because setup builds menu labels through
			// getString.
			loadLanguage();
			// The instance must be set before any menu action, because the exit command calls
			// notifyDestroyed on it.
			this.instance = this;
			display = Display.getDisplay(this);
			// Settings load before setup, so the first menus and labels use the saved values.
			load();
			setup();
			display.setCurrent(mc);
			mc.repaint();
			Statistics.load();

			// Flushes pending paints, queues two 1x1 repaints, then flushes again so that they are
			// painted right away.
			mc.serviceRepaints();
			mc.repaint(2, 2, 1, 1);
			mc.repaint(5, 5, 1, 1);
			mc.serviceRepaints();

		}
	}
	protected void pauseApp() {}
	protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException{}

	/**
	 * A value of 0 begins loading: it clears the menu and shows the progress line. Later values
	 * only change the percentage. serviceRepaints paints each step at once.
	 */
	public static void setProgress(byte ai){
		if (ai == 0){
			Menu.reset();
			progressText.enabled = true;
		}
		progressText.setData(getString(STRING_LOADING_AI) + ai + " %");
		mc.repaint();
		mc.serviceRepaints();
	}


	// settings
	private void load()
	{
		// Stays true when the store is missing, cannot be read or holds a record that is not
		// exactly five bytes; save then writes the current field values.
		boolean reset = true;
		RecordStore rs = null;
		try	{
			rs = RecordStore.openRecordStore("BgSettings", false);

			if (rs != null)
			{
				// Byte layout is vertical, match length, animate, AI level, tutor; it must match
				// the order written in save.
				byte[] data = rs.getRecord(1);
				if (data != null && data.length == 5) // if new settings missing reset
				{
					reset = false;
					vertical = data[0] == 1;
					matchLength = data[1];
					animate = data[2] == 1;
					aiLevel = data[3];
					tutor = data[4] == 1;
				}
				rs.closeRecordStore();
			}
		}
		catch (Exception ex){
			try	{
				if (rs != null){
					rs.closeRecordStore();
				}
			} catch (Exception z){}
		}
		if (reset){
			save();
		}
	}

	/**
	 * Overwrites record index when the store already has at least that many records, otherwise
	 * appends a new record.
	 */
	private static void saveSetting(int index, byte[] data, RecordStore rs) throws Exception{
		if (rs.getNumRecords() >= index){
			rs.setRecord(index, data, 0, data.length);
		}else{
			rs.addRecord(data, 0, data.length);
		}
	}

	public static void save(){
		try
        {
			// Opening with create set makes the store on first use; record 1 then does not exist
			// yet, so the else branch adds it.
			RecordStore rs = RecordStore.openRecordStore("BgSettings", true);
			byte[] data = new byte[5];
			data[0] = (byte) (vertical ? 1 : 0);
			data[1] = matchLength;
			data[2] = (byte) (animate ? 1 : 0);
			data[3] = aiLevel;
			data[4] = (byte) (tutor ? 1 : 0);

			if (rs.getNumRecords() > 0){
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		}catch(Exception ex){}
	}


	/**
	 * Some commands rebuild the whole menu; the settings toggles only replace one item's label
	 * through Menu.changeMenuText. A pressed value of 2 steps a setting down, and any other value
	 * steps it up.
	 */
	public static void menuAction(int menuItem, int pressed){
		switch (menuItem){
			case COMMAND_RESUME:
				game = new Game();
				game.startGame();
				break;
			case COMMAND_ONE_PLAYER:
				// The progress screen is shown before the AI player is built, so the load
				// percentage is visible during construction.
				setProgress((byte)0);
				game = new Game(new HumanPlayer(), new BgLightPlayer(), matchLength);
				game.startGame();
				break;
			case COMMAND_TWO_PLAYER:
				game = new Game(new HumanPlayer(), new HumanPlayer(), matchLength);
				game.startGame();
				break;
			case COMMAND_SETTINGS:
				settingsMenu();
				break;
			case COMMAND_STATS:
				statsMenu();
				break;
			case COMMAND_MAIN_EXIT:
				instance.notifyDestroyed();
				break;
			case STATS_EXIT:
				mainMenu();
				break;
			case SETTINGS_ROTATE:
				vertical = !vertical;
				Menu.changeMenuText(SETTINGS_ROTATE, getString(STRING_ROTATE) + getStrignYesOrNo(vertical), mc);
				break;
			case SETTINGS_ANIMATE:
				animate = !animate;
				Menu.changeMenuText(SETTINGS_ANIMATE, getString(STRING_ANIMATE) + getStrignYesOrNo(animate), mc);
				break;
			case STATS_NEXT_PAGE:
				statsMenu2();
				break;
			case SETTINGS_MATCHLENGTH:
				// Example: 13 stepped up gives 15, which wraps to 1; 1 stepped down gives -1,
				// which wraps to 13.
				matchLength+= (pressed == 2 ? -2 : 2);
				if (matchLength < 0)
					matchLength = 13;
				else if (matchLength > 13)
					matchLength = 1;
				Menu.changeMenuText(SETTINGS_MATCHLENGTH, getString(STRING_GAMELENGTH) + matchLength, mc);
				break;
			case SETTINGS_AILEVEL:
				// Example: Hard (2) stepped up gives 3, which wraps to Easy (0); Easy stepped down
				// gives -1, which wraps to Hard.
				aiLevel+= (pressed == 2 ? -1 : 1);
				if (aiLevel < 0)
					aiLevel = 2;
				else if (aiLevel > 2)
					aiLevel = 0;
				Menu.changeMenuText(SETTINGS_AILEVEL, getString(STRING_LEVEL) + (aiLevel == 0 ? getString(STRING_EASY) : (aiLevel == 1 ? getString(STRING_MEDIUM) : getString(STRING_HARD))), mc);
				break;
			case SETTINGS_TUTOR:
				tutor = !tutor;
				Menu.changeMenuText(SETTINGS_TUTOR, getString(STRING_TUTOR) + getStrignYesOrNo(tutor), mc);
				break;
			case SETTINGS_EXIT:
				// Settings are written to storage only here, so changes made in the menu are kept
				// only after leaving the settings screen.
				save();
				mainMenu();
				break;
		}
	}
	public static String getString(String key){
		// A missing key falls back to the key itself, which is the English text.
		if (lang.containsKey(key)){
			return (String)lang.get(key);
		}
		return key; //return default text
	}
	public static String getStrignYesOrNo(boolean value){
		return value ? getString(STRING_YES) : getString(STRING_NO);
	}

	private static void loadLanguage(){
		// Only the language part is kept: "de-DE" becomes "de". A two-letter locale is used
		// exactly as given, without lowercasing.
		String key = System.getProperty("microedition.locale");
		if (key == null){
			return;
		}
		if (key.length() > 2){
			key = key.substring(0,2).toLowerCase();
		}
		// The leading "/" makes the path absolute.
		InputStream stream = RalreTec_2.class.getResourceAsStream("/lang/" + key);
		if (stream == null){
			return; // no language file for this locale
		}
		try{
			// each line is "key;translated text"
			while(stream.available() > 0){
				// Reading stops at CR, LF or end of stream. With CRLF line endings, the LF left
				// over is skipped at the start of the next pass.
				StringBuffer text = new StringBuffer();
				int value = stream.read();
				if (value == '\n'){
					value = stream.read();
				}
				while (value != 13 && value != 10 && value != -1){
					text.append((char)value);
					value = stream.read();
				}
				// Text after the first ';' is the translation. A line without ';' makes substring
				// throw, and the catch ends loading while keeping the lines already read.
				int comma = text.toString().indexOf(';');
				lang.put(text.toString().substring(0, comma), text.toString().substring(comma+1));
			}
			stream.close();
		} catch(Exception e){}
	}
}
