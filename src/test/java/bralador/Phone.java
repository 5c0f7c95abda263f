package bralador;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import org.junit.Before;

/**
 * Starts bralador.MIDlet1 afresh in MicroEmulator's Headless host before each test, with an empty
 * "RS" store, and plays it as a person would: menu entries, keys on the board.
 * A board is written as 64 characters, row by row: X black, O white, . empty (spaces are skipped).
 */
public abstract class Phone {

    static final String OPENING = "........ ........ ........ ...OX... ...XO... ........ ........ ........";

    MIDlet1 m;
    ChessGame game;

    @Before
    public void start() throws Exception {
        if (MIDlet1.instance != null) {
            MIDlet1.quit();
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "bralador.MIDlet1"});
        waitFor("the main menu", () -> MIDlet1.instance != null
                && MIDlet1.instance.display.getCurrent() == MIDlet1.instance.mainMenu);
        m = MIDlet1.instance;
        game = m.boardCanvas.model;
    }

    static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !state.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
        }
    }

    void menu(String entry) {
        for (int i = 0; i < m.mainMenu.size(); i++) {
            if (m.mainMenu.getString(i).equals(entry)) {
                m.mainMenu.setSelectedIndex(i, true);
                m.mainMenu.commandAction(List.SELECT_COMMAND, m.mainMenu);
                return;
            }
        }
        fail("no menu entry " + entry);
    }

    void shows(Class<?> screen) throws InterruptedException {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(m.display.getCurrent()));
    }

    static void ok(Displayable form) {
        ((CommandListener) form).commandAction(new Command("确定", Command.OK, 2), form);
    }

    static void back(Displayable form) {
        ((CommandListener) form).commandAction(new Command("返回", Command.BACK, 1), form);
    }

    /** Record 1 of the "RS" store holds the stats, record 2 the settings. */
    static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("RS", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    void key(int... codes) {
        for (int code : codes) {
            m.boardCanvas.keyPressed(code);
        }
    }

    /** Moves the cursor with 6 and 8, places with 5, and waits until the model is idle again. */
    void play(int col, int row) throws InterruptedException {
        while (game.getCursorCol() != col) {
            key(Canvas.KEY_NUM6);
        }
        while (game.getCursorRow() != row) {
            key(Canvas.KEY_NUM8);
        }
        key(Canvas.KEY_NUM5);
        waitFor("the model to settle", () -> !game.isAnimating() && !game.isAiTurnPending()
                && (game.isGameOver() || !game.board.isVsComputer() || game.board.getSide() == 0));
    }

    /** Plays the first square the board marks as a candidate. */
    void playCandidate() throws InterruptedException {
        int s = 0;
        while (game.getSquareState(s) != 3) {
            s++;
        }
        play(s % 8, s / 8);
    }

    String board() {
        return picture(game.board.getBitboard(0), game.board.getBitboard(1));
    }

    /** Puts a position on the board of the running game, black to move. */
    void setBoard(String rows) {
        game.board.setBitboard(0, bits(rows, 'X'));
        game.board.setBitboard(1, bits(rows, 'O'));
        game.board.setSide(0);
        game.updateStatus();
    }

    static long bits(String rows, char disc) {
        rows = rows.replace(" ", "");
        long bits = 0;
        for (int s = 0; s < 64; s++) {
            if (rows.charAt(s) == disc) {
                bits |= 1L << s;
            }
        }
        return bits;
    }

    static String picture(long black, long white) {
        StringBuilder b = new StringBuilder();
        for (int s = 0; s < 64; s++) {
            b.append((black >>> s & 1) != 0 ? 'X' : (white >>> s & 1) != 0 ? 'O' : '.');
            if (s % 8 == 7 && s < 63) {
                b.append(' ');
            }
        }
        return b.toString();
    }

    /** The colour at x, y of the whole board painted as the canvas paints it. */
    int pixel(int x, int y) {
        Image screen = Image.createImage(m.boardCanvas.getWidth(), m.boardCanvas.getHeight());
        game.setRefreshPending(true);
        m.boardCanvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
