/*
 * Runs one game step on its own thread, chosen by the call code: 1 requests a move with false
 * passed, 2 starts the game, 3 passes mayDouble(); other codes do nothing.
 */
package RalreTec.graphics;

import RalreTec.Game;

class Continue extends Thread {
  private byte call;

  public Continue(byte call) {
    this.call = call;
  }

  public void run() {
    switch (call) {
    case 1:
      // Uses players[0] when getMovingPlayer() returns 1, otherwise players[1].
      Game.game.players[(Game.game.board.getMovingPlayer() == 1 ? 0 : 1)].getMove(false,
          Game.game, null, null);
      break;
    case 2:
      Game.game.startGame();
      break;
    case 3:
      Game.game.players[(Game.game.board.getMovingPlayer() == 1 ? 0 : 1)].getMove(Game.game
          .mayDouble(), Game.game, null, null);
    }
  }
}
