/*
 * Base class for players. Subclasses answer turn, double and resign prompts, and all share game,
 * the move being built, originalBoard as the position at the start of the turn, and board as the
 * working copy that makeMove rebuilds. ONE is the fixed-point unit 1<<22.
 */
package RalreTec.board;

import RalreTec.Game;
import RalreTec.graphics.BgCanvas;

import java.util.Vector;

	public abstract class Player
	{		
		protected Game game;
		protected Move move;

		protected Board originalBoard;
		protected Board board;
		
		protected static final byte BASE = 22;
		protected static final long ONE = 1L<<BASE;

		public abstract void getMove(boolean mayDouble, Game g, Board previousBoard, Move previousMove);

		public abstract void takeDouble(Board board, Game game);
		
		public abstract void takeResign(Board board, Game game, byte resignLevel);
		
		/**
		 * Returns the first move whose every destination is 0, or null; a move with no sub-moves
		 * also passes, since 0 equals 0.
		 */
		protected Move autoBearOff(Vector possibleMoves)
		{
	      for (int i=0; i<possibleMoves.size(); i++)
	      {
	    	  	byte count = 0;
	    	  	Move m = (Move) possibleMoves.elementAt(i);
		        for (byte j=0; j<m.getNbrOfMoves(); j++)
		        	count += (m.getMoves()[(j<<1)+1] == 0) ? 1 : 0;
		        
		        if (count == m.getNbrOfMoves())
		        	return m;
	      }

	      return null;
		}
		protected void makeMove(Move move)
		{
			this.move = new Move(move);

			board.copy(originalBoard);			
			board.makeMove(move, false);
			BgCanvas.setBoard(board);
			BgCanvas.removeSelection();
			BgCanvas.setMoveDone(true);
		}
	}
