/*
 * Works the main menu, and each screen it opens, through their command handlers as Phone does.
 * Checks the menu's entries and that the option and colour forms apply only on OK, reaching both
 * the game and the stored settings. Also covers the review list and its pausable replay, the
 * two-step stats reset, and that quitting stores the settings for the next start.
 */
package bralador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import org.junit.Test;

public class MenuTest extends Phone {

    @Test
    public void startShowsTheMainMenu() {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < m.mainMenu.size(); i++) {
            entries.append(m.mainMenu.getString(i)).append(' ');
        }
        assertEquals("黑白棋.菜单", m.mainMenu.getTitle());
        // The seven entries in order; only after a game does a leading 继续 or 最后画面 take the place
        // of 新一局.
        assertEquals("新一局 选项 颜色设置 棋局回顾 战绩 帮助 退出 ", entries.toString());
    }

    @Test
    public void entriesBehindTheLeadingOneOpenTheirScreens() throws Exception {
        menu("新一局");
        // Moving the cursor before leaving is enough for the leading entry to become 继续.
        key(Canvas.KEY_NUM6, Canvas.KEY_STAR);
        assertEquals("继续", m.mainMenu.getString(0));
        String[] entries = {"选项", "颜色设置", "棋局回顾", "战绩", "帮助"};
        Class<?>[] screens = {OptionsForm.class, ColorSettingsForm.class, HistoryForm.class, BattleRecordForm.class, HelpForm.class};
        for (int i = 0; i < entries.length; i++) {
            menu(entries[i]);
            shows(screens[i]);
            // showMenu returns to the main menu, so the next entry can be chosen.
            m.showMenu();
        }
    }

    @Test
    public void optionsApplyOnOkAndNotOnBack() throws Exception {
        menu("选项");
        OptionsForm form = m.optionsForm;
        form.vsModeGroup.setSelectedIndex(0, false);
        form.difficultyGroup.setSelectedIndex(2, true);
        form.firstPlayerGroup.setSelectedIndex(1, true);
        form.openingGroup.setSelectedIndex(1, true);
        form.recordGroup.setSelectedIndex(0, false);
        // Back discards every change: the board stays against the computer, and the stored options
        // keep their defaults.
        back(form);
        assertTrue(game.board.isVsComputer());
        assertEquals("true 0 0 0 true", storedOptions());
        menu("选项");
        // The reopened form still holds the earlier choices, so OK alone applies them.
        ok(form);
        assertFalse(game.board.isVsComputer());
        // The order is: vs computer, difficulty, first player, opening, recording.
        assertEquals("false 2 1 1 false", storedOptions());
        menu("新一局");
        // Opening 1 and first player 1 take effect in the next new game.
        assertEquals("........ ........ ........ ...OO... ...XX... ........ ........ ........", board());
        assertEquals(1, game.board.getSide());
    }

    String storedOptions() {
        GameData s = m.gameData;
        return s.isVsComputer() + " " + s.getDifficulty() + " " + s.getFirstPlayer() + " " + s.getOpening() + " " + s.isRecording();
    }

    @Test
    public void coloursApplyToTheBoardAndAreStored() throws Exception {
        menu("颜色设置");
        ColorSettingsForm form = m.colorSettingsForm;
        ((ChoiceGroup) form.get(0)).setSelectedIndex(3, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        ok(form);
        // Arrow style, board colour and info colour are stored as the indexes chosen.
        assertEquals("3 1 1", m.gameData.getArrowStyle() + " " + m.gameData.getBoardColor() + " " + m.gameData.getInfoColor());
        // on the 176x176 screen the board's origin is at (24, 8), and the cursor at (3, 3)
        assertEquals(0x0088ee, pixel(24 + 56, 8 + 56));  // the arrow's tip
        assertEquals(0x11bbaa, pixel(24 + 8, 8 + 8));    // the empty square a1
        assertEquals(0x22ff66, pixel(24 + 126, 8 + 140)); // the score area
    }

    @Test
    public void reviewListsTheMovesAndReplaysThemWithAPause() throws Exception {
        menu("新一局");
        play(3, 2);
        key(Canvas.KEY_STAR);
        menu("棋局回顾");
        HistoryForm form = m.historyForm;
        // The history command fills the text item with the numbered moves and the score.
        form.commandAction(form.historyCommand, form);
        String list = form.textItem.getText();
        // A move is written as its row letter followed by its column plus 1, so (3, 2) is C4.
        assertTrue(list, list.matches("(?s).*\n1\\.黑-C4 2\\.白-[A-H][1-8] \n黑子3:白子3"));
        menu("继续");
        shows(BoardCanvas.class);
        // setBoard adds no moves to the history, so the list gains only black's third move, A3 for
        // (2, 0), while the score comes from the placed board.
        setBoard(BoardTest.WIN);
        play(2, 0);
        String end = board();
        key(Canvas.KEY_STAR);
        menu("棋局回顾");
        shows(HistoryForm.class);  // hiding the board pauses a replay, so the board is hidden first
        form.commandAction(form.historyCommand, form);
        list = form.textItem.getText();
        assertTrue(list, list.matches("(?s).*\n1\\.黑-C4 2\\.白-[A-H][1-8] 3\\.黑-A3 \nYou Win\n黑子3:白子0"));
        // The fast command starts the replay on the board from the opening.
        form.commandAction(form.fastCommand, form);
        shows(BoardCanvas.class);
        waitFor("the first replayed move", () -> !board().equals(OPENING));
        int fire = m.boardCanvas.getKeyCode(Canvas.FIRE);
        // FIRE pauses the replay, and 1.5 seconds later nothing has moved.
        key(fire);
        String paused = board();
        Thread.sleep(1500);  // longer than a step
        assertEquals(paused, board());
        // A second FIRE resumes it, and the replay ends on the finished board.
        key(fire);
        waitFor("the replay's end", () -> !game.isReplaying());
        assertEquals(end, board());
    }

    @Test
    public void statsAreClearedOnTheSecondReset() throws Exception {
        m.gameData.recordWin();
        menu("战绩");
        BattleRecordForm form = m.battleRecordForm;
        assertEquals("胜1局;负0局;\n和0局;连胜1局;\n最高连胜1局.", form.statsItem.getText());
        Command reset = new Command("复位", Command.ITEM, 2);
        // The first reset leaves the stats untouched, and the second clears them on screen and all
        // six bytes in the store.
        form.commandAction(reset, form);
        assertEquals(1, m.gameData.getWins());
        form.commandAction(reset, form);
        assertEquals("胜0局;负0局;\n和0局;连胜0局;\n最高连胜0局.", form.statsItem.getText());
        assertArrayEquals(new byte[6], record(1));
    }

    @Test
    public void helpShowsAndGoesBack() throws Exception {
        menu("帮助");
        shows(HelpForm.class);
        back(m.helpForm);
        shows(MainMenu.class);
    }

    @Test
    public void quitStoresTheSettingsForTheNextStart() throws Exception {
        menu("选项");
        m.optionsForm.difficultyGroup.setSelectedIndex(1, true);
        ok(m.optionsForm);
        menu("退出");
        // Quitting clears the running instance.
        assertNull(MIDlet1.instance);
        // A fresh GameData reads the difficulty chosen before quitting.
        assertEquals(1, new GameData().getDifficulty());
    }
}
