/*
 * Decides whether a cube should be doubled and taken in a match, working from a network's win and
 * gammon outputs. cubefulEquity turns those outputs into gammon rates per win and per loss and
 * asks Equity for the current and next cube windows. mwcStatic blends straight-line and window
 * equities into no-double, take and drop equities, and stores them as match-winning probabilities
 * in the given DoubleAnalyze. setDecision then compares those three probabilities. All values are
 * fixed point with 22 fractional bits, so ONE is 1.0.
 */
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
  /**
   * These are the doubler's match-winning probabilities, each (ONE + equity) / 2; for example,
   * equity 0.2 gives 0.6.
   */
  private long matchProbNoDouble, matchProbDoubleTake, matchProbDoubleDrop;

  /**
   * Truncates to four decimals. ONE/3 = 1398101 becomes 3333 ten-thousandths, and then
   * 13979615232/10000 = 1397961.
   */
  protected static long roundFloat(long x) {
    return ((((x*10000) >> BASE) << BASE)/10000);
  }

  static long estimateNR(Board pos) {
    int firstLeader = 0, secondLeader = 0, firstComeIn, secondComeIn;
    for (byte i = 1; i < 25; i++) {
      firstLeader += i*Math.max(pos.getCheckers(i), 0);
      secondLeader += i*Math.min(pos.getCheckers(25 - i), 0);
    }
    // Each checker on point 25 counts 50, and checkers on points 1 to 5 count 5 down to 1. The
    // second side mirrors this with point 0 and points 24 to 20, using negative counts.
    firstComeIn = (pos.getCheckers(25)*25) << 1;
    secondComeIn = (pos.getCheckers(0)*25) << 1;
    for (byte i = 0; i < 5; i++) {
      firstComeIn += Math.max(pos.getCheckers(i + 1), 0)*(5 - i);
      secondComeIn += Math.min(pos.getCheckers(24 - i), 0)*(5 - i);
    }
    // The smaller sum is divided by an integer divisor, so the quotient truncates toward zero.
    return (Math.min(secondComeIn, firstComeIn)/pipDivisor);
  }

  /* weight of the doubler's cube ownership; outside a race the fixed owned weight */
  private static long ownedCubeWeight(byte doublerAway, byte nonDoublerAway, byte cubeValue, long winGammonRate, 
                                      long loseGammonRate, Board position) {
    long amount;
    if (!position.isRace())
      return ownedWeight;
    Equity takerWindow = new Equity(), takerNextWindow = new Equity();
    // This is seen from the taker, so the two away scores and the two gammon rates swap places and
    // the cube is doubled.
    takerWindow.get(takerWindow, takerNextWindow, nonDoublerAway, doublerAway, (short) (cubeValue << 1), loseGammonRate, winGammonRate);
    long commonX = Math.min(takerWindow.xLow, takerNextWindow.xLow);
    long yHighDiff = (takerNextWindow.yHigh - takerWindow.yHigh);
    long diff = takerWindow.e(commonX) - takerNextWindow.e(commonX);
    if (diff != 0) {
      // The integer quotient of two fixed-point values makes ratio a plain whole number.
      // 2*ratio/(ratio + 1) is then formed in fixed point, so ratio 3 gives 1.5, and that is
      // scaled by the estimateNR term.
      long ratio = yHighDiff/diff;
      amount = ((254418L*estimateNR(position)) >> BASE)*((( ratio << 1) << BASE)/(ratio + 1)) >> BASE;
    } else
      amount = ONE;
    return amount;
  }

  private static long mwcStatic(Equity window, Equity nextWindow, long eq, long winGammonRate, long loseGammonRate, byte cube, byte doublerAway, byte nonDoublerAway, long weight, Board pos, DoubleAnalyze doubleDecision) {
    long dropEq, noDoubleEq, takeWindowEq, takeEq;
    // The cash line runs from the losing equity at 0 to the winning equity at ONE. Outside
    // window's range, the end segment that does not apply takes midEq.
    if (cube == 1) {
      Equity cashLine = new Equity(), segment = new Equity();
      cashLine.xLow = 0;
      cashLine.yLow = Equity.eWhenLose(loseGammonRate, doublerAway, nonDoublerAway, cube);
      cashLine.xHigh = ONE;
      cashLine.yHigh = Equity.eWhenWin(winGammonRate, doublerAway, nonDoublerAway, cube);
      long lowEq = 0;
      // lowEq joins the window's low end to the cash line's winning end, and it is only set while
      // eq is at or above window.xLow.
      if (eq >= window.xLow) {
        segment.copy(cashLine);
        segment.xLow = window.xLow;
        segment.yLow = window.yLow;
        lowEq = segment.y(eq);
      }
      long highEq = 0;
      // highEq joins the cash line's losing end to the window's high end, and it is only set while
      // eq is at or below window.xHigh.
      if (eq <= window.xHigh) {
        segment.copy(cashLine);
        segment.xHigh = window.xHigh;
        segment.yHigh = window.yHigh;
        highEq = segment.y(eq);
      }
      long midEq;
      if (eq > window.xHigh) {
        segment.copy(cashLine);
        segment.xLow = window.xHigh;
        segment.yLow = window.yHigh;
        midEq = segment.y(eq);
        highEq = midEq;
      } else if (eq < window.xLow) {
        segment.copy(cashLine);
        segment.xHigh = window.xLow;
        segment.yHigh = window.yLow;
        midEq = segment.y(eq);
        lowEq = midEq;
      } else
        midEq = window.y(eq);
      // midEq keeps weight, and the rest is split evenly between highEq and lowEq. With 0.65 this
      // is 0.65*mid + 0.175*(high + low), and the whole sum is shifted back once.
      noDoubleEq = weight*midEq + ((ONE - weight) >> 1)*(highEq + lowEq) >> BASE;
    } else {
      // a copy, so window keeps its ends for the segment test and the drop equity
      Equity segment = new Equity();
      segment.copy(window);
      segment.xHigh = ONE;
      segment.yHigh = Equity.eWhenWin(winGammonRate, doublerAway, nonDoublerAway, cube);
      // lineEq runs from the window's low end straight to the winning equity at ONE.
      long lineEq = segment.y(eq);
      long segmentEq;
      if (eq <= window.xHigh)
        segmentEq = window.y(eq);
      else {
        segment.xLow = window.xHigh;
        segment.yLow = window.yHigh;
        segmentEq = segment.y(eq);
      }
      long ownWeight = ownedCubeWeight(doublerAway, nonDoublerAway, cube, winGammonRate, loseGammonRate, pos);
      // ownWeight is 0.7 outside a race; in a race it is the estimate from ownedCubeWeight.
      noDoubleEq = ownWeight*segmentEq + (ONE - ownWeight)*lineEq >> BASE;
    }
    Equity takeSegment = new Equity();
    takeSegment.copy(nextWindow);
    takeSegment.xLow = 0;
    // The take line starts at the losing equity for the doubled cube. The byte cast wraps, so a
    // cube of 64 passes -128.
    takeSegment.yLow = Equity.eWhenLose(loseGammonRate, doublerAway, nonDoublerAway, (short) (byte) (cube << 1));
    long takeLineEq = takeSegment.y(eq);
    if (eq < nextWindow.xLow) {
      takeSegment.xHigh = nextWindow.xLow;
      takeSegment.yHigh = nextWindow.yLow;
      takeWindowEq = takeSegment.y(eq);
    } else
      takeWindowEq = nextWindow.y(eq);
    noDoubleEq = roundFloat(noDoubleEq);
    long takeWeight = ownedCubeWeight(doublerAway, nonDoublerAway, cube, winGammonRate, loseGammonRate, pos);
    // When the doubler's away score is no more than twice the cube, only the next window's equity
    // counts; otherwise it is blended with the take line.
    takeEq = (doublerAway <= cube*2 ? (takeWindowEq) :
        (takeWeight*takeWindowEq + (ONE - takeWeight)*takeLineEq >> BASE));
    takeEq = roundFloat(takeEq);
    // Dropping gives the doubler the window's high-end equity.
    dropEq = roundFloat(window.yHigh);
    if (doubleDecision != null) {
      // The shift applies after the addition, so this is (ONE + eq) / 2.
      doubleDecision.matchProbNoDouble = ONE + noDoubleEq >> 1;
      doubleDecision.matchProbDoubleTake = ONE + takeEq >> 1;
      doubleDecision.matchProbDoubleDrop = ONE + dropEq >> 1;
    }
    // If a take leaves the doubler less than a drop, the taker takes, and the doubler keeps the
    // better of take and no double. Otherwise the taker drops.
    return ((takeEq < dropEq) ? Math.max(takeEq, noDoubleEq) : Math.max(noDoubleEq, dropEq));
  }

  void cubefulEquity(DoubleAnalyze doubleDecision, Board board, long[] outputs, byte doublerAway, byte nonDoublerAway, byte cube) {

    long eq = outputs[Equity.WIN];
    long winGammonRate = outputs[Equity.WINGAMMON];
    long loseGammonRate = outputs[Equity.LOSEGAMMON];
    // Won gammons become a share of wins and lost gammons a share of losses. For example, eq 0.6
    // with 0.12 won gammons gives 0.2. A zero divisor gives 0.
    winGammonRate = ((eq > 0) ? ((winGammonRate << BASE)/eq) : 0);
    loseGammonRate = ((eq < ONE) ? ((loseGammonRate << BASE)/(ONE - eq)) : 0);
    Equity window = new Equity();
    Equity nextWindow = new Equity();
    // get fills both window and nextWindow, with the doubler's away score passed before the other
    // side's.
    window.get(window, nextWindow, doublerAway, nonDoublerAway, cube, winGammonRate, loseGammonRate);
    // This uses the centered weight of 0.65 for a first cube. The result reaches analyze only
    // through doubleDecision's fields.
    mwcStatic(window, nextWindow, eq, winGammonRate, loseGammonRate, cube, doublerAway, nonDoublerAway, centeredWeight, board, doubleDecision);
  }

  private void setDecision(long[] outputs) {
    // A take is chosen when the doubler's take probability is below the drop probability, that is,
    // when taking costs the doubler.
    this.actionTake = matchProbDoubleTake < matchProbDoubleDrop;
    if (this.actionTake)
      this.actionDouble = matchProbDoubleTake >= this.matchProbNoDouble;
     else
      this.actionDouble = outputs[Equity.WINGAMMON] == 0 || matchProbDoubleDrop > this.matchProbNoDouble;
  }

  /**
   * setDecision reads this object's fields while cubefulEquity fills decision's, so both must be
   * the same object. When canDouble is true, xAway is the doubler's score.
   */
  void analyze(DoubleAnalyze decision, long[] outputs, Board board, boolean canDouble, Game game) {
    cubefulEquity(decision, board, outputs, (canDouble ? game.xAway : game.oAway), (canDouble ? game.oAway : game.xAway), game.cube);
    this.setDecision(outputs);
  }

}
