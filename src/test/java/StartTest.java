import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void splashForThreeSecondsThenMainMenuWithMusic() {
        long started = GameScreen.splashStartTime;
        GameScreen canvas = Emulator.start(Emulator.JAD);
        assertTrue(canvas.showingSplash);
        Emulator.waitFor("the main menu", () -> GameScreen.gameState == 2 && !canvas.showingSplash);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(8, GameMain.currentSound);

        // left and right walk the four entries and wrap at both ends
        canvas.keyPressed(-3);
        Emulator.waitFor("the wrap to quit", () -> GameScreen.menuSelection == 3);
        canvas.keyPressed(-4);
        Emulator.waitFor("the wrap to start", () -> GameScreen.menuSelection == 0);

        canvas.keyPressed(53);
        assertEquals(7, GameScreen.gameState);
    }
}
