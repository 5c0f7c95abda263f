/*
 * Plays whole games through the main menu and the board's keys, the way every Phone test does, and
 * checks the resulting board, cursor, status text, status code, undo count and stored stats. Most
 * end-of-game tests first place a prepared position with setBoard, then let black play c1 with
 * play(2, 0), so the game's own end handling produces the result. All four position constants
 * share a first row where black on a1 and white on b1 make c1 a capture.
 */
package bralador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static javax.microedition.lcdui.Canvas.KEY_NUM0;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM7;
import static javax.microedition.lcdui.Canvas.KEY_NUM8;
import static javax.microedition.lcdui.Canvas.KEY_NUM9;
import static javax.microedition.lcdui.Canvas.KEY_POUND;
import static javax.microedition.lcdui.Canvas.KEY_STAR;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BoardTest extends Phone {

    /** Black to play c1 (col 2, row 0), which takes white's last disc: 3 to 0. */
    static final String WIN = "XO...... ........ ........ ........ ........ ........ ........ ........";
    /** After black's c1 white cannot move, but black can at c8 (col 2, row 7), which ends the game. */
    static final String PASS = "XO...... ........ ........ ........ ........ ........ ........ XO......";
    /** Black's c1 leaves white 16 discs, and nobody can move. */
    static final String LOSS = "XO...... ........ OOOOOOOO OOOOOOOO ........ ........ ........ ........";
    /** Black's c1 leaves 3 discs each, and nobody can move. */
    static final String DRAW = "XO...... ........ ........ ........ ........ ........ .......O ......OO";

    @Test
    public void newGameStartsAgainFromTheOpening() throws Exception {
        menu("新一局");
        play(3, 2);
        // Star leaves the board for the menu, and starting anew must throw away the move just
        // played.
        key(KEY_STAR);
        menu("新一局");
        shows(BoardCanvas.class);
        assertEquals(OPENING, board());
        assertEquals(0, game.board.getSide());
        int candidates = 0;
        for (int s = 0; s < 64; s++) {
            // State 3 marks a square the side to move may play, and the opening offers black
            // exactly four.
            candidates += game.getSquareState(s) == 3 ? 1 : 0;
        }
        assertEquals(4, candidates);
    }

    @Test
    public void cursorKeysWrapAtTheEdges() {
        menu("新一局");
        // The cursor starts at (3, 3), so four presses of 4 step the column 3, 2, 1, 0 and then
        // wrap to 7.
        key(KEY_NUM4, KEY_NUM4, KEY_NUM4, KEY_NUM4);
        assertEquals("7,3", cursor());
        // 6 wraps the column from 7 to 0, and four presses of 2 take the row 3, 2, 1, 0, 7.
        key(KEY_NUM6, KEY_NUM2, KEY_NUM2, KEY_NUM2, KEY_NUM2);
        assertEquals("0,7", cursor());
        // 8 wraps the row from 7 to 0, then 1 lowers both indexes, wrapping each from 0 to 7.
        key(KEY_NUM8, KEY_NUM1);
        assertEquals("7,7", cursor());
        // 9 raises both indexes, wrapping (7, 7) to (0, 0), and 3 then raises the column and
        // lowers the row, giving (1, 7).
        key(KEY_NUM9, KEY_NUM3);
        assertEquals("1,7", cursor());
        // 7 lowers the column and raises the row, wrapping both: (1, 7) becomes (0, 0).
        key(KEY_NUM7);
        assertEquals("0,0", cursor());
    }

    String cursor() {
        return game.getCursorCol() + "," + game.getCursorRow();
    }

    @Test
    public void placingNeedsASquareThatFlips() {
        menu("新一局");
        key(KEY_NUM5, KEY_NUM1, KEY_NUM5);  // (3,3) is taken, (2,2) flips nothing
        assertEquals(OPENING, board());
        assertEquals(0, game.getMoveCount());
        // FIRE is turned into its key code, so the game action places a disc just as 5 does.
        key(KEY_NUM6, m.boardCanvas.getKeyCode(Canvas.FIRE));  // (3,2) flips (3,3)
        // Only black's new disc at (3, 2) and the flipped (3, 3) are checked, straight after the
        // key and without play's wait for a reply.
        assertEquals("........ ........ ...X.... ...XX... ...XO... ........ ........ ........", board());
    }

    @Test
    public void theComputerAnswersAndTheGameEndsWhenNobodyCanMove() throws Exception {
        menu("新一局");
        play(3, 2);
        // Because play waits until black is to move again, the count holds black's move and the
        // computer's answer, the second in white's colour 1.
        assertEquals(2, game.getMoveCount());
        assertEquals(1, game.getMoveColor(1));
        // Each move adds one disc to the opening's four, so two moves give six in all.
        assertEquals(3 + 3, game.getCountByColor(0) + game.getCountByColor(1));
        String stuck = "XXX..... ........ ........ ........ ........ ........ ........ XO......";
        setBoard(stuck);
        game.board.setSide(1);  // the computer's turn, with no move: it passes and black keeps c8
        // The computer moves on its own thread of events, so the test polls until the turn is back
        // with black and no reply is pending.
        waitFor("white to pass", () -> game.board.getSide() == 0 && !game.isAiTurnPending());
        // A pass leaves every disc where it was.
        assertEquals(stuck, board());
        setBoard(PASS);
        play(2, 0);
        // After c1 white has no move but black has one, so the game reports the pass and keeps the
        // turn with black.
        assertEquals("白子停步", game.getStatusText());
        assertEquals(0, game.board.getSide());
        play(2, 7);
        // c8 takes white's last disc, leaving six black and none white, and the game ends with the
        // win text and code 15.
        assertEquals("You Win\n黑子6:白子0", game.getStatusText());
        assertEquals(15, game.getStatusCode());
    }

    @Test
    public void theResultNamesTheWinner() throws Exception {
        // The first three ends are played against the computer and name the result from black's
        // side. The last two are between players and name the winning colour. The codes are 15, 25
        // and 30 against the computer, and 10 and 20 between players.
        String[] ends = {WIN, LOSS, DRAW, WIN, LOSS};
        String[] results = {"You Win 15", "You Lost 25", "和棋 30", "黑子胜 10", "白子胜 20"};
        for (int i = 0; i < ends.length; i++) {
            game.board.setVsComputer(i < 3);  // then two players
            menu("新一局");
            setBoard(ends[i]);
            play(2, 0);
            // Only the first line of the status text is compared, since the second holds the disc
            // counts.
            assertEquals(results[i], game.getStatusText().split("\n")[0] + " " + game.getStatusCode());
        }
    }

    @Test
    public void undoTakesBackTheLastRoundAtMostThreeTimes() throws Exception {
        menu("新一局");
        // Each round, undo takes back black's move and the computer's answer, returns to the
        // opening with black to move, and counts one more black undo.
        for (int undos = 1; undos <= 3; undos++) {
            play(3, 2);
            key(KEY_NUM0);
            assertEquals(OPENING, board());
            assertEquals(0, game.board.getSide());
            assertEquals(undos, game.getBlackUndos());
        }
        play(3, 2);
        String played = board();
        // A fourth undo is refused: the board and both recorded moves stay.
        key(KEY_NUM0);
        assertEquals(played, board());
        assertEquals(2, game.getMoveCount());
    }

    @Test
    public void rotationTurnsTheDiscsAndUndoComesBackToTheRotatedBoard() throws Exception {
        menu("新一局");
        // playCandidate plays the first square marked as a candidate, so these moves need no fixed
        // squares.
        for (int i = 0; i < 3; i++) {
            playCandidate();
        }
        StringBuilder rotated = new StringBuilder();
        String before = board().replace(" ", "");
        // s is row * 8 + col, so for s = 0 the source index col * 8 + 7 - row is 7, and a1 takes
        // the disc that stood on h1. A space ends each row but the last, matching picture.
        for (int s = 0; s < 64; s++) {
            // square (row, col) takes the disc of (col, 7 - row)
            rotated.append(before.charAt(s % 8 * 8 + 7 - s / 8)).append(s % 8 == 7 && s < 63 ? " " : "");
        }
        // Pound rotates the discs in place.
        key(KEY_POUND);
        assertEquals(rotated.toString(), board());
        playCandidate();
        // Undo after the rotation returns to the rotated board, not to the position before it.
        key(KEY_NUM0);
        assertEquals(rotated.toString(), board());
    }

    @Test
    public void theMenuOffersToContinueOrToShowTheLastScreen() throws Exception {
        menu("新一局");
        // With no move played, leaving keeps 新一局 as the leading entry.
        key(KEY_STAR);
        assertEquals("新一局", m.mainMenu.getString(0));
        play(3, 2);
        String played = board();
        key(KEY_STAR);
        // Once a move is played, the leading entry is 继续, and it brings back the same board.
        menu("继续");
        shows(BoardCanvas.class);
        assertEquals(played, board());
        key(KEY_STAR);
        menu("选项");
        m.optionsForm.difficultyGroup.setSelectedIndex(1, true);
        // Applying options with OK puts 新一局 back at the top.
        ok(m.optionsForm);
        assertEquals("新一局", m.mainMenu.getString(0));
        menu("新一局");
        setBoard(WIN);
        play(2, 0);
        key(KEY_STAR);
        // After a finished game the leading entry becomes 最后画面.
        assertEquals("最后画面", m.mainMenu.getString(0));
    }

    @Test
    public void aGameAgainstTheComputerIsRecordedOnlyWhenRecording() throws Exception {
        menu("新一局");
        setBoard(WIN);
        play(2, 0);
        // One win in the stats record, in the layout GameDataTest describes.
        assertArrayEquals(new byte[] {1, 0, 0, 1, 1, 1}, record(1));
        key(KEY_STAR);
        menu("选项");
        // Unselecting index 0 of the record group turns recording off.
        m.optionsForm.recordGroup.setSelectedIndex(0, false);
        ok(m.optionsForm);
        menu("新一局");
        setBoard(LOSS);
        play(2, 0);
        assertTrue(game.isGameOver());
        // The loss ends the game but leaves the stats record as the win left it.
        assertArrayEquals(new byte[] {1, 0, 0, 1, 1, 1}, record(1));
    }
}
