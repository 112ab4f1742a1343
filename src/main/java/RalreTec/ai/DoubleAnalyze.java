package RalreTec.ai;

import RalreTec.Game;
import RalreTec.board.Board;

public class DoubleAnalyze {
  private static final byte BASE = 22;
  private static final long ONE = 1 << BASE;
  private static final long pipDivisor = 68451041L;
  private static final long ownedWeight = 2936012L; // 0.7 in fixed point
  private static final long centeredWeight = 2726297L; // 0.65 in fixed point
  protected boolean actionDouble, actionTake;
  private long matchProbNoDouble, matchProbDoubleTake, matchProbDoubleDrop;

  /**
   * Truncates to four decimal places: ONE/3 = 1398101 becomes 1397961, or 0.3333. The arithmetic
   * shift floors negative values.
   */
  protected static long roundFloat(long x) {
    return ((((x*10000) >> BASE) << BASE)/10000);
  }

  /**
   * Positive counts belong to one side and negative counts to the other, so max and min keep one
   * side per sum. Points 25 and 0 count 50 per checker, and the five nearest points are weighted 5
   * down to 1. The result is an integer quotient.
   */
  static long estimateNR(Board pos) {
    int firstLeader = 0, secondLeader = 0, firstComeIn, secondComeIn;
    for (byte i = 1; i < 25; i++) {
      firstLeader += i*Math.max(pos.getCheckers(i), 0);
      secondLeader += i*Math.min(pos.getCheckers(25 - i), 0);
    }
    firstComeIn = (pos.getCheckers(25)*25) << 1;
    secondComeIn = (pos.getCheckers(0)*25) << 1;
    for (byte i = 0; i < 5; i++) {
      firstComeIn += Math.max(pos.getCheckers(i + 1), 0)*(5 - i);
      secondComeIn += Math.min(pos.getCheckers(24 - i), 0)*(5 - i);
    }
    return (Math.min(secondComeIn, firstComeIn)/pipDivisor);
  }

  /* weight of the doubler's cube ownership; outside a race the fixed owned weight */
  private static long positionFdt(byte doublerAway, byte nonDoublerAway, byte cubeValue, long nGammons, 
                                  long nBg, Board position) {
    long amount;
    if (!position.isRace())
      return ownedWeight;
    Equity dltEqurace1solid = new Equity(), solidDltRace = new Equity();
    // Equity is taken at twice the cube, with the away scores passed non-doubler first.
    dltEqurace1solid.get(dltEqurace1solid, solidDltRace, nonDoublerAway, doublerAway, (short) (cubeValue << 1), nBg, nGammons);
    long commonX = Math.min(dltEqurace1solid.xLow, solidDltRace.xLow);
    long yHighDiff = (solidDltRace.yHigh - dltEqurace1solid.yHigh);
    long diff = dltEqurace1solid.e(commonX) - solidDltRace.e(commonX);
    // ratio is an integer quotient of two fixed-point values, so it is a whole number. The scale
    // 2r/(r + 1) gives 1.0 for r = 1 and 1.5 for r = 3. A zero diff takes 1.0 instead of dividing.
    if (diff != 0) {
      long ratio = yHighDiff/diff;
      amount = ((254418L*estimateNR(position)) >> BASE)*((( ratio << 1) << BASE)/(ratio + 1)) >> BASE;
    } else
      amount = ONE;
    return amount;
  }

  private static long mwcStatic(Equity dltSol1, Equity dltSol2, long eq, long gamNw, long bgNw, byte cube, byte doublerAway, byte nonDoublerAway, long weight, Board pos, DoubleAnalyze doubleDecision) {
    long dltEqAfterDrop, dltEqAfterTake, fstAnswerDrpTk, secAnswerDrpTk;
    // The cash line runs from the losing equity at 0 to the winning equity at ONE. Outside
    // dltSol1's range, the end segment that does not apply takes midEq.
    if (cube == 1) {
      Equity cashLine = new Equity(), segment = new Equity();
      cashLine.xLow = 0;
      cashLine.yLow = Equity.eWhenLose(bgNw, doublerAway, nonDoublerAway, (short) cube);
      cashLine.xHigh = ONE;
      cashLine.yHigh = Equity.eWhenWin(gamNw, doublerAway, nonDoublerAway, cube);
      long lowEq = 0;
      if (eq >= dltSol1.xLow) {
        segment.copy(cashLine);
        segment.xLow = dltSol1.xLow;
        segment.yLow = dltSol1.yLow;
        lowEq = segment.y(eq);
      }
      long highEq = 0;
      if (eq <= dltSol1.xHigh) {
        segment.copy(cashLine);
        segment.xHigh = dltSol1.xHigh;
        segment.yHigh = dltSol1.yHigh;
        highEq = segment.y(eq);
      }
      long midEq;
      if (eq > dltSol1.xHigh) {
        segment.copy(cashLine);
        segment.xLow = dltSol1.xHigh;
        segment.yLow = dltSol1.yHigh;
        midEq = segment.y(eq);
        highEq = midEq;
      } else if (eq < dltSol1.xLow) {
        segment.copy(cashLine);
        segment.xHigh = dltSol1.xLow;
        segment.yHigh = dltSol1.yLow;
        midEq = segment.y(eq);
        lowEq = midEq;
      } else
        midEq = dltSol1.y(eq);
      // The shift covers the whole sum because >> binds looser than +. With weight 0.65, mid gets
      // 0.65 and high and low get 0.175 each.
      dltEqAfterTake = weight*midEq + ((ONE - weight) >> 1)*(highEq + lowEq) >> BASE;
    } else {
      // a copy, so dltSol1 keeps its window for the segment test and the drop equity
      Equity solidDltAns = new Equity();
      solidDltAns.copy(dltSol1);
      solidDltAns.xHigh = ONE;
      solidDltAns.yHigh = Equity.eWhenWin(gamNw, doublerAway, nonDoublerAway, cube);
      long lineEq = solidDltAns.y(eq);
      long segmentEq;
      if (eq <= dltSol1.xHigh)
        segmentEq = dltSol1.y(eq);
      else {
        solidDltAns.xLow = dltSol1.xHigh;
        solidDltAns.yLow = dltSol1.yHigh;
        segmentEq = solidDltAns.y(eq);
      }
      long ownWeight = positionFdt(doublerAway, nonDoublerAway, cube, gamNw, bgNw, pos);
      dltEqAfterTake = ownWeight*segmentEq + (ONE - ownWeight)*lineEq >> BASE;
    }
    Equity dltSolDrop = new Equity();
    dltSolDrop.copy(dltSol2);
    dltSolDrop.xLow = 0;
    dltSolDrop.yLow = Equity.eWhenLose(bgNw, doublerAway, nonDoublerAway, (short) (byte) (cube << 1));
    long takeLineEq = dltSolDrop.y(eq);
    if (eq < dltSol2.xLow) {
      dltSolDrop.xHigh = dltSol2.xLow;
      dltSolDrop.yHigh = dltSol2.yLow;
      fstAnswerDrpTk = dltSolDrop.y(eq);
    } else
      fstAnswerDrpTk = dltSol2.y(eq);
    dltEqAfterTake = roundFloat(dltEqAfterTake);
    long ddw = positionFdt(doublerAway, nonDoublerAway, cube, gamNw, bgNw, pos);
    // The take line is blended in only when doublerAway exceeds twice the cube.
    secAnswerDrpTk = (doublerAway <= cube*2 ? (fstAnswerDrpTk) :
        (ddw*fstAnswerDrpTk + (ONE - ddw)*takeLineEq >> BASE));
    secAnswerDrpTk = roundFloat(secAnswerDrpTk);
    dltEqAfterDrop = roundFloat(dltSol1.yHigh);
    // doubleDecision may be null, in which case only the returned equity is produced.
    if (doubleDecision != null) {
      // (ONE + e)/2 maps an equity in [-1, 1] to [0, 1], so an equity of 0 gives 0.5.
      doubleDecision.matchProbNoDouble = ONE + dltEqAfterTake >> 1;
      doubleDecision.matchProbDoubleTake = ONE + secAnswerDrpTk >> 1;
      doubleDecision.matchProbDoubleDrop = ONE + dltEqAfterDrop >> 1;
    }
    // The opponent picks whichever answer leaves the doubler less, and no double is weighed
    // against that answer.
    return ((secAnswerDrpTk < dltEqAfterDrop) ? Math.max(secAnswerDrpTk, dltEqAfterTake) : Math.max(dltEqAfterTake, dltEqAfterDrop));
  }

  void cubefulEquity0(DoubleAnalyze doubleDecision, Board board, long[] outputs, byte px, byte opp, byte cube) {

    long eq = outputs[0];
    long nGammons = outputs[1];
    long nBg = outputs[3];
    // Gammons become a share of wins and backgammons a share of losses. For example, eq 0.6 with
    // 0.12 gammons gives 0.2. A zero divisor gives 0.
    nGammons = ((eq > 0) ? ((nGammons << BASE)/eq) : 0);
    nBg = ((eq < ONE) ? ((nBg << BASE)/(ONE - eq)) : 0);
    Equity dltSolRace1 = new Equity();
    Equity dltSolRace2 = new Equity();
    dltSolRace1.get(dltSolRace1, dltSolRace2, px, opp, (short) cube, nGammons, nBg);
    mwcStatic(dltSolRace1, dltSolRace2, eq, nGammons, nBg, cube, px, opp, centeredWeight, board, doubleDecision);
  }

  private void setDecision(long[] raceOut) {
    // These are the doubler's chances, so a take is the answer that leaves the doubler less than a
    // drop.
    this.actionTake = matchProbDoubleTake < matchProbDoubleDrop;
    if (this.actionTake)
      this.actionDouble = matchProbDoubleTake >= this.matchProbNoDouble;
     else
      this.actionDouble = raceOut[1] == 0 || matchProbDoubleDrop > this.matchProbNoDouble;
  }

  /**
   * setDecision reads this object's fields while cubefulEquity0 fills decision's, so both must be
   * the same object. When canDouble is true, xAway is the doubler's score.
   */
  void analyze(DoubleAnalyze decision, long[] position0, Board b0, boolean canDouble, Game game) {
    cubefulEquity0(decision, b0, position0, (canDouble ? game.xAway : game.oAway), (canDouble ? game.oAway : game.xAway), game.cube);
    this.setDecision(position0);
  }

}
