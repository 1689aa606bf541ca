import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StageSelectTest {

    @Test
    public void openStagesShowTheirOwnBestAndBackReturnsToTheMainMenu() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        // progress saved by an earlier session: stage 2 open, bests of stages 2 and 3 stored
        GameMain.unlockLevel = 4;
        GameMain.highScores = new int[] { 300, 900, 0, 0 };
        GameMain.instance.saveRecord(3);
        GameMain.highScores = new int[] { 7, 0, 0, 0 };
        GameMain.instance.saveRecord(4);
        GameMain.highScores = new int[4];

        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(7, GameScreen.gameState);
        Emulator.press(canvas, Emulator.RIGHT);
        assertArrayEquals(new int[] { 300, 900, 0, 0 }, GameMain.highScores);
        assertEquals(900, GameMain.instance.getHighScore(3));

        // stage 3 is locked until unlockLevel reaches 8: its record is not shown
        Emulator.press(canvas, Emulator.RIGHT);
        assertArrayEquals(new int[] { 300, 900, 0, 0 }, GameMain.highScores);

        // five stages, wrapping
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        assertEquals(0, GameScreen.menuSelection);

        canvas.keyPressed(Emulator.SOFT_RIGHT);
        assertEquals(2, GameScreen.gameState);
    }
}
