/*
 * Keeps lifetime match results, point totals and streak lengths in static fields, persisted as
 * eight big-endian ints in record 1 of the "BgStats" store. load fills the fields once at
 * start-up, and update changes them after a match and then rewrites the whole record. Both methods
 * must read and write the ints in the same order.
 */
package RalreTec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Statistics
{
	public static int matchesWon;
	public static int matchesLost;
	public static int pointsWon;
	public static int pointsLost;
	public static int longestWinningStreak; //e.g. 7 wins in series
    public static int longestLoosingStreak;
    public static int currentWinningStreak;
    public static int currentLoosingStreak;

	/**
	 * If the store is absent or shorter than 32 bytes, the exception is swallowed and the fields
	 * not yet read keep their current values (zero at start-up).
	 */
	public final static void load() {
		try
		{
			RecordStore rs = RecordStore.openRecordStore("BgStats", false);
			byte[] recordData = rs.getRecord(1);
			DataInputStream dis = new DataInputStream( new ByteArrayInputStream( recordData ) );
			
			matchesWon = dis.readInt();
			matchesLost = dis.readInt();
			pointsWon = dis.readInt();
			pointsLost = dis.readInt();
			longestWinningStreak = dis.readInt();
			longestLoosingStreak = dis.readInt();
			currentWinningStreak = dis.readInt();
			currentLoosingStreak = dis.readInt();
			
			dis.close();
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * won takes priority over lost; when both are false only the point totals change. Example:
	 * current winning streak 4 and longest 4, a win makes both 5, then a loss resets the winning
	 * streak to 0 and starts a losing streak of 1.
	 */
	public final static void update(boolean won, boolean lost, int gamePointsWon, int gamePointsLost)
	{
		if (won) {
			matchesWon++;
			currentWinningStreak++;
			currentLoosingStreak = 0;
			longestWinningStreak = Math.max(longestWinningStreak, currentWinningStreak);
		} else
		if (lost) {
			matchesLost++;
			currentLoosingStreak++;
			currentWinningStreak = 0;
			longestLoosingStreak = Math.max(longestLoosingStreak, currentLoosingStreak);
		}
		pointsWon += gamePointsWon;
		pointsLost += gamePointsLost;

		try	{
			RecordStore rs = RecordStore.openRecordStore("BgStats", true);
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( boas );
		
			dos.writeInt(matchesWon);
			dos.writeInt(matchesLost);
			dos.writeInt(pointsWon);
			dos.writeInt(pointsLost);
			dos.writeInt(longestWinningStreak);
			dos.writeInt(longestLoosingStreak);
			dos.writeInt(currentWinningStreak);
			dos.writeInt(currentLoosingStreak);
			dos.close();

			// An empty new store gets its first record added, which becomes record 1 that load
			// reads.
			if (rs.getNumRecords() > 0){
				rs.setRecord(1, boas.toByteArray(), 0, boas.size());
			} else {
				rs.addRecord(boas.toByteArray(), 0, boas.size());
			}

			rs.closeRecordStore();
		}
		catch(Exception ex) {}
	}
}
