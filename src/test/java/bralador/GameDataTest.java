/*
 * Feeds results straight to the running GameData and reads back the RMS records it writes: record
 * 1 for the stats, record 2 for the settings.
 */
package bralador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stats record holds wins, draws, losses, streak, best streak and the last-game-won flag. */
public class GameDataTest extends Phone {

    @Test
    public void aStreakGrowsWithWinsAndEndsWithALossOrADraw() throws Exception {
        GameData data = m.gameData;
        data.recordWin();
        data.recordWin();
        data.recordLoss();
        data.recordWin();
        // Win, win, loss, win gives three wins, one loss, a streak of 1 after the loss, and a best
        // streak of 2.
        assertArrayEquals(new byte[] {3, 0, 1, 1, 2, 1}, record(1));
        data.recordDraw();
        // A draw adds to draws, ends the streak and clears the last-won flag, but keeps the best
        // streak.
        assertArrayEquals(new byte[] {3, 1, 1, 0, 2, 0}, record(1));
    }

    @Test
    public void countsStopAt100() throws Exception {
        GameData data = m.gameData;
        for (int i = 0; i < 101; i++) {
            data.recordWin();
        }
        // The 101st win leaves every count at 100.
        assertArrayEquals(new byte[] {100, 0, 0, 100, 100, 1}, record(1));
        for (int i = 0; i < 101; i++) {
            data.recordDraw();
            data.recordLoss();
        }
        // The streak drops to 0, while the best streak stays at 100.
        assertArrayEquals(new byte[] {100, 100, 100, 0, 100, 0}, record(1));
    }

    @Test
    public void recordingAndComputerPlayAreStoredAsZeroForOn() throws Exception {
        m.gameData.setRecording(false);
        m.gameData.setVsComputer(true);
        m.gameData.saveRecords();
        byte[] settings = record(2);
        // Byte 2 is the recording flag, -1 for off, and byte 7 is the computer flag, 0 for on.
        assertEquals("-1 0", settings[2] + " " + settings[7]);
        // A fresh GameData reads the stored settings back.
        GameData again = new GameData();
        assertFalse(again.isRecording());
        assertTrue(again.isVsComputer());
    }
}
