/*
 * Walks off the right edge of level 1 into the tally, then checks that key 5 loads level 2. It
 * also checks that the unlock and best score were stored, by clearing unlockLevel and reading
 * record 1 back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LevelClearedTest {

    @Test
    public void exitShowsTheTallyAndFiveStoresTheBestUnlocksAndLoadsTheNextLevel() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        Emulator.play(0, 0);
        // the right-hand exit of level 1, past the coin at column 61 of row 3
        Emulator.standAt(canvas, 61, 2);
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.waitFor("the tally", () -> GameScreen.gameState == 3);
        canvas.keyReleased(Emulator.RIGHT);
        Player2 player = canvas.player;
        assertEquals(3, player.lives);
        assertEquals(1, player.coins);
        // The expected score is 100 per life and per coin plus 20 per unit of time left. For
        // example, 3 lives, 1 coin and 500 left give 300 + 100 + 10000 = 10400.
        int total = 3 * 100 + 1 * 100 + canvas.timeLeft * 20;

        Emulator.waitFor("the unlock", () -> GameMain.unlockLevel == 1);
        canvas.keyPressed(Emulator.KEY_5);
        Emulator.waitFor("the next level", () -> GameScreen.gameState == 0 && GameScreen.selectedLevel == 1);

        GameMain.unlockLevel = 0;
        GameMain.instance.loadRecord(1);
        assertEquals(1, GameMain.unlockLevel);
        assertEquals(total, GameMain.instance.getHighScore(2));
    }
}
