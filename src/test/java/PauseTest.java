/*
 * Pauses level 1 with SOFT_LEFT and resumes with key 5. It then hides the canvas behind another
 * Form and waits for the pause menu, state 8. Back on the canvas, DOWN and key 5 leave the level
 * for stage select, state 7, after which pickupManager is null.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PauseTest {

    @Test
    public void softKeyOrHidingPausesAndTheMenuResumesOrExitsTheLevel() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        Emulator.play(0, 0);
        canvas.keyPressed(Emulator.SOFT_LEFT);
        assertEquals(8, GameScreen.gameState);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(0, GameScreen.gameState);

        Display display = Display.getDisplay(GameMain.instance);
        display.setCurrent(new Form("call"));
        Emulator.waitFor("the pause menu", () -> GameScreen.gameState == 8);
        display.setCurrent(canvas);
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas);

        Emulator.press(canvas, Emulator.DOWN);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(7, GameScreen.gameState);
        // The pause gives the level time to be torn down before pickupManager is checked.
        Emulator.sleep(200);
        assertNull(GameScreen.pickupManager);
    }
}
