/*
 * Runs a human player's turn on the board canvas through soft commands, arrow keys and pointer
 * taps. getMove sets the turn up: it copies the game board, takes over the canvas listeners and
 * then offers throw and double, or replay and confirm of the opponent's last move, or starts
 * checker selection from the legal moves for the dice. Selection alternates between picking a
 * source point and a destination. getValidPositions narrows validMoves to the moves that fit the
 * partial move and marks the points that may be picked, selectFirstAvailable moves the highlight,
 * and userSelected commits each pick. commandAction ends the turn by handing the move to Game,
 * first checking it against BgLightPlayer when the tutor option applies.
 */
package RalreTec.board;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.ai.BgLightPlayer;
import RalreTec.graphics.BgCanvas;
import RalreTec.graphics.DefaultCanvas;
import RalreTec.graphics.KeyListener;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

	/**
	 * Implements CommandListener for soft commands and KeyListener for keys; getMove also
	 * registers the player with BgCanvas as its pointer listener.
	 */
	public class HumanPlayer extends Player implements CommandListener, KeyListener
	{
		protected Board previousBoard; 		// For showMove last move
		protected Move previousMove;		// For showMove last move
		
		// Commands
		protected static final Command comAutoBearOff 	= new Command(RalreTec_2.getString(RalreTec_2.STRING_AUTO_BEAROFF), Command.SCREEN, 3);
		/**
		 * The last Command argument is the MIDP priority, where lower numbers rank higher, so
		 * confirm and continue (0) come before throw, accept and rethink (1).
		 */
		protected static final Command comConfirm 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_CONFIRM), Command.SCREEN, 0);
		protected static final Command comShowMove 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_SHOW_MOVE), Command.SCREEN, 6);
		protected static final Command comReset 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_RESET), Command.SCREEN, 2);
		protected static final Command comThrow 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_DICE), Command.SCREEN, 1);
		protected static final Command comDouble 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_DOUBLE), Command.SCREEN, 2);
		protected static final Command comResign 		= new Command(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_NORMAL), Command.SCREEN, 3);
		protected static final Command comResignGammon 	= new Command(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_GAMMON), Command.SCREEN, 4);
		protected static final Command comResignBackgammon = new Command(RalreTec_2.getString(RalreTec_2.STRING_RESIGN_BG), Command.SCREEN, 5);
		protected static final Command comAcceptDouble 	= new Command(RalreTec_2.getString(RalreTec_2.STRING_ACCEPT), Command.SCREEN, 1);
		protected static final Command comDrop 			= new Command(RalreTec_2.getString(RalreTec_2.STRING_DROP), Command.SCREEN, 2);
		protected static final Command comAcceptResign 	= new Command(RalreTec_2.getString(RalreTec_2.STRING_ACCEPT), Command.SCREEN, 1);
		protected static final Command comRejectResign 	= new Command(RalreTec_2.getString(RalreTec_2.STRING_REJECT), Command.SCREEN, 2);
		private static final Command comEndGame			= new Command(RalreTec_2.getString(RalreTec_2.STRING_END_GAME), Command.SCREEN, 10);
		private static final Command comRethink			= new Command(RalreTec_2.getString(RalreTec_2.STRING_RETHINK), Command.SCREEN, 1);
		private static final Command comContinue		= new Command(RalreTec_2.getString(RalreTec_2.STRING_CONTINUE), Command.SCREEN, 0);
		private static final Command comHint			= new Command(RalreTec_2.getString(RalreTec_2.STRING_HINT), Command.SCREEN, 3);
		
		// Directions for moving the current selection
		private static final byte NODIR = 0;
		private static final byte LEFT = 1;
		private static final byte RIGHT = 2;
		private static final byte UP = 3;
		private static final byte DOWN = 4;
		/**
		 * CLOSEST is used after a sub-move is played, to jump to the valid point nearest the point
		 * just played from.
		 */
		private static final byte CLOSEST = 5;
		
		/**
		 * Indexed by point 0..25, plus 26 for a bear-off destination, which would otherwise clash
		 * with point 0.
		 */
		private boolean[] validPositions = new boolean[27];
		/**
		 * Count of true entries in validPositions; hint and auto bear-off set it to 0 so the next
		 * press confirms.
		 */
		private byte nbrOfValidPositions;
		/**
		 * Starts at -1, which falls in the lower-row branch of selectFirstAvailable.
		 */
		private byte currentPos = -1;
		private byte selected = -1;			// SelectedPoint (checked with destinations)
		
		protected Vector validMoves;		// Keep PossibleMoves vector for continuing selection
		private boolean state = true;		// true = get source, false = destination
		/**
		 * While true the dice are not yet thrown, so FIRE and taps act as the throw command.
		 */
		protected boolean mayDouble;
		/**
		 * Stays set across turns while the game remains a race; getMove clears it as soon as it is
		 * not.
		 */
		private boolean autoBearOff = false;

		/**
		 * Computed at most once per turn, on the first confirm, and cleared by getMove.
		 */
		private Move tutorMove;
		/**
		 * The lowest equity a confirmed move may reach before the tutor warning is shown.
		 */
		private long tutorLimit;
		private BgLightPlayer tutor;
		/**
		 * True while the tutor warning is shown; FIRE or a tap with nothing to pick then means
		 * continue.
		 */
		private boolean warningUp;
		
		private byte resignLevel;
		/**
		 * Keeps only the candidates in validMoves that contain every sub-move already in the field
		 * move, then marks the points that may be picked next. Each partial sub-move claims at
		 * most one unmatched sub-move of a candidate (matched holds the four of a double), so a
		 * partial (8,5),(8,5) fits only candidates that hold that pair twice. In source state a
		 * point qualifies if an unmatched sub-move starts on the mover's checker there; in
		 * destination state the unmatched targets from selected qualify.
		 */
		private void getValidPositions()
		{
			Vector newValidMoves = new Vector();
			
			for (byte p=0; p<validPositions.length; p++)
				validPositions[p] = false;
			
			byte nbrOfMoves = move.getNbrOfMoves();
			Enumeration enumeration = validMoves.elements();
			// nbrOfMoves and moves come from the field move, the partial move; this local move
			// holds each candidate in turn.
			Move move;
			nbrOfValidPositions = 0;

			byte[] moves = this.move.getMoves();
			
			while(enumeration.hasMoreElements())
			{
				boolean[] matched = new boolean[4];
				move = (Move) enumeration.nextElement();				
				int matchCount = 0;
				byte[] candidateMoves = move.getMoves();
				for(byte m=0; m<nbrOfMoves; m++)
				{
					for(byte k=0; k<move.getNbrOfMoves(); k++)
					{
						if(!matched[k] && candidateMoves[k << 1] == moves[m << 1] && candidateMoves[(k << 1) + 1] == moves[(m << 1) + 1])
						{
							matchCount++;
							matched[k] = true;
							// Setting k to the bound ends the scan, so one partial sub-move
							// matches only one candidate sub-move.
							k = move.getNbrOfMoves();
						}
					}
				}
								
				if(matchCount == nbrOfMoves)
				{
					newValidMoves.addElement(move);

					if(state)
					{
						for(byte m=0; m<move.getNbrOfMoves(); m++)
						{
							byte pos = move.getMoves()[m << 1];
							// Counts are positive for player 1's checkers and negative for the
							// other's, so the product is positive only on the mover's points.
							if(!validPositions[pos] && !matched[m] && board.getCheckers(pos) * board.getMovingPlayer() > 0)	// Current player's own checker
							{
								nbrOfValidPositions++;
								validPositions[pos] = true;
							}
						}
					}
					else
					{
						for(byte m=0; m<move.getNbrOfMoves(); m++)
						{	
							if(!matched[m] && selected == move.getMoves()[m << 1])
							{
								byte target = move.getMoves()[(m << 1) + 1];
								// userSelected maps 26 back to 0 before the sub-move is recorded.
								if(target == 0)
									target = 26;
								if(!validPositions[target])
								{
									nbrOfValidPositions++;
									validPositions[target] = true;
								}
							}
						}
					}
				}
			}
			// Candidates that no longer fit are dropped for good; only a reset rebuilds the full
			// list.
			validMoves = newValidMoves;
		}

		/**
		 * board is a working copy, so picks never change game.board before Game.moveMade;
		 * originalBoard is a second copy that every rebuild starts from. Commands are removed
		 * first, so each call begins from an empty set.
		 */
		public synchronized void getMove(boolean mayDouble, Game game, Board previousBoard, Move previousMove)
		{
			if(autoBearOff && !game.board.isRace())
				autoBearOff = false;
			tutorMove = null;
			board = new Board(game.board);
			this.game = game;
			this.mayDouble = mayDouble;
			this.previousBoard = previousBoard;
			this.previousMove = previousMove;
			BgCanvas.getInstance().setCommandListener(this);
			BgCanvas.registerPointerListener(this);
			DefaultCanvas.setKeyListener(this);
			removeCommands();
			// Resign and end game are offered only before the throw or while the opponent's move
			// can be replayed.
			if(mayDouble || previousBoard != null)
			{
				BgCanvas.getInstance().addCommand(comResign);
				BgCanvas.getInstance().addCommand(comResignGammon);
				BgCanvas.getInstance().addCommand(comResignBackgammon);
				BgCanvas.getInstance().addCommand(comEndGame);
			}
			
			if(mayDouble)
			{
				BgCanvas.getInstance().addCommand(comThrow);
				BgCanvas.getInstance().addCommand(comDouble);
				if(previousBoard != null && previousMove != null)
					BgCanvas.getInstance().addCommand(comShowMove);
			}
			else
			{
				if(previousBoard != null && previousMove != null)
				{
					BgCanvas.getInstance().addCommand(comShowMove);
					BgCanvas.getInstance().addCommand(comConfirm);
				}
				else
				{
					// No doubling and no replay: the dice are thrown, so build the legal moves and
					// start selection.
					BgCanvas.setMove(this.game.dices);
					move = new Move();
					originalBoard = new Board(game.board);
					validMoves = board.getValidMoves(this.game.dices);
					// With no legal move the turn is complete at once and only confirm is offered.
					if(validMoves.size() == 0)
					{
						BgCanvas.setMoveDone(true);
						BgCanvas.getInstance().addCommand(comConfirm);
					}
					else
					{
						BgCanvas.getInstance().addCommand(comReset);

						if (!autoBearOff && game.board.isRace()) {
						      boolean allHome = true;
						      // Player 1 scans 7..24 and the other player 0..18. No own checker
						      // there means auto bear-off is offered; setting i to the bound ends
						      // the loop.
						      for (int i=(board.getMovingPlayer()==1?7:0); allHome && i<(board.getMovingPlayer()==1?25:19); i++)
						    	  	if (board.getCheckers(i) *  board.getMovingPlayer() > 0)
						    	  	{
						    	  		allHome = false;
						    	  		i = (board.getMovingPlayer()==1?25:19);
						    	  	}
						
						      if (allHome)
						    	  	BgCanvas.getInstance().addCommand(comAutoBearOff);	        
						}

						BgCanvas.setBoard(board);
						getValidPositions();
						// NODIR ends on the highest valid source, because each later match
						// overwrites the earlier one.
						selectFirstAvailable(NODIR);
						
						state = true;

						// Auto bear-off, when on, plays the whole move; otherwise a forced choice,
						// one legal move or one pickable point, is taken at once.
						if(!autoBearOff() && (validMoves.size() == 1 || nbrOfValidPositions == 1))
							userSelected();
					}
				}
			}
		}
		/**
		 * Moves the highlight in direction mode, treating 0..12 as the lower row and 13..25 as the
		 * upper row. Points are scanned in ascending order and later matches overwrite earlier
		 * ones unless a rule needs best == -1, so NODIR, UP and DOWN end on the highest qualifying
		 * index. CLOSEST keeps the lower index on ties: from 8, with 6 and 10 valid, it picks 6.
		 * If nothing qualifies, the highlight stays where it is.
		 */
		private void selectFirstAvailable(int mode)
		{
			byte best = -1;
			byte bestDist = 100;
			
			for(byte pos=0; pos<27; pos++)
			{
				if(validPositions[pos])
				{
					if(currentPos <= 12)
					{
						if((mode == NODIR) || // First selection from dice roll
							(mode == LEFT && (pos > currentPos && pos <= 12 && best == -1)) ||
							(mode == RIGHT && ((pos < currentPos) || (pos == 26))) ||
							(mode == UP && (pos > 12 && pos != 26)) ||
							(mode == CLOSEST && bestDist > Math.abs(currentPos-pos)))
						{
							best = pos;
							bestDist = (byte)Math.abs(best - currentPos);
						}
					}
					else
					{
						if((mode == NODIR) || // First selection from dice roll
							(mode == LEFT && (( pos < currentPos && pos > 12) || currentPos == 26 && best==-1)) ||
							(mode == RIGHT && ((pos > currentPos) && best == -1)) ||
							(mode == DOWN && (pos <= 12 && currentPos != 26)) ||
							(mode == CLOSEST && bestDist > Math.abs(currentPos-pos)))
						{
							best = pos;
							bestDist = (byte)Math.abs(best - currentPos);
						}
					}
				}
			}
			if(best == -1)
				return;			
	
			currentPos = best;
	
			// The second argument is true while a destination is being picked.
			BgCanvas.selectPoint(currentPos, !state);
		}
		/**
		 * Commits the highlighted point. In source state it records the point and switches to
		 * destination picking; in destination state it appends the sub-move, rebuilds board from
		 * originalBoard plus the whole partial move, and returns to source picking. If no point is
		 * left the move is complete and confirm is offered.
		 */
		private void userSelected()
		{
			if(mayDouble)
			{
				commandAction(comThrow, BgCanvas.getInstance());
				return;
			}
			
			if( nbrOfValidPositions > 0)
			{
				if(state)
				{
					selected = currentPos;
					state = false;
					getValidPositions();
	
					selectFirstAvailable(NODIR);
				}
				else
				{				
					byte target = currentPos;
					if(target == 26)
						target = 0;
	
					move.addMove(selected, target);
					
					BgCanvas.repaintPoint(selected);
					BgCanvas.repaintPoint(target);
					
					// An original value of exactly -movingPlayer means a single opposing checker,
					// which this sub-move hits.
					if(originalBoard.getBoard()[target] == - originalBoard.getMovingPlayer())			// Hit?
						BgCanvas.repaintPoint((byte)0);
					
					// Replaying the whole partial move on a fresh copy keeps board in step with
					// move, including hits from earlier sub-moves.
					board.copy(originalBoard);
					board.makeMove(move, false);
					state = true;
					getValidPositions();
	
					if(nbrOfValidPositions == 0)			// No targets = Done
					{
						BgCanvas.removeSelection();
	
						BgCanvas.getInstance().addCommand(comConfirm);
	
						BgCanvas.setMoveDone(true);
					}
					else
					{
						currentPos = selected;
						selectFirstAvailable(CLOSEST);
					}
				}
				// Forced choices are taken by recursion; each call either switches state or adds a
				// sub-move, and it stops once nbrOfValidPositions is 0.
				if(nbrOfValidPositions == 1 || (validMoves.size() == 1 && nbrOfValidPositions > 0))
					userSelected();
			}
			else
			{
				// With nothing to pick, FIRE continues past the tutor warning if it is up, and
				// otherwise confirms.
				commandAction(warningUp ? comContinue : comConfirm, BgCanvas.getInstance());
			}
		}

		/**
		 * In vertical layout each arrow turns a quarter: LEFT becomes DOWN, RIGHT becomes UP, UP
		 * becomes LEFT and DOWN becomes RIGHT.
		 */
		public void keyPressed(int keyCode, Canvas canvas) {
			
			if(keyCode == Canvas.LEFT)
				selectFirstAvailable(RalreTec_2.vertical ? DOWN:LEFT);
			else if(keyCode == Canvas.RIGHT)
				selectFirstAvailable(RalreTec_2.vertical ? UP:RIGHT);					
			else if(keyCode == Canvas.UP)
				selectFirstAvailable(RalreTec_2.vertical ? LEFT:UP);			
			else if(keyCode == Canvas.DOWN)
				selectFirstAvailable(RalreTec_2.vertical ? RIGHT:DOWN);				
			else if(keyCode == Canvas.FIRE)
				userSelected();
		}
		/**
		 * Removes every command this class declares, so each stage adds only its own.
		 */
		protected void removeCommands()
		{
			BgCanvas.getInstance().removeCommand(comConfirm);
			BgCanvas.getInstance().removeCommand(comAutoBearOff);
			BgCanvas.getInstance().removeCommand(comShowMove);
			BgCanvas.getInstance().removeCommand(comReset);
			BgCanvas.getInstance().removeCommand(comThrow);
			BgCanvas.getInstance().removeCommand(comResign);
			BgCanvas.getInstance().removeCommand(comResignGammon);
			BgCanvas.getInstance().removeCommand(comResignBackgammon);
			BgCanvas.getInstance().removeCommand(comDouble);
			BgCanvas.getInstance().removeCommand(comAcceptDouble);
			BgCanvas.getInstance().removeCommand(comDrop);
			BgCanvas.getInstance().removeCommand(comAcceptResign);
			BgCanvas.getInstance().removeCommand(comRejectResign);
			BgCanvas.getInstance().removeCommand(comEndGame);
			BgCanvas.getInstance().removeCommand(comContinue);
			BgCanvas.getInstance().removeCommand(comRethink);
			BgCanvas.getInstance().removeCommand(comHint);
		}

		/**
		 * The dispatcher for all commands; userSelected and userPressed also call it directly.
		 */
		public void commandAction(Command c, Displayable d)
		{
			// Rethink also matches the reset branch further down, so it closes the warning and
			// then rebuilds the move from scratch.
			if(c == comRethink)
			{
				warningUp = false;
				BgCanvas.setDisplayText(null);
				removeCommands();
				BgCanvas.getInstance().addCommand(comReset);
			}
			if ((c == comConfirm || c == comContinue))
			{			
				BgCanvas.setDisplayText(null);

				// The opponent's move was on show; confirming starts this player's own move.
				if(previousBoard != null)
				{
					getMove(false, game, null, null);
				}
				else
				{
					// The tutor check runs only on confirm, with the tutor option on, outside a
					// race, with a move built and a BgLightPlayer as players[1].
					if(c != comContinue && RalreTec_2.tutor && !game.board.isRace() && move != null && game.players[1] instanceof BgLightPlayer)
					{
						Game g = new Game(game);
						if(tutor == null)
							tutor = new BgLightPlayer();
						
						if(tutorMove == null)
						{
							// The best move is reversed, each point p becoming 25 - p, before a
							// hint replays it.
							tutorMove = tutor.getBestMove(g.board.getValidMoves(game.dices), g, false);
							if(tutorMove != null)
								tutorMove.reverse();
							
							// A confirmed move passes if its equity is no more than 1<<15 (32768)
							// below the tutor's best evaluation.
							tutorLimit = BgLightPlayer.bestMoveEval - (1<<15);
						}
						long[] eval = tutor.evaluate(board);
						// Element 0 is subtracted from ONE, and elements 1,2 swap places with 3,4
						// before equity is computed.
						long[] tutorEval = new long[]{ONE - eval[0], eval[3], eval[4], eval[1], eval[2]};
						if(tutorMove == null || tutor.equity(g, tutorEval, false) >= tutorLimit)
						{
							warningUp = false;
							BgCanvas.registerPointerListener(null);
							DefaultCanvas.setKeyListener(null);
							removeCommands();
							Game.moveMade(move);
						}
						else
						{
							BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_TUTOR_WARNING));
							removeCommands();
							BgCanvas.getInstance().addCommand(comContinue);
							BgCanvas.getInstance().addCommand(comRethink);
							warningUp = true;
						}
					}
					else
					{
						warningUp = false;
						BgCanvas.registerPointerListener(null);
						DefaultCanvas.setKeyListener(null);
						removeCommands();
						Game.moveMade(move);
					}
				}
			}
			else if ((c == comReset || c == comRethink))
			{
				// Reset undoes the partial move: board is restored, all legal moves are rebuilt
				// and source picking starts again. Hint is offered only here, once a tutor move
				// exists.
				d.removeCommand(comConfirm);
				if(tutorMove != null)
					BgCanvas.getInstance().addCommand(comHint);
				move.reset();
				board.copy(originalBoard);
				state = true;
				BgCanvas.setBoard(board);
				BgCanvas.setMoveDone(false);

				validMoves = originalBoard.getValidMoves(game.dices);
				getValidPositions();
				selectFirstAvailable(NODIR);
			}
			else if (c == comThrow)
			{
				removeCommands();
				// Calling getMove with mayDouble false and no previous move takes the dice path.
				getMove(false, game, null, null);
			}
			else if(c == comDouble)
			{
				removeCommands();
				Game.playerDoubles();
			}
			else if(c == comResign)
			{
				removeCommands();
				Game.playerResigns((byte)1);
			}
			else if(c == comResignGammon)
			{
				removeCommands();
				Game.playerResigns((byte)2);
			}
			else if(c == comResignBackgammon)
			{
				removeCommands();
				Game.playerResigns((byte)3);
			}
			else if(c == comAcceptDouble)
			{
				removeCommands();

				BgCanvas.setDisplayText(null);
				// The board canvas is shown again before Game receives the answer.
				RalreTec_2.display.setCurrent(BgCanvas.getInstance());
				Game.onDouble(true);
			}
			else if(c == comDrop)
			{
				removeCommands();

				BgCanvas.setDisplayText(null);
				RalreTec_2.display.setCurrent(BgCanvas.getInstance());
				Game.onDouble(false);
			}
			else if(c == comRejectResign)
			{
				BgCanvas.setDisplayText(null);
				
				Game.onResign(false, resignLevel);
			}
			else if(c == comAcceptResign)
			{
				BgCanvas.setDisplayText(null);
				
				Game.onResign(true, resignLevel);
			}
			else if(c == comShowMove)
			{
				BgCanvas.animateMove(previousBoard, previousMove);
				BgCanvas.setBoard(game.board);
			}
			else if(c == comEndGame)
			{
				Game.game = null;
				RalreTec_2.getInstance().reinit();
				RalreTec_2.display.setCurrent(RalreTec_2.getCanvas());
			}
			else if(c == comAutoBearOff)
			{
				BgCanvas.getInstance().removeCommand(comAutoBearOff);
				// The flag stays on for later turns until the game is no longer a race.
				autoBearOff = true;
				autoBearOff();
			}
			else if(c == comHint)
			{
				// The tutor's move is played in full; with validMoves and the count emptied, the
				// next FIRE or tap confirms.
				makeMove(tutorMove);
				validMoves.removeAllElements();
				BgCanvas.getInstance().addCommand(comConfirm);
				nbrOfValidPositions = 0;
			}
		}
		/**
		 * Returns true only when auto bear-off is on and a legal move bears off with every
		 * sub-move; the first such move is played.
		 */
		private boolean autoBearOff()
		{
			if(!autoBearOff)
				return false;
			
			Move mv = autoBearOff(validMoves);
			if(mv != null)
			{
				validMoves.removeAllElements();
				BgCanvas.getInstance().addCommand(comConfirm);
				nbrOfValidPositions = 0;
				makeMove(mv);
				return true;
			}
			return false;
		}
		/**
		 * Receives a tapped point, where -1 means no point.
		 */
		public void userPressed(byte currentPos)
		{
			// Only allow confirm to (re)show previous move
			if(previousBoard != null)
			{
				commandAction(mayDouble ? comThrow : comConfirm, BgCanvas.getInstance());
				return;
			}
			
			if (currentPos == -1)
			{
				if (warningUp)
					commandAction(comContinue, BgCanvas.getInstance());
				else if (mayDouble)
					commandAction(comThrow, BgCanvas.getInstance());
				else if (nbrOfValidPositions == 0)
					commandAction(comConfirm, BgCanvas.getInstance());
					
				return;
			}
			
			// A valid point acts as highlighting it and pressing FIRE.
			if(validPositions[currentPos])
			{
				this.currentPos = currentPos;
				keyPressed(Canvas.FIRE, BgCanvas.getInstance());
			}
			else
			{
				// Support for either user when bearing off
				if((currentPos == 0 && validPositions[25]) || (currentPos == 25 && validPositions[0]))
				{
					// 25 - currentPos swaps the two ends: a tap on 0 with 25 valid selects 25, and
					// the reverse.
					this.currentPos = (byte)(25 - currentPos);
					keyPressed(Canvas.FIRE, BgCanvas.getInstance());
				}
			}
		}
		/**
		 * The answer comes back as comAcceptDouble or comDrop through commandAction, which passes
		 * it to Game.onDouble.
		 */
		public void takeDouble(Board board, Game game)
		{
			BgCanvas.setDisplayText(RalreTec_2.getString(RalreTec_2.STRING_DOUBLE)+"?");
			BgCanvas.getInstance().addCommand(comAcceptDouble);
			BgCanvas.getInstance().addCommand(comDrop);
			BgCanvas.getInstance().setCommandListener(this);
		}
		/**
		 * resignLevel 1 is a normal resignation, 2 gammon, anything else backgammon; it is kept
		 * for the reply.
		 */
		public void takeResign(Board board, Game game, byte resignLevel)
		{
			this.resignLevel = resignLevel;
			
			BgCanvas.setDisplayText(
					(resignLevel == 1 ? RalreTec_2.getString(RalreTec_2.STRING_RESIGN_NORMAL) :
					(resignLevel == 2 ? RalreTec_2.getString(RalreTec_2.STRING_RESIGN_GAMMON) :
					RalreTec_2.getString(RalreTec_2.STRING_RESIGN_BG)))+"?");
			
			BgCanvas.getInstance().addCommand(comAcceptResign);
			BgCanvas.getInstance().addCommand(comRejectResign);
			BgCanvas.getInstance().setCommandListener(this);
		}
	}
