/*
 * Collects legal moves while enforcing the rules on the number of dice used, entering from the bar
 * and the higher die, and drops the moves already collected when a better kind of move arrives.
 */
package RalreTec.board;

import java.util.Vector;

	public class ValidMovesVector extends Vector
	{
		private byte nbrOfDices;
		private boolean highDiceUsed;
		
		public ValidMovesVector(int size)
		{
			super(size);
		}

		public synchronized void addElement(Move m, byte[] dices, Board board)
		{
			byte nbrOfMoves = m.getNbrOfMoves();

			// nbrOfDices is the largest sub-move count seen so far; shorter moves are refused and
			// a longer one empties the list.
			if (nbrOfMoves < nbrOfDices)
				return;

			byte barPos = (byte) (board.getMovingPlayer() == 1 ? 25 : 0);

			if (board.getCheckers(barPos) != 0)
			{
				byte bars = (byte) Math.abs(board.getCheckers(barPos));
				boolean valid = false;
				for (byte i = 0; i < m.getNbrOfMoves() && bars != 0; i++)
				{
					byte start = m.getMoves()[i << 1];
					if (start == barPos)
						bars--;
					else
						valid = true;
				}

				// A move that plays from another point while checkers remain on the bar is
				// refused; one made only of bar entries is kept.
				if (bars != 0 && valid)
					return;
			}

			if (nbrOfMoves > nbrOfDices)
			{
				this.removeAllElements();
				nbrOfDices = nbrOfMoves;
			}

			// With one sub-move on unequal dice the higher die wins: on 5 and 2, 13 to 11 is kept
			// until 13 to 8 arrives, which clears the list and sets highDiceUsed, after which
			// 2-step moves are refused.
			if (nbrOfMoves == 1 && dices[0] != dices[1])
			{
				byte lowDice = (byte)Math.min(dices[0],dices[1]);
				byte diff = (byte)Math.abs(m.getMoves()[0] - m.getMoves()[1]);
				if((diff == lowDice) && (highDiceUsed))
					return;
				if (diff > lowDice && !highDiceUsed)
				{
					highDiceUsed = true;
					this.removeAllElements();
				}
			}

			this.addElement(m);
		}
	}
