/*
 * Holds one turn's play as up to four (from, to) point pairs in an 8-byte array; nbrOfMoves counts
 * bytes, so pairs are half of it.
 */
package RalreTec.board;

	public class Move
	{
		private byte moves[] = new byte[8];
		private byte nbrOfMoves;
		
		public void addMove(byte start, byte dest)
		{
			moves[nbrOfMoves++] = start;
			moves[nbrOfMoves++] = dest;
		}
		public byte[] getLastMove()
		{
			return new byte[]{moves[nbrOfMoves-2],moves[nbrOfMoves-1]};
		}
		public byte[] getMoves()
		{
			return moves;
		}
		public Move(Move m)
		{
			System.arraycopy(m.moves, 0, moves, 0, 8);
			nbrOfMoves = m.nbrOfMoves;
		}
		public Move()
		{
		
		}		
		public void reset()
		{
			nbrOfMoves = 0;
		}
		public byte getNbrOfMoves()
		{
			return (byte)(nbrOfMoves>>1);
		}
		public Move reverse()
		{
			byte[] tmp = new byte[8];
			System.arraycopy(moves, 0, tmp, 0, 8);
			for(int i=0; i<8;i++)
				moves[i] = (byte)(tmp[i] == 0 && i%2 == 1 ? 0 : 25 - tmp[i]);
			return this;
		}
	}
