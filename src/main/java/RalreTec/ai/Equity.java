/*
 * Turns game outcome probabilities into a cubeful equity in 22-bit fixed point, where ONE stands
 * for 1.0, using a match equity table and post-Crawford chances loaded once in the static block.
 * Callers fix the match state with set, which stores away scores, cube value, ownership and the
 * Crawford flag, and calls recompute when scores or cube change; mwc then reads that state. For a
 * money game mwc adds weighted gammon terms directly. Otherwise get and the recursive getPre build
 * a straight-line window from win chance to equity between doubling points, which mwc adjusts for
 * backgammons, extends to game end and blends by cubeLife. The helpers y, x, e, r and reverse all
 * work on one instance's xLow, yLow, xHigh and yHigh.
 */
package RalreTec.ai;

import java.io.DataInputStream;
import java.io.IOException;

public class Equity {
    
    /**
     * Indexes into the probability array passed to mwc, each entry a fraction of ONE.
     */
    protected static final byte WIN = 0;
    protected static final byte WINGAMMON = 1;
    protected static final byte WINBACKGAMMON = 2;
    protected static final byte LOSEGAMMON = 3;
    protected static final byte LOSEBACKGAMMON = 4;
    
    /**
     * Match winning chances in thousandths, indexed [xAway-1][oAway-1] by prob.
     */
    private static short[][] equitiesTable;
    
    private static final byte BASE = 22;
    /**
     * 1 << 22 = 4194304 stands for probability 1 or equity +1, so a product of two such values is
     * shifted right by BASE once to stay on this scale.
     */
    private static final long ONE = (1L << BASE);
    
    /**
     * Indexed by away-1 through probPost; an away of zero or below yields ONE instead.
     */
    private static long[] postProbs;
    
    // values for 'x' (cubeful equities and errors)
    
    private long xCube2 = ONE, xCube3 = ONE;
    /**
     * Extra equity per unit of gammon (the 2 fields) and of backgammon over gammon (the 3 fields)
     * for x winning and x losing; they start at money values and recompute replaces them.
     */
    private long oCube2 = -ONE, oCube3 = -ONE;
    
    // fixed parameter for cubeful equities
    
    private static final long cubeLife = (long)(0.78 * ONE);
    
    // extreme values for median
    
    protected long xLow, yLow, xHigh, yHigh;
    
    /**
     * Match state written by set: points each side still needs (both zero means a money game),
     * cube value, whether x owns it, and the Crawford flag.
     */
    private byte xAway;
    private byte oAway;
    private byte cube = 1;
    private boolean xOwns;
    private boolean isCrawford;
    
    /**
     * Post-Crawford chance for the side needing away points; away 1 reads postProbs[0] = ONE/2.
     */
    private static final long probPost(int away) {
        return (away <= 0) ? ONE : postProbs[away - 1];
    }
    
    /**
     * A side at zero or below has already won; otherwise the entry in thousandths is rescaled,
     * e.g. 600 gives 600*ONE/1000 = 2516582.
     */
    private static long prob(int xAway, int oAway) {
        if (xAway <= 0)
            return ONE;
        if (oAway <= 0)
            return 0;
        return (equitiesTable[xAway - 1][oAway - 1] * ONE) / 1000;
    }
    
    /**
     * pr holds five fractions of ONE indexed WIN to LOSEBACKGAMMON. The match branch recasts them
     * in x's terms and flips the sign at the end when x is not on roll, so the result belongs to
     * the side on roll.
     */
    public long mwc(long[] pr, boolean xOnRoll) {
        // return the money equity, using the match equity table if
        // scores permit
        
        if (xAway == 0 && oAway == 0) {
            // Equity 2*win - 1 plus gammon and backgammon terms; with the default weights ONE and
            // -ONE both branches add wg + wbg - lg - lbg.
            long y = (pr[WIN] << 1) - ONE;
            
            long ys;
            if (xOnRoll)
                ys = y + ((xCube2 * pr[WINGAMMON]) >> BASE) + ((xCube3 * pr[WINBACKGAMMON]) >> BASE) +
                        ((oCube2 * pr[LOSEGAMMON]) >> BASE) + ((oCube3 * pr[LOSEBACKGAMMON]) >> BASE);
            else
                ys = y - ((oCube2 * pr[WINGAMMON]) >> BASE) - ((oCube3 * pr[WINBACKGAMMON]) >> BASE) -
                        ((xCube2 * pr[LOSEGAMMON]) >> BASE) - ((xCube3 * pr[LOSEBACKGAMMON]) >> BASE);
            
            return ys;
        }
        
        // win, wg, lose and lg are x's chances: when x is not on roll the win chance is
        // complemented and the gammon entries swap.
        long win = xOnRoll ? pr[WIN] : ONE - pr[WIN];
        long wg = xOnRoll ? pr[WINGAMMON] : pr[LOSEGAMMON];
        long lose = ONE - win;
        long lg = xOnRoll ? pr[LOSEGAMMON] : pr[WINGAMMON];
        
        // Conditional gammon rates as fractions of ONE, e.g. wg = 0.2*ONE with win = 0.5*ONE gives
        // gammon = 0.4*ONE; a zero denominator yields 0 instead of dividing.
        long gammon = (win > 0) ? (wg << BASE) / win : 0;
        long gammonLoss = (lose > 0) ? (lg << BASE) / lose : 0;
        
        Equity tempx = new Equity();
        // The swapped call also swaps the gammon rates so each side keeps its own.
        if ((cube != 1) && !xOwns && !isCrawford) {
            /*
             * The equity is computed from O's side with the away values
             * swapped, then reversed.
             */
            get(tempx, null, oAway, xAway, cube, gammonLoss, gammon, false);
            tempx.reverse();
        } else
            get(tempx, null, xAway, oAway, cube, gammon, gammonLoss, isCrawford);
        
        // Games count mult2 points: the cube value, except 2 at cube 1 outside Crawford with a
        // side 1-away.
        short mult2 = cube;
        if ((cube == 1) && (xAway == 1 || oAway == 1) && !isCrawford)
            mult2 = 2;
        
        long wbg = xOnRoll ? pr[WINBACKGAMMON] : pr[LOSEBACKGAMMON];
        // Share of gammon wins that are backgammons, with the same scale and zero guard as gammon.
        long backWin = (wg > 0) ? (wbg << BASE) / wg : 0;
        
        long lbg = xOnRoll ? pr[LOSEBACKGAMMON] : pr[WINBACKGAMMON];
        long backLoss = (lg > 0) ? (lbg << BASE) / lg : 0;
        
        // Gain of a backgammon over a gammon win, 3*mult2 against 2*mult2 points, read from the
        // post-Crawford table when O is 1-away.
        long winAdjust2 = (oAway > 1) ? value(xAway - 3 * mult2, oAway) - value(xAway - (mult2 << 1), oAway) :
            ePost(xAway - 3 * mult2) - ePost(xAway - (mult2 << 1));
        
        // backWin*gammon is the backgammon share of wins, so yHigh grows by that share of the
        // gain. It is clamped to ONE to keep the equity in range.
        tempx.yHigh = tempx.yHigh + (((backWin * gammon) >> BASE) * winAdjust2 >> BASE);
        if (tempx.yHigh > ONE)
            tempx.yHigh = ONE;
        
        // Mirror for losses; when x is 1-away, O's post-Crawford gain is negated into x's terms.
        long loseAdjust2 = (xAway > 1) ? value(xAway, oAway - 3 * mult2) - value(xAway, oAway - 2 * mult2) :
            -(ePost(oAway - 3 * mult2) - ePost(oAway - 2 * mult2));
        
        tempx.yLow = tempx.yLow + (((backLoss * gammonLoss) >> BASE) * loseAdjust2 >> BASE);
        if (tempx.yLow < -ONE)
            tempx.yLow = -ONE;
        
        // tempy keeps the window before the extension below, for the no-double average.
        Equity tempy = new Equity();
        tempy.copy(tempx);
        
        // A win chance outside the window moves the near end inward and sets the far end to the
        // game-over equity at 0 or ONE, so y(win) interpolates rather than extrapolates.
        if (win > tempx.xHigh) { /* on roll wins and exceeds the
                                     * given xHigh */
            tempx.xLow = tempx.xHigh;
            tempx.yLow = tempx.yHigh;
            tempx.xHigh = ONE;
            tempx.yHigh = eWhenWin(gammon, backWin, xAway, oAway,
                    mult2);
        } else if (win < tempx.xLow) {
            // on roll loses and below the xLow
            
            tempx.xHigh = tempx.xLow;
            tempx.yHigh = tempx.yLow;
            tempx.xLow = 0;
            tempx.yLow = eWhenLose(gammonLoss, backLoss, xAway, oAway,
                    mult2);
        }
        
        // 'x' value, will be our ultimate result, if we really can
        // double, as the probability win = win.
        
        long x = tempx.y(win);
        
        // adjust average, IF, priori, there are both potential wins and losses
        
        long y;
        // With a side 1-away y equals x; otherwise y leans toward game-end equities valued at the
        // real cube.
        if (xAway != 1 && oAway != 1) {
            // v0 and v1 are game-end equities at the real cube, reused from tempx when it already
            // reaches that end.
            long v0 = (tempx.xHigh == ONE) ? tempx.yHigh
                : eWhenWin(gammon, backWin, xAway, oAway, cube);
            
            long v1 = (tempx.xLow == 0) ? tempx.yLow
                : eWhenLose(gammonLoss, backLoss, xAway, oAway, cube);
            
            /*
             * If we don't double, then the simplest average between potential
             * wins, and potential losses. The loss being minor or major,
             * depending on the fact the player will accept or not.
             */
            if (cube == 1) {
                // Each case averages two lines: inside the window, the line from (0, v1) and the
                // line to (ONE, v0); outside it, x and the original window stretched to that end.
                if (win > tempy.xHigh) {
                    // on roll wins, and exceeds given xHigh
                    tempy.xHigh = ONE;
                    tempy.yHigh = v0;
                    y = ((tempy.y(win) + x) >> 1);
                } else if (win < tempy.xLow) {
                    // on roll loses, and goes below the given xLow
                    tempy.xLow = 0;
                    tempy.yLow = v1;
                    y = ((tempy.y(win) + x) >> 1);
                } else {
                    tempy.xLow = 0;
                    tempy.yLow = v1;
                    long yLow = tempy.y(win);
                    tempx.xHigh = ONE;
                    tempx.yHigh = v0;
                    y = (yLow + tempx.y(win)) >> 1;
                }
            } else {
                /*
                 * Now this is even simplier, we suppose that on roll accept
                 * ALWAYS, or refuse ALWAYS.
                 */
                if (xOwns) {
                    // With a raised cube only one end is stretched: toward a win if x owns the
                    // cube, else toward a loss.
                    tempx.xHigh = ONE;
                    tempx.yHigh = v0;
                } else {
                    tempx.xLow = 0;
                    tempx.yLow = v1;
                }
                y = tempx.y(win);
            }
        } else
            y = x;
        
        // final equity: cubeLife * x + (1 - cubeLife) * y
        
        long ys = ((cubeLife * x + ((ONE - cubeLife) * y)) >> BASE);
        
        // Undoes the recast to x's terms when O is on roll.
        if (xOnRoll)
            return ys;
        else
            return -ys;
    }
    
    /**
     * Fills tempx with the window for a cube worth mult, recursing with mult doubled until a
     * side's away value is reached. toggle true gives x the cube at this level: the upper end is
     * x's cash point found on the next level's line, or a match win once xAway <= mult, and the
     * lower end is losing the game at mult; toggle false mirrors this for O.
     */
    private static void getPre(Equity tempx, Equity tempy, int xAway, int oAway,
            short mult, boolean toggle, long xWinRate, long oWinRate) {
        long equityLow, equityHigh;
        
        // Centered cube: xLow is where the line with x owning 2 falls to the equity of passing O's
        // double, xHigh where the line with O owning 2 reaches the equity of O passing.
        if (mult == 1) {
            // we think the game is won/lost by certains % (depending of type of
            // match), what is the most likely score ?
            getPre(tempx, null, xAway, oAway, (short)(mult << 1), true, xWinRate, oWinRate);
            
            equityLow = value(xAway, oAway - mult);
            
            long xLow = tempx.x(equityLow);
            
            getPre(tempx, null, xAway, oAway, (short)(mult << 1), false, xWinRate, oWinRate);
            equityHigh = value(xAway - mult, oAway);
            long xHigh = tempx.x(equityHigh);
            
            // tempy receives the O-owns-2 window before tempx is overwritten.
            if (tempy != null)
                tempy.copy(tempx);
            
            tempx.xLow = xLow;
            tempx.yLow = equityLow;
            tempx.xHigh = xHigh;
            tempx.yHigh = equityHigh;
            return;
        } else if (toggle) {
            // Winning a game at this cube wins the match, so the upper end is (ONE, ONE); tempy's
            // lower end uses four times mult.
            if (xAway <= mult) {
                tempx.xHigh = ONE;
                tempx.yHigh = ONE;
                
                if (tempy != null) {
                    tempy.xHigh = ONE;
                    tempy.yHigh = ONE;
                    tempy.xLow = 0;
                    tempy.yLow = eqWhenLose(oWinRate, xAway, oAway, (short)(mult << 2));
                }
            } else {
                getPre(tempx, null, xAway, oAway, (short)(mult << 1), !toggle, xWinRate,
                        oWinRate);
                
                equityHigh = value(xAway - mult, oAway);
                
                long xHigh = tempx.x(equityHigh);
                
                if (tempy != null)
                    tempy.copy(tempx);
                tempx.yHigh = equityHigh;
                tempx.xHigh = xHigh;
            }
            
            // Lower end is x losing the game at mult, with gammons weighted by oWinRate.
            tempx.yLow = eqWhenLose(oWinRate, xAway, oAway, mult);
            tempx.xLow = 0;
        } else {
            // Mirror for O: losing a game at this cube loses the match, so the lower end is (0,
            // -ONE).
            if (oAway <= mult) {
                tempx.xLow = 0;
                tempx.yLow = -ONE;
                
                if (tempy != null) {
                    tempy.xLow = 0;
                    tempy.yLow = -ONE;
                    tempy.xHigh = ONE;
                    tempy.yHigh = eqWhenWin(xWinRate, xAway, oAway,
                            (short)(mult << 2));
                }
            } else {
                getPre(tempx, null, xAway, oAway, (short)(mult << 1), !toggle, xWinRate,
                        oWinRate);
                
                equityLow = value(xAway, oAway - mult);
                long xLow = tempx.x(equityLow);
                
                if (tempy != null)
                    tempy.copy(tempx);
                
                tempx.xLow = xLow;
                tempx.yLow = equityLow;
            }
            
            tempx.xHigh = ONE;
            tempx.yHigh = eqWhenWin(xWinRate, xAway, oAway, mult);
        }
    }
    
    /**
     * Handles scores with a side 1-away, else calls getPre with toggle true, which matters only
     * above cube 1; equ2, when given, receives a second window.
     */
    void get(Equity equ, Equity equ2, int xAway, int oAway, short mult,
            long xWinRate, long oWinRate) {
        if (xAway <= 1 || oAway <= 1) {
            // One game decides the match, so equity runs straight from -ONE to ONE.
            if (xAway == 1 && oAway == 1) {
                equ.xHigh = ONE;
                equ.yHigh = ONE;
                equ.xLow = 0;
                equ.yLow = -ONE;
                if (equ2 != null)
                    equ2.copy(equ);
            } else if (mult == 1) {
                // Post-Crawford, centered cube: works from the side not 1-away, caps the window
                // where that side's line reaches the equity of cashing one point, then reverses to
                // x's view when x is the 1-away side.
                int away = (xAway == 1) ? oAway : xAway;
                long winning = (xAway == 1) ? oWinRate : xWinRate;
                
                equ.xLow = 0;
                equ.yLow = -ONE;
                equ.xHigh = ONE;
                equ.yHigh = eWhenWinPost(winning, away, (short)(mult << 1));
                
                long y = ePost(away - mult);
                long x = equ.x(y);
                if (equ2 != null)
                    equ2.copy(equ);
                equ.xHigh = x;
                equ.yHigh = y;
                
                if (xAway == 1) {
                    equ.reverse();
                    if (equ2 != null)
                        equ2.reverse();
                }
            } else if (oAway == 1) {
                equ.xLow = 0;
                equ.yLow = -ONE;
                equ.xHigh = ONE;
                equ.yHigh = eWhenWinPost(xWinRate, xAway, (short)(mult << 1));
                if (equ2 != null)
                    equ2.copy(equ);
            } else {
                // x 1-away, raised cube: the upper end is a match win and the lower end O winning
                // at mult.
                equ.xHigh = ONE;
                equ.yHigh = ONE;
                equ.xLow = 0;
                equ.yLow = -eWhenWinPost(oWinRate, oAway, mult);
                if (equ2 != null) {
                    equ2.copy(equ);
                    equ2.yLow = -eWhenWinPost(oWinRate, oAway, (short)(mult << 2));
                }
            }
        } else
            getPre(equ, equ2, xAway, oAway, mult, true, xWinRate, oWinRate);
        
    }
    
    public void get(Equity equ, Equity equ2, int xAway, int oAway, short mult,
            long xWinRate, long oWinRate, boolean isCrawford) {
        
        // in the Crawford game, the equity of the player at 1-away
        // is computed from the other side and reversed
        
        if (!isCrawford)
            get(equ, equ2, xAway, oAway, mult, xWinRate, oWinRate);
        else {
            // Crawford: the window is built at cube 1 from the trailing side's view; when x is
            // 1-away that side is O, so the result is reversed.
            if (xAway == 1) {
                getCrawfordEq(equ, oAway, oWinRate);
                equ.reverse();
            } else
                getCrawfordEq(equ, xAway, xWinRate);
            
            if (equ2 != null)
                equ2.copy(equ);
        }
    }
    
    private void getCrawfordEq(Equity equ, int away, long winRate) {
        equ.xLow = 0;
        equ.yLow = -ONE;
        equ.xHigh = ONE;
        equ.yHigh = eWhenWinPost(winRate, away, (short)1);
    }
    
    /**
     * Equity 2p - 1 of prob, e.g. p = ONE/2 gives 0.
     */
    private static long value(int xAway, int oAway) {
        return (prob(xAway, oAway) << 1) - ONE;
    }
    
    private static long ePost(int away) {
        return (probPost(away) << 1) - ONE;
    }
    
    /**
     * Game won at cube mult: share p is a gammon worth 2*mult points, the rest single; both
     * products carry two ONE factors, so the sum is shifted once.
     */
    private static long eWhenWinPost(long p, int away, short mult) {
        long y = p * ePost(away - (mult << 1))
        + ((ONE - p) * ePost(away - mult));
        return y >> BASE;
    }
    
    /**
     * Same as the post-Crawford form, read from the match table with O's score fixed.
     */
    private static long eqWhenWin(long p, int xAway, int oAway, short mult) {
        long y = p * value(xAway - (mult << 1), oAway)
        + ((ONE - p) * value(xAway - mult, oAway));
        return y >> BASE;
    }
    
    /**
     * Single win at mult with weight 1-p, gammons weight p, of which share p2 are backgammons at
     * 3*mult; the inner shift removes the extra ONE from the p2 products.
     */
    private long eWhenWin(long p, long p2, byte xAway, byte oAway, short mult) {
        if (xAway == 1)
            return ONE;
        else if (oAway == 1)
            return eWhenWinPost(p, p2, xAway, mult);
        else {
            long y = (ONE - p) * value(xAway - mult, oAway)
                    + p * (((ONE - p2) * value(xAway - (mult << 1), oAway) + p2
                    * value(xAway - 3 * mult, oAway)) >> BASE);
            return y >> BASE;
        }
    }
    
    private static long eWhenWinPost(long p, long p2, int away, short mult) {
        long y = (ONE - p) * ePost(away - mult) + p
                * (((ONE - p2) * ePost(away - (mult << 1)) + p2
                * ePost(away - 3 * mult)) >> BASE);
        return y >> BASE;
    }
    
    /**
     * Loss counterpart: a single, gammon or backgammon loss lowers oAway by mult, 2*mult or
     * 3*mult.
     */
    private long eWhenLose(long p, long p2, byte xAway, byte oAway, short mult) {
        if (oAway == 1)
            return -ONE;
        else if (xAway == 1)
            return -eWhenWinPost(p, p2, oAway, mult);
        else {
            long y = (ONE - p) * value(xAway, oAway - mult) + p
                    * (((ONE - p2) * value(xAway, oAway - (mult << 1)) + p2
                    * value(xAway, oAway - 3 * mult)) >> BASE);
            return y >> BASE;
        }
    }
    
    /**
     * Backgammon-free variants dispatching the same 1-away cases as the instance methods.
     */
    protected static final long eWhenLose(long p, byte xAway, byte oAway, short mult) {
        if (oAway == 1)
            return -ONE;
        else if (xAway == 1)
            return -eWhenWinPost(p, oAway, mult);
        else
            return eqWhenLose(p, xAway, oAway, mult);
    }
    
    protected static final long eWhenWin(long p, byte xAway, byte oAway, byte mult) {
        if (xAway == 1)
            return ONE;
        else if (oAway == 1)
            return eWhenWinPost(p, xAway, mult);
        else
            return eqWhenWin(p, xAway, oAway, mult);
    }
    
    private static long eqWhenLose(long p, int xAway, int oAway, short mult) {
        long y = p * value(xAway, oAway - (mult << 1)) + ((ONE - p) * value(xAway, oAway - mult));
        return y >> BASE;
    }
    
    void copy(Equity eq) {
        xLow = eq.xLow;
        yLow = eq.yLow;
        xHigh = eq.xHigh;
        yHigh = eq.yHigh;
    }
    
    /**
     * Linear interpolation, also beyond the ends; needs xHigh != xLow or the long division throws
     * ArithmeticException. With (0, -ONE) to (ONE, ONE), X = ONE/2 gives 0.
     */
    protected long y(long X) {
        return yLow + ((yHigh - yLow) * (X - xLow)) / (xHigh - xLow);
    }
    
    /**
     * Inverse of y: the win chance where the line reaches equity Y; needs yHigh != yLow.
     */
    protected long x(long Y) {
        return xLow + (((xHigh - xLow) * (Y - yLow)) / (yHigh - yLow));
    }
    
    /**
     * Like y but clamped to the end equities outside [xLow, xHigh].
     */
    protected long e(long X) {
        if (X <= xLow)
            return yLow;
        else if (X >= xHigh)
            return yHigh;
        return y(X);
    }
    
    /**
     * Position of x as a fraction of ONE: xLow gives 0, xHigh gives ONE.
     */
    long r(long x) {
        return ((x - xLow) << BASE) / (xHigh - xLow);
    }
    
    /**
     * Mirrors to the other player: chances become ONE minus, equities negate, ends swap so xLow
     * stays below xHigh; (0.2, -0.5)-(0.7, 0.4) becomes (0.3, -0.4)-(0.8, 0.5).
     */
    void reverse() {
        long temp = xLow;
        xLow = ONE - xHigh;
        xHigh = ONE - temp;
        
        temp = yLow;
        yLow = -yHigh;
        yHigh = -temp;
    }
    
    static {
        // Layout: two shorts for the sizes, then xSize*oSize shorts with the x index outer, read
        // big-endian by DataInputStream.
        DataInputStream reader =
                new DataInputStream(Equity.class.getResourceAsStream("/data/equities"));
        try {
            int xSize, oSize;
            
            xSize = reader.readShort();
            oSize = reader.readShort();
            
            equitiesTable = new short[xSize][oSize];
            for (int xPos = 0; xPos < xSize; xPos++)
                for (int oPos = 0; oPos < oSize; oPos++)
                    equitiesTable[xPos][oPos] = reader.readShort();
            reader.close();
        } catch (IOException ioe) {
        }
        
        // post-Crawford match winning probabilities, from one away
        // up to 24 away.
        
        postProbs =  new long [] { ONE / 2, 2034190, 1340080, 1267995,
                794211, 735578, 476846, 438998, 282685, 258340, 167280,
                154518, 98701, 92511, 59994, 53950, 35618, 32327,
                21358, 19300, 12831, 11450, 7642, 6892 };
    }
    
    /**
     * Returns false for an away above 25 or a cube that is not a power of two. Zero arguments keep
     * current values, ownership changes only with a new cube value, and crawford is stored only on
     * success.
     */
    protected boolean set(byte xA, byte oA, byte c, boolean owns,
            boolean crawford) {
        
        // a zero away value keeps the current one
        
        if (xA == 0)
            xA = xAway;
        if (oA == 0)
            oA = oAway;
        if (xAway != xA || oA != oAway) {
            xAway = xA;
            oAway = oA;
            if (xAway > 25 || oAway > 25)
                return false;
            recompute();
        }
        
        if (c != 0 && c != cube) {
            cube = c;
            xOwns = owns;
            // cube & (cube-1) clears the lowest set bit, so it is zero only for powers of two: 4 &
            // 3 = 0 passes, 6 & 5 = 4 fails.
            if (cube == 0 | (cube & (cube - 1)) != 0)
                return false;
            recompute();
        }
        
        isCrawford = crawford;
        
        return true;
    }
    
    /**
     * Derives the gammon weights by scaling so a single win sits at +1 and a single loss at -1:
     * aver is their midpoint and delta half their gap.
     */
    private void recompute() {
        if (xAway == 0 && oAway == 0) {
            xCube2 = ONE;
            xCube3 = ONE;
            oCube2 = -ONE;
            oCube3 = -ONE;
        } else if (xAway == 1 && oAway == 1) {
            xCube2 = 0;
            xCube3 = 0;
            oCube2 = 0;
            oCube3 = 0;
        } else if (xAway == 1) {
            long oVal = ONE - probPost(oAway - cube);
            long oVal2 = ONE - probPost(oAway - (cube << 1));
            long oVal3 = ONE - probPost(oAway - 3 * cube);
            
            // set oVal2 which should be the middle and oVal3 which
            // should be the maximum of the three values.
            
            long aver = (ONE + oVal) >> 1;
            long delta = ONE - aver;
            long x = ((oVal2 - aver) << BASE) / delta;
            long y = ((oVal3 - aver) << BASE) / delta;
            
            oCube2 = x + ONE;
            oCube3 = y - x;
            
            xCube2 = 0;
            xCube3 = 0;
        } else if (oAway == 1) {
            long i = probPost(xAway - cube);
            long j = probPost(xAway - (cube << 1));
            long k = probPost(xAway - 3 * cube);
            
            long aver = (0 + i) >> 1;
            long delta = i - aver;
            long x = ((j - aver) << BASE) / delta;
            long y = ((k - aver) << BASE) / delta;
            
            oCube2 = 0;
            oCube3 = 0;
            
            xCube2 = x - ONE;
            xCube3 = y - x;
        } else {
            long xVal = prob(xAway - cube, oAway);
            long oVal = prob(xAway, oAway - cube);
            long xVal2 = prob(xAway - (cube << 1), oAway);
            long oVal2 = prob(xAway, oAway - (cube << 1));
            long xVal3 = prob(xAway - (3 * cube), oAway);
            long oVal3 = prob(xAway, oAway - (3 * cube));
            
            // With money-like spacing, gammon at +2 and backgammon at +3 give xa = 2*ONE and xc =
            // 3*ONE, so xCube2 = xCube3 = ONE, the default values.
            long aver = (xVal + oVal) >> 1;
            long delta = xVal - aver;
            long xa = ((xVal2 - aver) << BASE) / delta;
            long xb = ((oVal2 - aver) << BASE) / delta;
            long xc = ((xVal3 - aver) << BASE) / delta;
            long xd = ((oVal3 - aver) << BASE) / delta;
            
            xCube3 = xc - xa;
            xCube2 = xa - ONE;
            
            oCube3 = xd - xb;
            oCube2 = xb + ONE;
        }
    }
}
