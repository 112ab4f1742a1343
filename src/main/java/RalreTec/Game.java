/*
 * Holds the state of one backgammon match and drives it through its turns. The constructors start
 * a fresh match, copy one with the sides swapped, or restore one from the "BgResume" record store;
 * startGame then rolls for the opening turn. The static callbacks moveMade, onDouble and onResign
 * act on the shared instance in game and subtract points from xAway or oAway. They then either ask
 * the next player for a move or call gameEnded, which applies the Crawford rule, shows the result
 * and either deletes the saved match or resets the board for the next round.
 */
package RalreTec;

import RalreTec.ai.BgLightPlayer;
import RalreTec.board.Board;
import RalreTec.board.HumanPlayer;
import RalreTec.board.Move;
import RalreTec.board.Player;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.DeleteTextTask;

import java.util.Random;
import java.util.Timer;

import javax.microedition.rms.RecordStore;

public class Game {
	public Board board, previousBoard; 
	public Player players[];
	public static Game game;
	/**
	 * resumedDices is non-null only after a restore, until startGame consumes it; dices holds the
	 * current roll.
	 */
	public byte resumedDices[], dices[];
	/**
	 * xAway and oAway are the points each side still needs, so gameLength minus them is the score;
	 * a single-game match keeps both at 0.
	 */
	public byte gameLength, xAway, oAway;
	public byte cube;
	public boolean xOwns, isCrawford, postCrawford;
	private final static Random random=new Random();

	/**
	 * random.nextInt()%6 lies in -5..5, so the absolute value plus 1 is always 1..6.
	 */
	public static byte[] roll() {
		return new byte[]{(byte)(Math.abs(random.nextInt()%6)+1),
				(byte)(Math.abs(random.nextInt()%6)+1)};
	}

	/**
	 * Two minus the number of BgLightPlayer seats; statistics are recorded only when this is 1.
	 */
	public static byte numberOfPlayers() {
		return (byte) (2-(game.players[0] instanceof BgLightPlayer?1:0)-
				(game.players[1] instanceof BgLightPlayer?1:0));
	}

	/**
	 * Doubling needs a multi-game match outside the Crawford game and a cube of at most 64. The
	 * cube must also be centred (1) or owned by the mover, where xOwns matches the mover being
	 * player 1.
	 */
	public boolean mayDouble() {
		return (gameLength!=1 && !isCrawford
				&&(cube==1 || (board.getMovingPlayer()==1)==xOwns) && cube<=64);
	}

	/**
	 * Builds a copy from the other side's view by swapping the away counts and flipping cube
	 * ownership; players stays null and dices is the same array as in src.
	 */
	public Game(Game src) {
		board=new Board(src.board,true);
		xAway=src.oAway;
		oAway=src.xAway;
		cube=src.cube;
		isCrawford=src.isCrawford;
		xOwns=!src.xOwns;
		gameLength=src.gameLength;
		dices=src.dices;
	}

	public Game(Player player1, Player player2, byte length) {
		// The static callbacks all work on whichever Game was constructed last.
		game=this;
		board=new Board();
		this.players=new Player[]{player1, player2};
		gameLength=length;
		cube=1;
		isCrawford=false;
		if(gameLength==1) {
			xAway=0;
			oAway=0;
		} else {
			xAway=gameLength;
			oAway=gameLength;
		}
	}

	public void reinit() {
		RalreTec_2.display.setCurrent(BgCanvas.getInstance());
	}

	public void startGame() {
		RalreTec_2.display.setCurrent(BgCanvas.getInstance());
		// A non-null resumedDices holds the dice restored by Game(), so a resumed game skips the
		// opening roll.
		dices=resumedDices;
		if(resumedDices==null) {
			// Rerolls until the dice differ; the lower first die gives the opening turn to player
			// -1, so a roll of 2,5 starts with player -1.
			while(dices==null || dices[0]==dices[1]) {
				dices=roll();
			}
			if(dices[0]<dices[1]) {
				board.setMovingPlayer((byte)-1);
			}
		}
		BgCanvas.getInstance().onInitCall=(byte)(resumedDices==null?1:3);
		// Cleared so that a later startGame rolls afresh instead of reusing restored dice.
		resumedDices=null;
		BgCanvas.setBoard(board);
		previousBoard=new Board(board);
	}

	public static void playerDoubles() {
		game.players[game.board.getMovingPlayer()==1?1:0].takeDouble(
				game.board,game);
	}

	public static void playerResigns(byte points) {
		game.players[game.board.getMovingPlayer()==1?1:0].takeResign(
				game.board,game,points);
	}

	/**
	 * On acceptance the cube doubles and passes to the side that is not moving. On refusal the
	 * moving side's away count drops by the cube value, so cube 2 takes xAway from 5 to 3.
	 */
	public static void onDouble(boolean ok) {
		if(ok) {
			game.cube*=2;
			game.xOwns=(game.board.getMovingPlayer()!=1);
			BgCanvas.getInstance().onInitCall=1;
			BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_DOUBLE_ACCEPTED));
			new Timer().schedule(new DeleteTextTask(null),3000);
		} else {
			BgCanvas.setDisplayText(null);
			if(game.board.getMovingPlayer()==1) {
				game.xAway-=game.cube;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,game.cube,0);
				}
			} else {
				game.oAway-=game.cube;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,0,game.cube);
				}
			}
			game.gameEnded(game.board.getMovingPlayer()==1?Board.outputWin:Board.outputLoose);
		}
	}

	protected void gameEnded(int reason) {
		boolean gameOver=false;
		if(gameLength==1) {
			gameOver=true;
			if (numberOfPlayers()==1) {
				Statistics.update(reason>=Board.outputWin,reason<=Board.outputLoose,0,0);
			}
		} else {
			// The game after one side first reaches 1 away is the Crawford game, where mayDouble
			// is false. When it ends, postCrawford is set so the rule never applies twice; with
			// length 5, xAway reaching 1 makes the next round Crawford.
			if(isCrawford) {
				postCrawford=true;
				isCrawford=false;
			} else if(!postCrawford && (xAway==1 || oAway==1)) {
				isCrawford=true;
			}
			// Both sides are checked separately, and either reaching 0 or below ends the match.
			if(xAway<=0) {
				gameOver=true;
				if (numberOfPlayers()==1) {
					Statistics.update(true,false,0,0);
				}
			}
			if(oAway<=0) {
				gameOver=true;
				if (numberOfPlayers()==1) {
					Statistics.update(false,true,0,0);
				}
			}
		}
		String str=RalreTec_2.getString(RalreTec_2.STRING_WINS_THE)+(gameOver?
				RalreTec_2.getString(RalreTec_2.STRING_MATCH):RalreTec_2.getString(RalreTec_2.STRING_ROUND));
		if(reason>=Board.outputWin) {
			str=RalreTec_2.getString(RalreTec_2.STRING_BLACK)+str;
		} else {
			str=RalreTec_2.getString(RalreTec_2.STRING_WHITE)+str;
		}
		if(reason==Board.outputWinBackgammon || reason==Board.outputLooseBackgammon) {
			str+=RalreTec_2.getString(RalreTec_2.STRING_WITH_BG);
		} else if(reason==Board.outputWinGammon || reason==Board.outputLooseGammon) {
			str+=RalreTec_2.getString(RalreTec_2.STRING_WITH_GAMMON);
		}

		// The score shows points won, so length 5 with xAway 2 and oAway 4 reads "3:1(5)".
		if(gameLength!=1) {
			str+=". "+RalreTec_2.getString(RalreTec_2.STRING_SCORE)+(gameLength-xAway)+":"+
			(gameLength-oAway)+"("+gameLength+")";
		} else {
			str+=".";
		}
		DefaultCanvas nextCanvas=null;
		// At match end the saved record is deleted so it cannot be resumed; otherwise the cube and
		// board are reset for the next round.
		if(gameOver) {
			try {
				RecordStore.deleteRecordStore("BgResume");
			} catch (Exception ignored) {}
			RalreTec_2.getInstance().reinit();
			DefaultCanvas.setKeyListener(null);
			nextCanvas=RalreTec_2.getCanvas();
		} else {
			cube=1;
			BgCanvas.setMove(null);
			game.board=new Board();
			BgCanvas.getInstance().serviceRepaints();
			BgCanvas.getInstance().onInitCall=2;
		}

		BgCanvas.setDisplayText(str);
		new Timer().schedule(new DeleteTextTask(nextCanvas),3000);
	}

	/**
	 * The text-clearing timer is scheduled in both branches. An accepted resignation costs cube
	 * times howMuch, so cube 2 and howMuch 3 give 6 points. A rejection hands play to the seat
	 * opposite the one playerResigns asked.
	 */
	public static void onResign(boolean ok, byte howMuch) {
		new Timer().schedule(new DeleteTextTask(null),3000);
		if(ok) {
			BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_ACCEPTED));
			if(game.board.getMovingPlayer()==1) {
				game.oAway-=game.cube*howMuch;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,0,game.cube*howMuch);
				}
			} else {
				game.xAway-=game.cube*howMuch;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,game.cube*howMuch,0);
				}
			}
			game.gameEnded(game.board.getMovingPlayer()==1?3-howMuch:
				2+howMuch);
		} else {
			BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_REJECTED));
			game.players[game.board.getMovingPlayer()==1?0:1].getMove(
					game.mayDouble(),game,null,null);
		}
	}


	public static void moveMade(Move move) {
		game.board.makeMove(move,true);
		BgCanvas.setBoard(game.board);
		// tmp keeps the board from before this move, which goes to the next player together with
		// the move.
		Board tmp=game.previousBoard;
		game.previousBoard=new Board(game.board);
		byte winner=game.board.checkForWinner();
		if(winner==-1) {
			// A new roll is drawn and saved before the next player is asked, so a resume restores
			// this roll; exceptions from getMove are swallowed.
			game.dices=roll();
			game.saveGame();
			try {
				game.players[game.board.getMovingPlayer()==1?0:1].getMove(
						game.mayDouble(),game,tmp,move);
			} catch(Exception e) {
			}
		} else {
			// A plain win scores 1, a gammon 2 and a backgammon 3, times the cube, so a gammon at
			// cube 4 costs 8.
			int point=1;
			if(winner==Board.outputWinGammon || winner==Board.outputLooseGammon) {
				point=2;
			} else if(winner==Board.outputWinBackgammon || winner==Board.outputLooseBackgammon) {
				point=3;
			}
			if(winner>=Board.outputWin) {
				game.xAway-=point*game.cube;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,point*game.cube,0);
				}
			} else {
				game.oAway-=point*game.cube;
				if (numberOfPlayers()==1) {
					Statistics.update(false,false,0,point*game.cube);
				}
			}
			game.gameEnded(winner);
		}
	}


	/**
	 * Writes the board bytes followed by gameLength, oAway, xAway, cube, the two Crawford flags,
	 * both dice, the moving player, the number of players and xOwns. This is the same order the
	 * no-argument constructor reads them in. Record 1 is overwritten if present, and any exception
	 * yields false.
	 */
	public boolean saveGame() {
		try {
			RecordStore rs=RecordStore.openRecordStore("BgResume",true);
			// board followed by the match state
			byte[] data=new byte[37];
			int i=board.getBoard().length;
			System.arraycopy(board.getBoard(),0,data,0,i);
			data[i++]=gameLength;
			data[i++]=oAway;
			data[i++]=xAway;
			data[i++]=cube;
			data[i++]=(byte)(isCrawford?1:0);
			data[i++]=(byte)(postCrawford?1:0);
			data[i++]=dices[0];
			data[i++]=dices[1];
			data[i++]=board.getMovingPlayer();
			data[i++]=numberOfPlayers();
			data[i++]=(byte)(xOwns?1:0);
			if(rs.getNumRecords()>0) {
				rs.setRecord(1,data,0,data.length);
			} else {
				rs.addRecord(data,0,data.length);
			}
			rs.closeRecordStore();
			return true;
		} catch (Exception ignored) {}

		return false;
	}

	/**
	 * Restores the match written by saveGame. Players are created only for a stored count of 1
	 * (human and BgLightPlayer) or 2 (two humans), and game is set only if the whole read
	 * succeeds.
	 */
	public Game() {
		try {
			RecordStore rs=RecordStore.openRecordStore("BgResume",false);
			byte[] data=rs.getRecord(1);
			byte[] b=new byte[(new Board()).getBoard().length];
			System.arraycopy(data,0,b,0,b.length);
			board=new Board(b);
			int i=b.length;
			gameLength=data[i++];
			oAway=data[i++];
			xAway=data[i++];
			cube=data[i++];
			isCrawford=data[i++]==1;
			postCrawford=data[i++]==1;
			resumedDices=new byte[]{data[i],data[i+1]};
			i+=2;
			board.setMovingPlayer(data[i++]);
			if(data[i]==1) {
				RalreTec_2.setProgress((byte)0);
				this.players=new Player[]{new HumanPlayer(),new BgLightPlayer()};
			} else if(data[i]==2) {
				this.players=new Player[]{new HumanPlayer(),new HumanPlayer()};
			}
			i++;
			xOwns=(data[i]==1);
			rs.closeRecordStore();
			game=this;
		} catch(Exception ignored) {}
	}
}
