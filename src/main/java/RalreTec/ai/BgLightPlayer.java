package RalreTec.ai;

import RalreTec.Game;
import RalreTec.RalreTec_2;
import RalreTec.board.Board;
import RalreTec.board.Move;
import RalreTec.board.Player;
import RalreTec.graphics.BgCanvas;

import java.util.Random;
import java.util.Vector;

/**
 * The computer player: it judges positions with a BgLightNeuralNet and the match equities, and
 * runs its turns on a thread of its own so the screen keeps painting while it thinks.
 */
public class BgLightPlayer extends Player implements Runnable {
  /**
   * Loaded once by the first instance, from /data/net.0, /data/net.1 and so on.
   */
  private static BgLightNeuralNet net;
  /**
   * Equity of the move last chosen, for the side to move; getBestMove's choice carries no error.
   */
  public static long bestMoveEval;
  private static final Random random = new Random();
  /**
   * Inputs of the net: for the side to roll (even index) and the other side (odd index), the pip
   * count / 100, then checkers borne off, blots within the other side's reach, points made,
   * checkers on the bar, checkers outside the home board and checkers in the other side's home
   * board or on the bar, each / 15, then 1.0 once any checker is borne off.
   */
  private static final int INPUTS = 16;
  private boolean mayDouble;

  public BgLightPlayer() {
    if (net == null)
      net = new BgLightNeuralNet("/data/net");
  }

  /**
   * Own checkers of side s on its own point p, where 25 is its bar and it bears off below 1.
   */
  private static int count(Board b, int s, int p) {
    int c = s*b.getCheckers(s == 1 ? p : 25 - p);
    return c > 0 ? c : 0;
  }

  private static void features(Board b, int s, long[] in, int k) {
    int pips = 0, left = 0, blots = 0, points = 0, outside = 0, back = 0;
    for (int p = 1; p <= 25; p++) {
      int c = count(b, s, p);
      pips += c*p;
      left += c;
      if (p < 25 && c >= 2)
        points++;
      // the other side reaches the blot from its own points 26 - p .. 37 - p, its bar included
      if (p < 25 && c == 1)
        for (int q = 26 - p; q <= 25 && q <= 37 - p; q++)
          if (count(b, -s, q) > 0) {
            blots++;
            break;
          }
      if (p > 6)
        outside += c;
      if (p > 18)
        back += c;
    }
    in[k] = pips*ONE/100;
    in[k + 2] = (15 - left)*ONE/15;
    in[k + 4] = blots*ONE/15;
    in[k + 6] = points*ONE/15;
    in[k + 8] = count(b, s, 25)*ONE/15;
    in[k + 10] = outside*ONE/15;
    in[k + 12] = back*ONE/15;
    in[k + 14] = left < 15 ? ONE : 0;
  }

  /**
   * The net's outputs (win, win gammon, win backgammon, lose gammon, lose backgammon) for the
   * side that rolls next, after b's moving player has moved. The array is the net's own and is
   * overwritten by the next call.
   */
  public long[] evaluate(Board b) {
    long[] in = new long[INPUTS];
    features(b, -b.getMovingPlayer(), in, 0);
    features(b, b.getMovingPlayer(), in, 1);
    return net.evaluate(in);
  }

  /**
   * The mover's equity for its chances pr at the score, cube and Crawford state of g.
   */
  public long equity(Game g, long[] pr, boolean xOnRoll) {
    Equity e = new Equity();
    e.set(g.xAway, g.oAway, g.cube, g.xOwns, g.isCrawford);
    return e.mwc(pr, xOnRoll);
  }

  public Move getBestMove(Vector moves, Game g, boolean xOnRoll) {
    return choose(moves, g, xOnRoll, 0);
  }

  /**
   * Best move by equity, each candidate's equity shifted by a random amount up to error.
   */
  private Move choose(Vector moves, Game g, boolean xOnRoll, long error) {
    Move best = null;
    long bestValue = 0;
    Board b = new Board(g.board);
    for (int i = 0; i < moves.size(); i++) {
      Move m = (Move) moves.elementAt(i);
      b.copy(g.board);
      b.makeMove(m, false);
      long[] e = evaluate(b);
      long value = equity(g, new long[]{ONE - e[0], e[3], e[4], e[1], e[2]}, xOnRoll) +
          error*(random.nextInt() % 1000)/1000;
      if (best == null || value > bestValue) {
        best = m;
        bestValue = value;
      }
      BgCanvas.setProgress((byte) (100*(i + 1)/moves.size()));
    }
    BgCanvas.setProgress((byte) -1);
    bestMoveEval = bestValue;
    return best;
  }

  /**
   * The chances of side s as the side to roll.
   */
  private long[] chances(Board board, int s) {
    Board b = new Board(board);
    b.setMovingPlayer((byte) -s);
    long[] e = evaluate(b);
    return new long[]{e[0], e[1], e[2], e[3], e[4]};
  }

  public void getMove(boolean mayDouble, Game g, Board previousBoard, Move previousMove) {
    this.game = g;
    this.mayDouble = mayDouble;
    new Thread(this).start();
  }

  public void run() {
    byte mover = game.board.getMovingPlayer();
    if (mayDouble) {
      DoubleAnalyze d = new DoubleAnalyze();
      d.analyze(d, chances(game.board, mover), game.board, mover == 1, game);
      if (d.actionDouble) {
        Game.playerDoubles();
        return;
      }
    }
    BgCanvas.setMove(game.dices);
    long error = RalreTec_2.aiLevel == 0 ? ONE >> 2 : (RalreTec_2.aiLevel == 1 ? ONE >> 4 : 0);
    Move m = choose(game.board.getValidMoves(game.dices), game, mover == 1, error);
    if (m == null)
      m = new Move();
    else if (RalreTec_2.animate)
      BgCanvas.animateMove(game.board, m);
    Game.moveMade(m);
  }

  /**
   * Takes when taking leaves the doubler, the side to move on board, less than a drop.
   */
  public void takeDouble(Board board, Game game) {
    DoubleAnalyze d = new DoubleAnalyze();
    d.analyze(d, chances(board, board.getMovingPlayer()), board, board.getMovingPlayer() == 1, game);
    Game.onDouble(d.actionTake);
  }

  /**
   * Accepts when the points offered are at least the points it expects to win against the
   * resigner on roll: its chances of a win, a gammon and a backgammon, each worth one more point.
   */
  public void takeResign(Board board, Game game, byte resignLevel) {
    long[] e = chances(board, board.getMovingPlayer());
    Game.onResign(((long) resignLevel << BASE) >= ONE - e[0] + e[3] + e[4], resignLevel);
  }
}
