/*
 * Checks the bitboard rules with no running game: flips, edges, passes and game end, both
 * openings, and the computer's move. Each test builds a position with set, which writes both
 * bitboards from a Phone-style picture and sets the side to move, then reads the board back
 * through picture.
 */
package bralador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules on the bitboards alone; the board's 0 is black and 1 white, as ChessGame reads them. */
public class ChessBoardTest {

    /**
     * JUnit makes a new test instance for each method, so each test starts from a freshly built
     * board.
     */
    ChessBoard board = new ChessBoard(null);

    void set(String rows, int side) {
        board.setBitboard(0, Phone.bits(rows, 'X'));
        board.setBitboard(1, Phone.bits(rows, 'O'));
        board.setSide(side);
    }

    String picture() {
        return Phone.picture(board.getBitboard(0), board.getBitboard(1));
    }

    @Test
    public void aMoveFlipsEveryFlankedLine() {
        set("X..X..X. .O.O.O.. ..OOO... XOO.OOX. ..OOO... .O.O.O.. X..X..X. ........", 0);
        // Square 27 is d4 (row 3, col 3), where black flanks white in all eight directions, and
        // every line flips.
        assertTrue(board.isLegalMove(27));
        board.makeMove(27);
        assertEquals("X..X..X. .X.X.X.. ..XXX... XXXXXXX. ..XXX... .X.X.X.. X..X..X. ........", picture());
    }

    @Test
    public void linesStopAtTheEdges() {
        // h1's line down is real; right of h1 and down-right of it lie a2 and a3, on other rows
        set("........ OX.....O O......X .X...... ........ ........ ........ ........", 0);
        // Square 7 is h1, and only its line down, through h2 to h3, may flip.
        assertTrue(board.isLegalMove(7));
        board.makeMove(7);
        assertEquals(".......X OX.....X O......X .X...... ........ ........ ........ ........", picture());
        set("......XO ........ ........ ........ ........ ........ ........ ........", 0);
        // Square 8 is a2, and stepping left from it wraps to h1 and g1, which must not count as a
        // line.
        assertFalse(board.isLegalMove(8));
        set(".OOOOOOO ........ ..X..... ........ ........ ........ ........ ........", 0);
        // White's run from b1 reaches the edge with no black disc closing it, so a1 captures
        // nothing.
        assertFalse(board.isLegalMove(0));
    }

    @Test
    public void turnStatusPassesOrEndsTheGame() {
        // Status 0 means the side to move has a move.
        assertEquals(0, board.turnStatus());
        set("XO...... ........ ........ ........ ........ ........ ........ ........", 1);
        // Status 1 means white cannot move but black can, so the turn passes to black.
        assertEquals(1, board.turnStatus());
        assertEquals(0, board.getSide());
        set("XX...... ........ ........ ........ ........ ........ ........ ..O.....", 1);
        // Status 2 means neither side can move, and the side to move is left as it was.
        assertEquals(2, board.turnStatus());
        assertEquals(1, board.getSide());
    }

    @Test
    public void bothOpeningsAndTheFirstPlayer() {
        board.setVariant(1);
        board.setStartSide(1);
        board.reset();
        // Opening 1 puts white on d4 and e4 and black on d5 and e5, and start side 1 gives white
        // the first move.
        assertEquals("........ ........ ........ ...OO... ...XX... ........ ........ ........", picture());
        assertEquals(1, board.getSide());
        board.setVariant(0);
        board.reset();
        assertEquals(Phone.OPENING, picture());
    }

    @Test
    public void theComputerPlaysALegalSquareForWhite() {
        board.setSide(1);
        long legal = 0;
        for (int s = 0; s < 64; s++) {
            // Every legal square is gathered before findBestMove changes the board.
            legal |= board.isLegalMove(s) ? 1L << s : 0;
        }
        int square = board.findBestMove();
        assertTrue((legal >>> square & 1) != 0);
        assertTrue((board.getBitboard(1) >>> square & 1) != 0);
        // findBestMove also makes the move: from the opening, any white move adds one white disc
        // and flips one black, leaving 1 to 4.
        assertEquals("1 4", Long.bitCount(board.getBitboard(0)) + " " + Long.bitCount(board.getBitboard(1)));
    }
}
