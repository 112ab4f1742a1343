package RalreTec.board;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * This class encapsulates a board for Backgammon
 * 
 */
public class Board {
    /*--------------------------------------------------------------------------*/

    /*  Static Finals        													*/

    /*--------------------------------------------------------------------------*/

    private static final byte[] defaultBoard = { 0, -2, 0, 0, 0, 0, 5, 0, 3, 0,
            0, 0, -5, 5, 0, 0, 0, -3, 0, -5, 0, 0, 0, 0, 2, 0 };

    /**
     * Results are given from the positive side's view, ordered from worst to best.
     */
    public final static byte outputLooseBackgammon = 0;
    public final static byte outputLooseGammon = 1;
    public final static byte outputLoose = 2;
    public final static byte outputWin = 3;
    public final static byte outputWinGammon = 4;
    public final static byte outputWinBackgammon = 5;

    /*--------------------------------------------------------------------------*/

    /*  Private Variables     													*/

    /*--------------------------------------------------------------------------*/

    private byte[] board = new byte[26];
    /**
     * movingPlayer is 1 for the side counted positive, which moves toward lower indices, and -1
     * for the side counted negative. Indices 1 to 24 are the points, 25 is the bar of player 1 and
     * 0 the bar of player -1. A destination of 0 means borne off for either side.
     */
    private byte movingPlayer = 1;

    /*--------------------------------------------------------------------------*/

    /*  Constructors     														*/

    /*--------------------------------------------------------------------------*/

    /**
     * Creates a board with the default starting position.
     */
    public Board() {
        // The default layout holds 15 checkers per side and maps onto itself under reverse(); for
        // example, 2 on point 24 becomes -2 on point 1.
        System.arraycopy(defaultBoard, 0, board, 0, defaultBoard.length);
    }

    public Board(Board src) {
        this(src, false);
    }

    /**
     * The given array is kept, not copied, so later writes through either reference change both.
     * It must have 26 entries, and movingPlayer stays 1.
     */
    public Board(byte[] board) {
        this.board = board;
    }

    public Board(Board src, boolean reverse) {
        if (reverse) {
            reverse(src);
        } else {
            System.arraycopy(src.board, 0, board, 0,
                    src.board.length);
            movingPlayer = src.movingPlayer;
        }
    }

    /**
     * Point i takes the negated count of point 25 - i, so the bars swap ends as well. src
     * must not be this board, or entries written early would be read back.
     */
    public void reverse(Board src) {
        for (int i = 0; i <= 25; i++) {
            board[i] = (byte) -src.board[25 - i];
        }
        movingPlayer = (byte) -src.movingPlayer;
    }

    /**
     * Returns for a given point of the board the number of Checkers on this
     * point
     * 
     * @param number
     * @return number of checkers, negative for the opposite player
     */
    public byte getCheckers(int number) {
        return board[number];
    }

    public byte getMovingPlayer() {
        return movingPlayer;
    }

    /**
     * Moves come as from/to pairs in getMoves(). A to of 0 removes the checker from the board.
     */
    public void makeMove(Move nextMove, boolean switchPlayer) {
        byte[] moves = nextMove.getMoves();
        byte destination;
        for (byte i = 0; i < nextMove.getNbrOfMoves(); i++) {
            destination = moves[(i << 1) + 1];
            board[moves[i << 1]] -= movingPlayer;
            if (destination != 0) {
                // If on target point is only one stone of the opposite player,
                // we have here a knockOut
                if (board[destination] == -movingPlayer) {
                    // The hit checker goes to its owner's bar: index 0 gets more negative for
                    // player -1, and index 25 more positive for player 1.
                    if (movingPlayer == 1)
                        board[0]--;
                    else
                        board[25]++;
                    board[destination] = movingPlayer;
                } else {
                    board[destination] += movingPlayer;
                }
            }
        }

        if (switchPlayer)
            movingPlayer = (byte) -movingPlayer;
    }

    /**
     * Counts include both bars. The result is 3 to 5 when the positive side has no checkers left,
     * 0 to 2 when the negative side has none, and -1 while both still have checkers.
     */
    public byte checkForWinner() {
        byte blackCheckers = 0;
        byte whiteCheckers = 0;
        // Set if the losing side still has a checker in the winner's home
        // board or on the bar
        boolean checkerInWinnersHome = false;
        for (int i = 0; i < 26; i++) {
            if (board[i] > 0) {
                blackCheckers += board[i];
                checkerInWinnersHome = i > 18;
            } else if (board[i] < 0) {
                whiteCheckers -= board[i];
                // i below 7 includes index 0, the negative side's bar.
                if (i < 7)
                    checkerInWinnersHome = true;
            }
        }

        if (blackCheckers == 0) {
            // A gammon needs all 15 of the loser's checkers still on the board. A backgammon
            // additionally needs one of them in the winner's home board or on the bar.
            if (checkerInWinnersHome && whiteCheckers == 15)
                return outputWinBackgammon;
            else if (whiteCheckers == 15)
                return outputWinGammon;
            else
                return outputWin;
        } else if (whiteCheckers == 0) {
            if (checkerInWinnersHome && blackCheckers == 15)
                return outputLooseBackgammon;
            else if (blackCheckers == 15)
                return outputLooseGammon;
            else
                return outputLoose;
        }

        return -1;
    }

    /**
     * Calculates for the player the valid move(s) this player is allowed to do
     * with the dice.
     * 
     * @param dice
     */
    protected Vector getValidMoves(byte dice, byte notAllowedFrom,
            boolean canBearOff) {

        // Returns {from, to} pairs for one die. notAllowedFrom is -1 when no start point is
        // excluded. canBearOff is true only with no own checker outside the home board.
        Vector validMoves = new Vector();
        byte actualPointNumber;
        byte destination;

        // Example for player 1 with notAllowedFrom 13: only points 0 to 13 are tried; the loop
        // counts up, so a break ends the scan.
        for (actualPointNumber = 0; actualPointNumber <= 25; actualPointNumber++) {
            // With doubles, points before the start point of the previous
            // move are skipped, so the same move is not generated in another
            // order.
            if (notAllowedFrom != -1 && movingPlayer == 1
                    && actualPointNumber > notAllowedFrom)
                break;
            if (notAllowedFrom != -1 && movingPlayer == -1
                    && actualPointNumber < notAllowedFrom)
                continue;

            // The product is positive only for own checkers. The bar is scanned like a point:
            // player 1 from 25 with a 3 lands on 22, and player -1 from 0 with a 3 lands on 3.
            // Destinations are blocked only by two or more opposing checkers.
            if (board[actualPointNumber] * movingPlayer > 0) {
                // Get the point, where this stone would move to
                destination = (byte) (actualPointNumber - (movingPlayer * dice));

                // check, if the point is within the normal board
                if (destination >= 1 && destination <= 24) {
                    // Check, if the point is empty or reachable
                    if (board[destination] == 0
                            || board[destination] == -movingPlayer
                            || (board[destination] * movingPlayer) > 0) {
                        byte currentPossibleMove[] = { actualPointNumber,
                                destination };
                        validMoves.addElement(currentPossibleMove);
                    }
                }
            }
        }

        // Bear-off moves ignore notAllowedFrom.
        if (canBearOff) {
            if (movingPlayer == 1) {
                // Player 1 bears off from the points 6 to 1

                // Bear off from the 'slot' related to the dice
                if (board[dice] > 0) {
                    byte currentPossibleMove[] = { dice, (byte) 0 };
                    validMoves.addElement(currentPossibleMove);
                }
                // In other case: search for furthest away checker (or similar
                // sized checker if the dice is higher -> bear off that checker
                else {
                    // Only the highest occupied home point is looked at. With a 5 and checkers on
                    // 3 and 2 only, the one on 3 is borne off; with any checker on 6, the 5 gives
                    // no bear-off here.
                    for (byte actualPoint = 6; actualPoint >= 1; actualPoint--) {
                        if (board[actualPoint] > 0) {
                            if (dice >= actualPoint) {
                                byte currentPossibleMove[] = { actualPoint,
                                        (byte) 0 };
                                validMoves.addElement(currentPossibleMove);
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            if (movingPlayer == -1) {
                // Player -1 bears off from the points 19 to 24

                // Bear off from the 'slot' related to the dice
                if (board[25 - dice] < 0) {
                    // For player -1 the point at distance d from bearing off is 25 - d, so a 2
                    // bears off from point 23.
                    byte currentPossibleMove[] = { ((byte) (25 - dice)),
                            (byte) 0 };
                    validMoves.addElement(currentPossibleMove);
                }
                // In other case: search for furthest away checker (or similar
                // sized checker if the dice is higher -> bear off that checker
                else {
                    for (byte actualPoint = 19; actualPoint <= 24; actualPoint++) {
                        if (board[actualPoint] < 0) {
                            if (dice >= (25 - actualPoint)) {
                                byte currentPossibleMove[] = { actualPoint,
                                        (byte) 0 };
                                validMoves.addElement(currentPossibleMove);
                                break;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return validMoves;
    }

    /**
     * This function is used by getValidMoves(). At first we make a move.
     * Then we take a look, which move could be done and insert this move as a
     * child. At the end the new created moves are scanned for with the same
     * functions
     * 
     * @param actualNode             Here the moves get inserted
     * @param dice                   Dice to move
     * @param moves                  Number of dice already used
     * @param pointsOccupiedInCorner Checkers outside the home board
     */
    private void getMove(Move actualNode, ValidMovesVector validMoves,
            byte[] dice, byte moves, byte pointsOccupiedInCorner, Board actual) {

        // Reached depth of the tree?
        // If so, just add this (full) move to the move-list
        if (dice.length == moves) {
            validMoves.addElement(actualNode, dice, actual);
            return;
        }

        // board is changed in place while descending. It is restored from this copy at the end, so
        // sibling branches and the caller see the position from before this node's last move. The
        // moves of the ancestor nodes are already applied by the enclosing calls. The early return
        // above applies nothing, so it needs no copy.
        byte[] tempBoard = new byte[board.length];
        System.arraycopy(board, 0, tempBoard, 0, board.length);

        // Make the move which was handeled by actualNode
        byte[] moves2Apply = actualNode.getLastMove();
        board[moves2Apply[0]] -= movingPlayer;
        // Unlike makeMove, a hit checker is not put on its bar here; the board is restored before
        // this call returns.
        if (moves2Apply[1] != 0) {
            // If on target point is only one stone of the opposite player, we
            // have here a knockOut
            board[moves2Apply[1]] = (byte) (board[moves2Apply[1]] * movingPlayer == -1
                    ? movingPlayer
                    : board[moves2Apply[1]] + movingPlayer);
        }

        // A checker moved into the home board, so one checker less is
        // outside of it
        if (moves2Apply[0] > 6 && moves2Apply[1] <= 6
                && movingPlayer == 1)
            pointsOccupiedInCorner--;
        else if (moves2Apply[0] < 19 && moves2Apply[1] >= 19
                && movingPlayer == -1)
            pointsOccupiedInCorner--;

        // Scan for new possible moves
        Enumeration enumeration = getValidMoves(dice[moves],
                dice[0] == dice[1] ? moves2Apply[0] : (byte) -1,
                pointsOccupiedInCorner == 0).elements();
        // With doubles, the start point of the last step is passed, so the same checkers are not
        // picked in another order. Bearing off opens once the count outside the home board reaches
        // 0.
        while (enumeration.hasMoreElements()) {
            byte[] nextMove = (byte[]) enumeration.nextElement();

            // Add every new possible move and continue with the next dice
            Move nextMoveNode = new Move(actualNode);
            nextMoveNode.addMove(nextMove[0], nextMove[1]);

            // actual, the copy taken before the search, is passed down unchanged instead of this
            // board, which is modified during the search.
            getMove(nextMoveNode, validMoves, dice, (byte) (moves + 1),
                    pointsOccupiedInCorner, actual);

        }

        // The partial sequence is offered as well, which covers turns where later dice cannot be
        // played. The board is restored only after all children have run.
        validMoves.addElement(actualNode, dice, actual);
        System.arraycopy(tempBoard, 0, board, 0, board.length);
    }

    /**
     * This function scans for the order dice 1 and 2 at incomplete boards,
     * where already one dice was evaluated. It is used in getValidMoves()
     * 
     * @param dices2Use
     * @param pointsOccupiedInCorner
     */
    private void addDice2AndDice1Moves(ValidMovesVector validMoves,
            byte[] dices2Use, byte pointsOccupiedInCorner) {
        // Doubles are fully covered by the tree search. Otherwise dices2Use[0] is the larger die,
        // which the tree uses first; this method adds sequences that start with the smaller die
        // dices2Use[1].
        if (dices2Use[0] == dices2Use[1])
            return;

        byte dice1Point1 = 0;
        byte dice2Point1 = 0;

        // Check all possible moves with Dice #2
        // Player 1 standing on the bar?
        if (movingPlayer == 1 && board[25] > 0) {
            // Check, whether a knockout with dice 2 is possible
            // On destination is only 1 stone of the enemies? -> check if he can
            // use this field as a new base
            dice2Point1 = (byte) (25 - dices2Use[1]);
            if (board[dice2Point1] >= -1) {
                Move validMove = new Move();
                validMove.addMove((byte) 25, dice2Point1);
                validMoves.addElement(validMove, dices2Use, this);
            }

            // Check for possible destination point with dice 1
            dice1Point1 = (byte) (dice2Point1 - dices2Use[0]);

            // If at the dice2Point we would hit stones of opposite player and
            // would create a blot
            // -> check for the second destination
            if ((board[dice2Point1] == 0 || board[dice2Point1] == -1)
                    && board[dice1Point1] >= -1) {
                // If we can go to dice1Point, we have to jump in both cases to
                // dice2Point
                Move validMove = new Move();
                // Example with dice 5 and 2: enter on 23, then go on to 18. The combined step is
                // added only if the entry point is empty or holds a single opposing checker.
                validMove.addMove((byte) 25, dice2Point1);
                validMove.addMove(dice2Point1, dice1Point1);

                validMoves.addElement(validMove, dices2Use, this);
            }
        }

        // Player -1 enters from 0 at the small die's point. With 5 and 2 it enters on 2, then goes
        // on to 7; here dice2Point1 holds the second destination.
        if (movingPlayer == -1 && board[0] < 0) {
            // Check, whether a knockout with dice 2 is possible
            // On destination is only 1 stone of the enemies? -> check if he can
            // use this field as a new base
            if (board[dices2Use[1]] <= 1) {
                Move validMove = new Move();
                validMove.addMove((byte) 0, dices2Use[1]);
                validMoves.addElement(validMove, dices2Use, this);
            }

            // Check for possible destination point with dice 1
            dice2Point1 = (byte) (dices2Use[1] + dices2Use[0]);

            // If at the dice2Point we would hit stones of opposite player and
            // would create a blot
            // -> check for the second destination
            if ((board[dices2Use[1]] == 0 || board[dices2Use[1]] == 1)
                    && board[dice2Point1] <= 1) {
                // If we can go to dice1Point, we have to jump in both cases to
                // dice2Point
                Move validMove = new Move();
                validMove.addMove((byte) 0, dices2Use[1]);
                validMove.addMove(dices2Use[1], dice2Point1);

                validMoves.addElement(validMove, dices2Use, this);
            }
        }

        // move over all points
        byte doubleDice = (byte) (dices2Use[0] + dices2Use[1]);

        // Index 25 is not scanned; player 1's bar is handled above.
        for (byte playerCheckersFrom = 0; playerCheckersFrom < 25; playerCheckersFrom++) {
            // Check, if there's one of the players stones (multiply saves this)
            if (board[playerCheckersFrom] * movingPlayer > 0) {
                // If so, we can move with dice2 from this point
                dice2Point1 = (byte) (playerCheckersFrom
                        - movingPlayer * dices2Use[1]);

                // Bearing off with dice 2 is only allowed if there is no own
                // checker on a point further away than this one
                if ((dice2Point1 <= 0 || dice2Point1 >= 25)
                        && pointsOccupiedInCorner == 0) {
                    // dice2Point1 below 0 means player 1 overshoots, and above 25 means player -1
                    // overshoots; an exact landing on 0 or 25 needs no check. Example: player 1 on
                    // 3 with a small die of 4 lands on -1, which is allowed only if points 4 to 6
                    // hold no own checker.
                    boolean canBearOff = true;
                    if (dice2Point1 < 0) {
                        for (byte i = 6; i > playerCheckersFrom; i--) {
                            if (board[i] > 0)
                                canBearOff = false;
                        }
                    } else if (dice2Point1 > 25) {
                        for (byte i = 19; i < playerCheckersFrom; i++) {
                            if (board[i] < 0)
                                canBearOff = false;
                        }
                    }
                    if (canBearOff) {
                        Move validMove = new Move();
                        validMove.addMove(playerCheckersFrom, (byte) 0);
                        validMoves.addElement(validMove, dices2Use, this);
                    }
                }

                // If dice2Point is a valid destination within table, check the
                // possible moves for this spot
                if (dice2Point1 > 0 && dice2Point1 < 25) {
                    // If we hit no enemie stone, we always can jump here as
                    // single destination
                    if (board[dice2Point1] * movingPlayer >= -1) {
                        // If we have hit nothing -> single destination
                        Move validMove = new Move();
                        validMove.addMove(playerCheckersFrom, dice2Point1);
                        validMoves.addElement(validMove, dices2Use, this);
                    }

                    // dice2Point2 (destination for Dice #1/once again)
                    byte dice2Point2 = (byte) (playerCheckersFrom
                            - movingPlayer * doubleDice);
                    // dice2Point2 is where both dice take the checker, clamped to 0 or 25 to mean
                    // borne off.
                    if (dice2Point2 > 25) {
                        dice2Point2 = 25;
                    } else if (dice2Point2 < 0) {
                        dice2Point2 = 0;
                    }

                    if (((dice2Point2 > 0 && dice2Point2 < 25)
                            || pointsOccupiedInCorner == 0)
                            && (board[dice2Point2] * movingPlayer >= -1
                                    || dice2Point2 == 0 || dice2Point2 == 25)
                            && board[dice2Point1] * movingPlayer >= -1) {
                        // If we want to bearoff by dice1&2, we have to take a
                        // look if we can reach checkers on top of homeposition
                        // or not...
                        if (dice2Point2 == 0 || dice2Point2 == 25) {
                            // After the first step the checker stands on dice2Point1. An
                            // overshooting bear-off from there needs every further home point free
                            // of own checkers. The start point counts as free if it held only the
                            // moving checker, hence the threshold of 1 there. A failed check sets
                            // dice2Point1 to -1 as a marker. Example: player 1 on 5 with dice 4
                            // and 2 steps to 3 and then overshoots to -1, so points 4 and 6 must
                            // be empty and point 5 may hold only the mover.
                            byte dice2Point3 = (byte) (playerCheckersFrom
                                    - (movingPlayer * doubleDice));
                            if (dice2Point3 > 25) {
                                for (byte i = 19; i < dice2Point1; i++) {
                                    if (getCheckers(i) < (i == playerCheckersFrom
                                            ? -1
                                            : 0)) {
                                        dice2Point1 = -1;
                                    }
                                }
                            }

                            if (dice2Point3 < 0) {
                                for (byte i = (byte) (dice2Point1 + 1); i <= 6;
                                    i++) {
                                    if (getCheckers(i) > (i == playerCheckersFrom
                                            ? 1
                                            : 0)) {
                                        dice2Point1 = -1;
                                    }
                                }
                            }
                        }

                        if (dice2Point1 != -1) {
                            Move validMove = new Move();
                            validMove.addMove(playerCheckersFrom, dice2Point1);
                            // Bearing off is stored as destination 0 for both sides, so player
                            // -1's 25 is mapped to 0.
                            validMove.addMove(dice2Point1,
                                    dice2Point2 == 25 ? (byte) 0 : dice2Point2);
                            validMoves.addElement(validMove, dices2Use, this);
                        }
                    }
                }
            }
        }
        // With exactly one checker outside the home board, the small die can bring it in and the
        // large die bear off. Example for player 1 with dice 4 and 3 and the checker on 7: it
        // lands on 4, which matches the large die, giving 7 to 4 and 4 off.
        if (pointsOccupiedInCorner == 1) {
            // Only one checker is outside the home board: move it in with
            // dice 2 and bear off with dice 1
            for (byte i = 7; i < 19; i++) {
                if (board[i] == movingPlayer) {
                    dice2Point1 = (byte) (i - movingPlayer * dices2Use[1]);
                    if (movingPlayer == 1 && dice2Point1 <= 6
                            && board[dice2Point1] >= -1) {
                        dice1Point1 = board[dices2Use[0]] <= 0
                                && dice2Point1 != dices2Use[0] ? (byte) -1
                                        : dices2Use[0];
                        // Without a checker on the large die's point, the highest occupied point,
                        // counting the landing point, is borne off. Any own checker above the
                        // large die ends the whole method.
                        for (byte j = 6; j >= 1 && dice1Point1 == -1; j--) {
                            if (board[j] > 0 && dices2Use[0] < j) {
                                return;
                            } else if (board[j] > 0 || dice2Point1 == j) {
                                dice1Point1 = j;
                            }
                        }
                        if (dice1Point1 != -1
                                && dice1Point1 <= dices2Use[0]) {
                            Move validMove = new Move();
                            validMove.addMove(i, dice2Point1);
                            validMove.addMove(dice1Point1, (byte) 0);
                            validMoves.addElement(validMove, dices2Use,
                                    this);
                        }
                        // The search stops after the first checker that lands in the home board.
                        break;
                    }
                    // Mirrored for player -1, where the distance from bearing off is 25 minus the
                    // point.
                    if (movingPlayer == -1 && dice2Point1 >= 19
                            && board[dice2Point1] <= 1) {
                        dice1Point1 = board[25 - dices2Use[0]] >= 0
                                && 25 - dice2Point1 != dices2Use[0] ? (byte) -1
                                        : (byte) (25 - dices2Use[0]);
                        for (byte j = 19; j <= 24 && dice1Point1 == -1;
                            j++) {
                            if (board[j] < 0 && 25 - dices2Use[0] > j) {
                                return;
                            } else if (board[j] < 0
                                    || dice2Point1 == j) {
                                dice1Point1 = j;
                            }
                        }
                        if (dice1Point1 != -1
                                && 25 - dice1Point1 <= dices2Use[0]) {
                            Move validMove = new Move();
                            validMove.addMove(i, dice2Point1);
                            validMove.addMove(dice1Point1, (byte) 0);
                            validMoves.addElement(validMove, dices2Use,
                                    this);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * This function is the start-method for the search in the move-tree
     * 
     * @param dices2Use
     * @return all valid moves
     */
    private ValidMovesVector getValidMoves(byte[] dices2Use,
            Board actualBoard) {
        Move validMove;

        // Count the checkers outside the home board (bearing off is only
        // allowed when there are none)
        byte pointsInCorner = 0;
        // Player 1 counts points 7 to 25 and player -1 points 0 to 18, so checkers on the own bar
        // count as outside.
        for (byte i = 0; i <= 25; i++) {
            if (i > 6 && movingPlayer == 1 && board[i] > 0) {
                pointsInCorner += board[i];
            } else if (i < 19 && movingPlayer == -1 && board[i] < 0) {
                pointsInCorner -= board[i];
            }
        }

        // If dice are not identical -> two moves
        ValidMovesVector validMoves = new ValidMovesVector(
                dices2Use[0] == dices2Use[1] ? 300 : 50);
        Enumeration enumeration = getValidMoves(dices2Use[0], (byte) -1,
                pointsInCorner == 0).elements();
        while (enumeration.hasMoreElements()) {
            byte[] actualPos = (byte[]) enumeration.nextElement();
            validMove = new Move();
            validMove.addMove(actualPos[0], actualPos[1]);

            // Check, whether we need to move further
            getMove(validMove, validMoves, dices2Use, (byte) 1,
                    pointsInCorner, actualBoard);
        }
        // This runs after the tree search, which restores board after each branch, so it sees the
        // unchanged position.
        addDice2AndDice1Moves(validMoves, dices2Use, pointsInCorner);

        return validMoves;
    }

    /**
     * Doubles expand to four dice, and other rolls are ordered larger first: {2,5} becomes {5,2},
     * and {3,3} becomes {3,3,3,3}. An already ordered array is used as given. actualBoard is a
     * copy taken before the search changes this board.
     */
    public ValidMovesVector getValidMoves(byte[] dices2Use) {
        byte[] sortedDices2Use = dices2Use;
        Board actualBoard = new Board(this);
        if (dices2Use[0] == dices2Use[1])
            sortedDices2Use = new byte[] { dices2Use[0], dices2Use[0],
                    dices2Use[0], dices2Use[0] };
        else if (dices2Use[1] > dices2Use[0]) {
            sortedDices2Use = new byte[2];
            sortedDices2Use[0] = dices2Use[1];
            sortedDices2Use[1] = dices2Use[0];
        }

        return getValidMoves(sortedDices2Use, actualBoard);
    }

    /**
     * Copies src's position and side to move into this board.
     */
    public void copy(Board src) {
        System.arraycopy(src.board, 0, board, 0, board.length);
        movingPlayer = src.movingPlayer;
    }

    public void setMovingPlayer(byte movingPlayer) {
        this.movingPlayer = movingPlayer;
    }

    /**
     * Returns the live array; writes to it change this board.
     */
    public byte[] getBoard() {
        return board;
    }

    // returns true if the board is a race
    public boolean isRace() {
        // find the highest point with a checker of the player
        int highestPoint;
        // If no positive checker is found, highestPoint ends at 0.
        for (highestPoint = 25; highestPoint > 0; highestPoint--) {
            if (board[highestPoint] > 0)
                break;
        }
        // make sure there are no opposite checkers on points below the highest point
        for (int i = highestPoint; i >= 0; i--) {
            // Positive checkers move toward 0, so a negative checker at or below that point is
            // still to be passed and the game is not a race. The check is made from the positive
            // side only, whatever movingPlayer is.
            if (board[i] < 0)
                return false;
        }
        return true;
    }

}
