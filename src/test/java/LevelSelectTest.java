/*
 * Saves 1200 as the first level's best in record 2, then clears the array. Reaching level select
 * (state 6) with key 5 twice shows the scores were read back from the record. The third level,
 * past unlockLevel 1, ignores key 5 and SOFT_LEFT, and SOFT_RIGHT returns to stage select, state
 * 7.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class LevelSelectTest {

    @Test
    public void lockedLevelsIgnoreSelectAndBackReturnsToStageSelect() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        GameMain.unlockLevel = 1;
        GameMain.highScores = new int[] { 1200, 0, 0, 0 };
        GameMain.instance.saveRecord(2);
        GameMain.highScores = new int[4];

        canvas.keyPressed(Emulator.KEY_5);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(6, GameScreen.gameState);
        assertArrayEquals(new int[] { 1200, 0, 0, 0 }, GameMain.highScores);

        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.DOWN);
        assertEquals(2, GameScreen.menuSelection);
        canvas.keyPressed(Emulator.KEY_5);
        canvas.keyPressed(Emulator.SOFT_LEFT);
        Emulator.sleep(300);
        assertEquals(6, GameScreen.gameState);

        canvas.keyPressed(Emulator.SOFT_RIGHT);
        assertEquals(7, GameScreen.gameState);
    }
}
