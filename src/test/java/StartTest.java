/*
 * Starts the game and checks that the splash lasted at least three seconds and that currentSound
 * is 8. It also checks that the four menu entries wrap both ways and that 5 on the first entry
 * reaches state 7.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void splashForThreeSecondsThenMainMenuWithMusicWhoseEntriesWrap() {
        long started = GameScreen.splashStartTime;
        GameScreen canvas = Emulator.start(Emulator.JAD);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(8, GameMain.currentSound);

        canvas.keyPressed(Emulator.LEFT);
        Emulator.waitFor("the wrap to quit", () -> GameScreen.menuSelection == 3);
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.waitFor("the wrap to start", () -> GameScreen.menuSelection == 0);

        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(7, GameScreen.gameState);
    }
}
