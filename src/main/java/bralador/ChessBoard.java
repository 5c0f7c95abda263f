/*
 * Plays Reversi for the computer side. The board is two bitboards indexed by side, and makeMove,
 * isLegalMove and turnStatus all act for whichever colour the shared side field names.
 * findBestMove picks weights and depth in resetEvaluation, then runs negamax and plays the square
 * the root left in bestMove. negamax alternates turns by flipping side after each makeMove, then
 * restores side and both boards from a per-depth saved copy, so every caller must leave side and
 * the boards as it found them. Leaves are scored by the legal-move balance, by contact with empty
 * squares while the board is still open, and by disc counts once neither side can move.
 */
package bralador;

import java.util.Random;

/**
 * Reversi engine on two 64-bit bitboards. Square index = row * 8 + col, so bit 0 is row 0, col 0
 * and bit 63 is row 7, col 7. Search is negamax with alpha-beta. Plies at even distance from the
 * root score from sideWhite's view.
 */
public class ChessBoard {
    
    // constants
    public final int sideBlack = 0;
    public final int sideWhite = 1;
    private final int boardSize = 8;
    /**
     * 64 squares; every per-square array and every 0..63 loop uses this.
     */
    private final int squareCount = boardSize * boardSize;
    /**
     * Rows of moveList and bitboardHistory are indexed by remaining depth, so searchDepth must
     * stay below 20. The deepest setting is 9 empties at difficulty 3, which gives 9*2+1 = 19.
     */
    private final int maxDepth = 20;
    
    // board representation
    private long[] bitboards = new long[2];
    /**
     * Side to move, 0 (black) or 1 (white), and also the index into bitboards. Several methods
     * flip it temporarily and must put it back.
     */
    private int side;
    /**
     * reset copies this into side; setStartSide accepts only 0 or 1.
     */
    private int startSide;
    
    // move tracking
    private int emptyCount;
    /**
     * Holds one row of candidate squares per remaining depth, up to 30 per row. A child searches
     * at depth-1, so it never overwrites the list its parent is still walking.
     */
    private int[][] moveList = new int[maxDepth][30];
    /**
     * Both bitboards as they stood before any move was tried at each remaining depth; negamax
     * copies them back after every child.
     */
    private long[][] bitboardHistory = new long[maxDepth][2];
    
    // position restrictions (bitmasks)
    private long[] neighborMask = new long[squareCount];
    /**
     * neighborMask holds the up to eight adjacent squares of each square. This table holds every
     * square two or more steps away along the same eight lines. isLegalMove rejects a square at
     * once when the side to move has no disc in it.
     */
    private long[] jumpMask = new long[squareCount];
    
    // evaluation
    private int leafScore = -80;
    /**
     * History heuristic keyed by square. A move that was best or caused a cutoff with d plies left
     * gains 2^d, and moves are tried in descending score order. resetEvaluation zeroes the table
     * and seeds the four corners with 8.
     */
    private int[] moveScores = new int[squareCount];
    /**
     * Written only at the root of the search; the local bestMove inside negamax shadows it.
     */
    private int bestMove;
    /**
     * Ranges from 0 to 3. It sets the normal search depth (difficulty + 1), the endgame threshold
     * and the mobility divisor.
     */
    private int difficulty = 0;
    /**
     * Either 0 or 1; it chooses which of the two start layouts setupStartPosition builds.
     */
    private int variant = 0;
    /**
     * Per-square bonus added to a move's value in negamax; resetEvaluation points it at one of the
     * three tables below.
     */
    private byte[] activeWeights = new byte[squareCount];
    
    // search parameters
    private int searchDepth;
    /**
     * Root progress in tenths, from 0 to 10, updated as root moves finish.
     */
    private int progress;
    /**
     * True only while findBestMove runs a search deeper than 1 ply; isSearching reports it.
     */
    private boolean reportProgress = false;
    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private boolean vsComputer = true;
    
    // system components
    private Random random = new Random();
    /**
     * Repainted during the root search; serviceRepaints makes the repaint finish before the search
     * continues.
     */
    private BoardCanvas canvas;
    
    // evaluation weight tables
    private final byte[] weightsEarly = {
        50,-1, 0, 0, 0, 0,-1,50,
        -1,-3, 0, 0, 0, 0,-3,-1,
         0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0,
        -1,-3, 0, 0, 0, 0,-3,-1,
        50,-1, 0, 0, 0, 0,-1,50
    };
    
    /**
     * Used when fewer than 17 squares are empty; only the corners carry weight (20).
     */
    private final byte[] weightsMid = {
        20,0,0,0,0,0,0,20,
         0,0,0,0,0,0, 0, 0,
         0,0,0,0,0,0, 0, 0,
         0,0,0,0,0,0, 0, 0,
         0,0,0,0,0,0, 0, 0,
         0,0,0,0,0,0, 0, 0,
         0,0,0,0,0,0, 0, 0,
        20,0,0,0,0,0,0,20
    };
    
    /**
     * All zeros, so at endgame depth the square a move lands on adds nothing to its value.
     */
    private final byte[] weightsLate = {
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0,
        0,0,0,0,0,0,0,0
    };

    /**
     * initMasks fills the tables that isLegalMove needs. reset then builds the variant-0 layout
     * with startSide 0 to move; later calls to setters take effect only at the next reset.
     */
    public ChessBoard(BoardCanvas canvas) {
        this.canvas = canvas;
        initMasks();
        reset();
    }

    /**
     * Returns the best value for the side to move, searching depth more plies inside the window
     * alpha..beta. Each child gets the window negated and swapped, and its value is negated.
     * maximizing is true at an even distance from the root; for example, searchDepth 3 and depth 1
     * gives distance 2. Every path returns with side and both bitboards as they were on entry.
     */
    private int negamax(int depth, int alpha, int beta) {
        boolean maximizing = (searchDepth - depth) % 2 == 0;
        
        // check terminal conditions
        int status = turnStatus();
        // Neither colour can move, so the position is scored by discs at any depth.
        if (status == 2) {
            return materialScore(maximizing);
        }
        // Only the opponent can move. The pass spends one ply of depth, so a pass found with depth
        // already 0 returns leafScore without evaluating the position.
        if (status == 1) {
            // turnStatus already passed the turn; restore the original side afterwards
            int restoredSide = 1 - side;
            int score = depth > 0 ? 
                       -negamax(depth - 1, -beta, -alpha) : 
                       leafScore;
            side = restoredSide;
            return score;
        }
        
        // leaf node evaluation
        if (depth <= 0) {
            // At the horizon the score is the legal-move balance, plus empty-square contact while
            // more than 30 squares are empty. The search never updates emptyCount, so that test
            // uses the root position's count.
            int score = positionalScore(maximizing);
            if (emptyCount > 30) {
                score += mobilityScore(maximizing);
            }
            return score;
        }
        
        // prepare move selection
        int moveIndex = -1;
        // Best move of this node only; it feeds the history update below.
        int bestMove = -1;
        // Random tie-breaking happens only at the root and only early in the game. It needs more
        // than 30 empties at depth 1 or 2, and more than 46 empties at deeper settings.
        boolean useRandomization = depth == searchDepth && 
                                 ((searchDepth <= 2 && emptyCount > 30) || 
                                  (searchDepth > 2 && emptyCount > 46));
        
        // store current position
        int savedSide = side;
        // Saved per depth so each child can be undone by copying the boards back rather than by
        // unplaying the flips.
        bitboardHistory[depth][0] = bitboards[0];
        bitboardHistory[depth][1] = bitboards[1];
        
        // generate all legal moves
        for (int i = 0; i < squareCount; i++) {
            // moveIndex ends as the index of the last move found, or -1 when there are none.
            if (isLegalMove(i)) {
                moveList[depth][moveIndex + 1] = i;
                moveIndex++;
            }
        }
        
        // sort moves by heuristic (using bubble sort)
        boolean changed = true;
        // Bubble sort with the highest history score first, stopping early once a pass makes no
        // swap. Only a strict less-than swaps, so equal scores keep ascending square order.
        for (int i = moveIndex; changed && i > 0; i--) {
            changed = false;
            for (int j = 0; j < i; j++) {
                if (moveScores[moveList[depth][j]] < moveScores[moveList[depth][j + 1]]) {
                    int temp = moveList[depth][j];
                    moveList[depth][j] = moveList[depth][j + 1];
                    moveList[depth][j + 1] = temp;
                    changed = true;
                }
            }
        }
        
        // Exponent for the tie lottery. The k-th tie at the root wins with probability 1/2^k,
        // since nextLong() % 2^k is 0 exactly when the low k bits are zero.
        int tieBreaker = 1;
        // search all moves
        for (int ti = 0; ti <= moveIndex; ti++) {
            int currentMove = moveList[depth][ti];
            makeMove(currentMove);
            // makeMove plays for side without changing turns, so the turn is passed here and
            // restored below. The move's square weight is added after negating the child's value,
            // so it is credited to the side that played the move.
            side = (side + 1) % 2;
            
            // recursive search with alpha-beta
            int value = -negamax(depth - 1, -beta, -alpha) + activeWeights[currentMove];
            
            // update progress at root level
            if (depth == searchDepth && reportProgress && 
                progress != (ti + 1) * 10 / (moveIndex + 1)) {
                // Progress counts finished root moves in tenths; after the 3rd of 7 moves it is
                // 3*10/7 = 4. The canvas repaints only when this value changes.
                progress = (ti + 1) * 10 / (moveIndex + 1);
                canvas.repaint();
                canvas.serviceRepaints();
            }
            
            // restore position
            bitboards[0] = bitboardHistory[depth][0];
            bitboards[1] = bitboardHistory[depth][1];
            side = savedSide;
            
            // check for better move
            if (value > alpha || 
                (value == alpha && useRandomization && 
                 random.nextLong() % (1L << tieBreaker++) == 0L)) {
                // A strictly better value raises alpha; an equal value replaces the move only when
                // the root lottery picks it.
                alpha = value;
                bestMove = currentMove;
                // Only the root publishes its choice to the field that findBestMove plays.
                if (depth == searchDepth) {
                    this.bestMove = bestMove;
                }
            }
            
            // alpha-beta pruning
            if (alpha >= beta) {
                // Cutoff: the remaining moves cannot change the parent's choice. The refuting move
                // is recorded so that it gains history score and sorts earlier next time.
                bestMove = currentMove;
                break;
            }
        }
        
        // update move scores for history heuristic
        if (bestMove != -1) {
            // A move earns more with more plies left: a cutoff with 3 plies left adds 8, and one
            // with 1 ply left adds 2.
            moveScores[bestMove] += 1 << depth;
        }
        
        // A node where no move beats the incoming alpha returns alpha itself.
        return alpha;
    }

    /**
     * Chooses weights and depth from emptyCount, the number of empty squares. Later
     * assignments override earlier ones.
     */
    private void resetEvaluation() {
        // The phase is set by the number of empties: 17 or more uses the early table, and fewer
        // uses the corner-only table.
        if (emptyCount >= 17) {
            activeWeights = weightsEarly;
        }
        if (emptyCount < 17) {
            activeWeights = weightsMid;
        }
        // The endgame threshold rises with difficulty and rounds odd levels up: 6, 8, 8 and 10 for
        // difficulty 0 to 3. Below it, the search gets 2*empties+1 plies (7 empties give 15) and
        // all square weights are zero.
        if (emptyCount < 6 + difficulty + difficulty % 2) {
            searchDepth = emptyCount * 2 + 1;
            activeWeights = weightsLate;
        } else {
            searchDepth = difficulty + 1;
        }
        
        // History scores start fresh for each search; the corners are seeded at 8 so they are
        // tried first until other moves earn more.
        for (int i = 0; i < squareCount; i++) {
            moveScores[i] = 0;
        }
        
        moveScores[0] = 8;
        moveScores[7] = 8;
        moveScores[56] = 8;
        moveScores[63] = 8;
    }

    /**
     * Searches the current position, then plays the chosen square as sideWhite.
     */
    public int findBestMove() {
        resetEvaluation();
        // Only searches deeper than 1 ply report progress.
        if (searchDepth > 1) {
            reportProgress = true;
        }
        
        // The returned value is discarded; negamax leaves the chosen square in bestMove.
        negamax(searchDepth, -3000, 3000);
        
        // Reporting is cleared before the move is played, so isSearching returns false from here
        // on.
        progress = 0;
        reportProgress = false;
        // The move is made for sideWhite and side stays sideWhite, since makeMove does not switch
        // turns.
        side = sideWhite;
        makeMove(bestMove);
        // Keeps emptyCount right after the disc is placed.
        emptyCount--;
        
        return bestMove;
    }

    /**
     * Keeps emptyCount in step with discs placed outside findBestMove. A delta outside -64..64 is
     * ignored without error.
     */
    public void adjustEmptyCount(int delta) {
        if (delta >= -64 && delta <= 64) {
            emptyCount += delta;
        }
    }

    /**
     * Places a disc for side at index. In each of the eight directions, it flips the run of
     * opponent discs that ends at one of side's discs; a run that reaches an empty square or the
     * edge is left alone. Legality is not checked and side is not changed. Row and column limits
     * stop every walk at the board edge, so a shift never wraps onto the next row.
     */
    public void makeMove(int index) {
        int row = index >>> 3;
        int col = index & 7;
        long piecePattern = 1L << index;
        long flipped = 0L;
        // Occupancy is taken before the new disc is placed. The walks start at least one step
        // away, so the new square is never consulted.
        long occupied = bitboards[0] | bitboards[1];
        
        bitboards[side] |= piecePattern;
        // Clearing the other board keeps the two bitboards disjoint at index.
        bitboards[1 - side] &= ~piecePattern;
        
        int offset;
        
        // horizontal sandwich right
        if (col < 7 && 
            (bitboards[1 - side] & (piecePattern << 1)) != 0L) {
            
            // Offset 1 is the opponent disc just tested. From index 27 (row 3, col 3), this walk
            // can reach offset 4, which is square 31.
            offset = 2;
            while (offset + col < boardSize) {
                long cell = piecePattern << offset;
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    // Every disc strictly between the new disc and the closing disc changes
                    // colour.
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern << offset2;
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // horizontal sandwich left
        if (col > 0 && 
            (bitboards[1 - side] & (piecePattern >>> 1)) != 0L) {
            
            offset = 2;
            while (offset <= col) {
                long cell = piecePattern >>> offset;
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern >>> offset2;
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // vertical sandwich down
        if (row < 7 && 
            (bitboards[1 - side] & (piecePattern << 8)) != 0L) {
            
            offset = 2;
            while (offset + row < boardSize) {
                // One row is a shift of 8 bits, so offset << 3 moves offset rows.
                long cell = piecePattern << (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern << (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // vertical sandwich up
        if (row > 0 && 
            (bitboards[1 - side] & (piecePattern >>> 8)) != 0L) {
            
            offset = 2;
            while (offset <= row) {
                long cell = piecePattern >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern >>> (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // diagonal sandwich down-right
        if (row < 7 && col < 7 && 
            (bitboards[1 - side] & (piecePattern << 9)) != 0L) {
            
            offset = 2;
            while (offset + row < boardSize && offset + col < boardSize) {
                // Down-right moves 9 bits per step, written as offset columns followed by offset
                // rows.
                long cell = piecePattern << offset << (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern << offset2 << (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // diagonal sandwich up-right
        if (row > 0 && col < 7 && 
            (bitboards[1 - side] & (piecePattern >>> 7)) != 0L) {
            
            offset = 2;
            while (offset <= row && offset + col < boardSize) {
                // Up-right is +1 column and -1 row per step, a net shift of -7 bits.
                long cell = piecePattern << offset >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern << offset2 >>> (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // diagonal sandwich up-left
        if (row > 0 && col > 0 && 
            (bitboards[1 - side] & (piecePattern >>> 9)) != 0L) {
            
            offset = 2;
            while (offset <= row && offset <= col) {
                long cell = piecePattern >>> offset >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern >>> offset2 >>> (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    break;
                }
                offset++;
            }
        }
        
        // diagonal sandwich down-left
        if (row < 7 && col > 0 && 
            (bitboards[1 - side] & (piecePattern << 7)) != 0L) {
            
            // This walk starts at offset 1, the opponent disc already seen. It exits by return
            // because it is the last direction.
            offset = 1;
            while (offset + row < boardSize && offset <= col) {
                long cell = piecePattern >>> offset << (offset << 3);
                if ((occupied & cell) == 0L) {
                    return;
                }
                if ((bitboards[side] & cell) != 0L) {
                    for (int offset2 = 1; offset2 < offset; offset2++) {
                        cell = piecePattern >>> offset2 << (offset2 << 3);
                        bitboards[side] |= cell;
                        bitboards[1 - side] &= ~cell;
                    }
                    return;
                }
                offset++;
            }
        }
    }

    /**
     * Scans squares 31 down to 0, then 32 up to 63, stopping at the first legal one for side. The
     * order affects only how soon it stops, not the result.
     */
    public boolean hasLegalMove() {
        int i = 31;
        while (i >= 0) {
            if (isLegalMove(i)) {
                return true;
            }
            i--;
        }
        i = 32;
        while (i < squareCount) {
            if (isLegalMove(i)) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Tests whether side may play at index 0 to 63. The square must be empty, touch an opponent
     * disc and have one of side's discs two or more steps away on some line. Then some direction
     * must hold opponent discs closed by a side disc with no gap.
     */
    public boolean isLegalMove(int index) {
        long piecePattern = 1L << index;
        long occupied = bitboards[0] | bitboards[1];
        
        if ((occupied & piecePattern) != 0L) {
            return false;
        }
        // The mask tests are cheap and run first. Passing both does not prove legality, so the
        // direction walks still run.
        if ((bitboards[1 - side] & neighborMask[index]) == 0L) {
            return false;
        }
        if ((bitboards[side] & jumpMask[index]) == 0L) {
            return false;
        }
        
        int row = index >>> 3;
        int col = index & 7;
        // offset is reset for each later direction; this first value serves the rightward walk.
        int offset = 2;
        
        // horizontal sandwich right
        if (col < 7 && (bitboards[1 - side] & (piecePattern << 1)) != 0L) {
            while (offset + col < boardSize) {
                long cell = piecePattern << offset;
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // horizontal sandwich left
        if (col > 0 && (bitboards[1 - side] & (piecePattern >>> 1)) != 0L) {
            offset = 2;
            while (offset <= col) {
                long cell = piecePattern >>> offset;
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // vertical sandwich down
        if (row < 7 && (bitboards[1 - side] & (piecePattern << 8)) != 0L) {
            offset = 2;
            while (offset + row < boardSize) {
                long cell = piecePattern << (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // vertical sandwich up
        if (row > 0 && (bitboards[1 - side] & (piecePattern >>> 8)) != 0L) {
            offset = 2;
            while (offset <= row) {
                long cell = piecePattern >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // diagonal sandwich down-right
        if (row < 7 && col < 7 && (bitboards[1 - side] & (piecePattern << 9)) != 0L) {
            offset = 2;
            while (offset + row < boardSize && offset + col < boardSize) {
                long cell = piecePattern << offset << (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // diagonal sandwich up-right
        if (row > 0 && col < 7 && (bitboards[1 - side] & (piecePattern >>> 7)) != 0L) {
            offset = 2;
            while (offset <= row && offset + col < boardSize) {
                long cell = piecePattern << offset >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // diagonal sandwich up-left
        if (row > 0 && col > 0 && (bitboards[1 - side] & (piecePattern >>> 9)) != 0L) {
            offset = 2;
            while (offset <= row && offset <= col) {
                long cell = piecePattern >>> offset >>> (offset << 3);
                if ((occupied & cell) == 0L) {
                    break;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        // diagonal sandwich down-left
        if (row < 7 && col > 0 && (bitboards[1 - side] & (piecePattern << 7)) != 0L) {
            offset = 2;
            while (offset <= col && offset + row < boardSize) {
                long cell = piecePattern >>> offset << (offset << 3);
                if ((occupied & cell) == 0L) {
                    // An empty square ends the last direction, so no later check remains.
                    return false;
                }
                if ((bitboards[side] & cell) != 0L) {
                    return true;
                }
                offset++;
            }
        }
        
        return false;
    }

    /**
     * Returns 0 when side can move. Returns 1 when only the other colour can, leaving side
     * switched to that colour. Returns 2 when neither can, with side restored. After a 1, the
     * caller must switch side back, as negamax does.
     */
    public int turnStatus() {
        if (hasLegalMove()) {
            return 0; // game continues
        }
        
        side = 1 - side; // switch sides
        
        if (hasLegalMove()) {
            return 1; // opponent has moves
        }
        
        side = 1 - side; // switch back
        return 2; // game over
    }

    /**
     * Counts legal moves for each colour. A corner move counts 20 for the side to move and 10 for
     * the other; any other square counts 1. For example, white to move with five ordinary moves
     * and one corner scores 25.
     */
    private int positionalScore(boolean maximizing) {
        int blackScore = 0;
        int whiteScore = 0;
        // isLegalMove reads side, so side is switched to each colour in turn and put back at the
        // end.
        int savedSide = side;
        
        // count moves for black
        side = sideBlack;
        for (int i = 0; i < squareCount; i++) {
            if (isLegalMove(i)) {
                if (i == 0 || i == 7 || i == 56 || i == 63) {
                    if (savedSide != side) {
                        blackScore += 10;
                    } else {
                        blackScore += 20;
                    }
                } else {
                    blackScore++;
                }
            }
        }
        
        // count moves for white
        side = sideWhite;
        for (int i = 0; i < squareCount; i++) {
            if (isLegalMove(i)) {
                if (i == 0 || i == 7 || i == 56 || i == 63) {
                    if (savedSide != side) {
                        whiteScore += 10;
                    } else {
                        whiteScore += 20;
                    }
                } else {
                    whiteScore++;
                }
            }
        }
        
        side = savedSide;
        // Maximizing plies take sideWhite's view, as materialScore and mobilityScore do.
        return maximizing ? whiteScore - blackScore : blackScore - whiteScore;
    }

    /**
     * Counts empty squares touching each colour; fewer is better. A square touching both counts
     * only against white. The division truncates: a difference of 12 at difficulty 1 gives 2.
     */
    private int mobilityScore(boolean maximizing) {
        int emptyNeighborsBlack = 0;
        int emptyNeighborsWhite = 0;
        long occupied = bitboards[sideBlack] | bitboards[sideWhite];
        
        // count empty squares adjacent to each side
        for (int i = 0; i < squareCount; i++) {
            if ((occupied & (1L << i)) == 0L) {
                if ((bitboards[sideWhite] & neighborMask[i]) != 0L) {
                    emptyNeighborsWhite++;
                } else if ((bitboards[sideBlack] & neighborMask[i]) != 0L) {
                    emptyNeighborsBlack++;
                }
            }
        }
        
        // At maximizing plies, which take white's view, fewer empty squares next to white gives a
        // positive result.
        int mobility = maximizing ? emptyNeighborsBlack - emptyNeighborsWhite : 
                                  emptyNeighborsWhite - emptyNeighborsBlack;
        return mobility / (difficulty + 5);
    }

    /**
     * Win or loss is ±500 plus 3 per disc of difference, and a draw is 0. For example, white 40
     * and black 24 gives 500 + 16*3 = 548. The largest magnitude is 692, inside the ±3000 root
     * window.
     */
    private int materialScore(boolean maximizing) {
        int count = 0;
        int blackDiscs = 0;
        int whiteDiscs = 0;
        
        // count discs on board
        for (int i = 0; i < squareCount; i++) {
            if ((bitboards[sideBlack] & (1L << i)) != 0L) {
                blackDiscs++;
            } else if ((bitboards[sideWhite] & (1L << i)) != 0L) {
                whiteDiscs++;
            }
        }
        
        // Equal counts leave count at 0, a draw. Black 40 against white 24 gives -500 - 16*3 =
        // -548.
        if (whiteDiscs < blackDiscs) {
            count = -500 + (whiteDiscs - blackDiscs) * 3; // black wins
        } else if (whiteDiscs > blackDiscs) {
            count = 500 + (whiteDiscs - blackDiscs) * 3; // white wins
        }
        
        return maximizing ? count : -count;
    }

    /**
     * Any index other than 0 or 1 yields an empty board rather than an exception.
     */
    public long getBitboard(int side) {
        if (side == sideBlack || side == sideWhite) {
            return bitboards[side];
        }
        return 0L;
    }

    public int getSide() {
        return side;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * emptyCount becomes 60 for either start position.
     */
    public void reset() {
        side = startSide;
        setupStartPosition();
        
        // Counted from the boards, so it matches whatever setupStartPosition laid down.
        emptyCount = 0;
        long occupied = bitboards[0] | bitboards[1];
        
        // count empty squares
        for (int i = 0; i < squareCount; i++) {
            if ((occupied & (1L << i)) == 0L) {
                emptyCount++;
            }
        }
    }

    /**
     * setVariant admits only 0 or 1, so one branch always runs. Variant 1 puts each colour's two
     * discs side by side on one row instead of crosswise.
     */
    private void setupStartPosition() {
        bitboards[0] = 0L; // clear black
        bitboards[1] = 0L; // clear white
        
        // standard starting position
        if (variant == 0) {
            bitboards[1] |= (1L << 27); // d4
            bitboards[0] |= (1L << 28); // e4
            bitboards[0] |= (1L << 35); // d5
            bitboards[1] |= (1L << 36); // e5
        } else if (variant == 1) {
            // alternative variant
            bitboards[1] |= (1L << 27); // d4
            bitboards[1] |= (1L << 28); // e4
            bitboards[0] |= (1L << 35); // d5
            bitboards[0] |= (1L << 36); // e5
        }
    }

    public boolean isSearching() {
        return reportProgress;
    }

    public boolean isVsComputer() {
        return vsComputer;
    }

    /**
     * Builds both mask tables. For example, corner square 0 gets neighbours 1, 8 and 9. Its jump
     * squares are 2 to 7, then 16 to 56 in steps of 8, then 18 to 63 in steps of 9. A direction
     * adds jump squares only when there is room for at least two steps.
     */
    private void initMasks() {
        for (int y = 0; y < boardSize; y++) {
            for (int x = 0; x < boardSize; x++) {
                int index = y * boardSize + x;
                long piecePattern = 1L << index;
                
                neighborMask[index] = 0L;
                jumpMask[index] = 0L;
                
                // horizontal right
                if (x < 7) {
                    neighborMask[index] |= piecePattern << 1;
                    int step = 2;
                    // x < 6 also follows from step + x < 8 at step 2, so it only skips the loop
                    // sooner.
                    while (x < 6 && step + x < boardSize) {
                        jumpMask[index] |= piecePattern << step;
                        step++;
                    }
                }
                
                // horizontal left
                if (x > 0) {
                    neighborMask[index] |= piecePattern >>> 1;
                    int step = 2;
                    while (x > 1 && step <= x) {
                        jumpMask[index] |= piecePattern >>> step;
                        step++;
                    }
                }
                
                // vertical down
                if (y < 7) {
                    neighborMask[index] |= piecePattern << 8;
                    int step = 2;
                    while (y < 6 && step + y < boardSize) {
                        jumpMask[index] |= piecePattern << (step << 3);
                        step++;
                    }
                }
                
                // vertical up
                if (y > 0) {
                    neighborMask[index] |= piecePattern >>> 8;
                    int step = 2;
                    while (y > 1 && step <= y) {
                        jumpMask[index] |= piecePattern >>> (step << 3);
                        step++;
                    }
                }
                
                // diagonal down-right
                if (x < 7 && y < 7) {
                    neighborMask[index] |= piecePattern << 1 << 8;
                    int step = 2;
                    while (x < 6 && y < 6 && step + x < boardSize && step + y < boardSize) {
                        jumpMask[index] |= piecePattern << step << (step << 3);
                        step++;
                    }
                }
                
                // diagonal up-right
                if (x < 7 && y > 0) {
                    neighborMask[index] |= piecePattern << 1 >>> 8;
                    int step = 2;
                    while (x < 6 && y > 1 && step + x < boardSize && step <= y) {
                        jumpMask[index] |= piecePattern << step >>> (step << 3);
                        step++;
                    }
                }
                
                // diagonal up-left
                if (x > 0 && y > 0) {
                    neighborMask[index] |= piecePattern >>> 1 >>> 8;
                    int step = 2;
                    while (x > 1 && y > 1 && step <= x && step <= y) {
                        jumpMask[index] |= piecePattern >>> step >>> (step << 3);
                        step++;
                    }
                }
                
                // diagonal down-left
                if (x > 0 && y < 7) {
                    neighborMask[index] |= piecePattern >>> 1 << 8;
                    int step = 2;
                    while (x > 1 && y < 6 && step <= x && step + y < boardSize) {
                        jumpMask[index] |= piecePattern >>> step << (step << 3);
                        step++;
                    }
                }
            }
        }
    }
    
    /**
     * Replaces one colour's board as given; emptyCount is not recomputed here.
     */
    public void setBitboard(int index, long pattern) {
        if (index == sideBlack || index == sideWhite) {
            bitboards[index] = pattern;
        }
    }
    
    public void setStartSide(int side) {
        if (side == sideBlack || side == sideWhite) {
            startSide = side;
        }
    }
    
    /**
     * Takes effect at the next findBestMove, when resetEvaluation reads it; other values are
     * ignored.
     */
    public void setDifficulty(int level) {
        if (level == 0 || level == 1 || level == 2 || level == 3) {
            difficulty = level;
        }
    }
    
    /**
     * Takes effect only at the next reset; other values are ignored.
     */
    public void setVariant(int variant) {
        if (variant == 0 || variant == 1) {
            this.variant = variant;
        }
    }
    
    /**
     * Values other than 0 or 1 are ignored.
     */
    public void setSide(int side) {
        if (side == sideBlack || side == sideWhite) {
            this.side = side;
        }
    }
    
    public void setVsComputer(boolean vsComputer) {
        this.vsComputer = vsComputer;
    }
}
