/*
 * Opens state 15 from the main menu with RIGHT and key 5, then turns sound off with RIGHT and key
 * 5. A later playSound of 3 must leave currentSound at 8. After a restart on the same record store
 * the off setting returns from record 1. SOFT_LEFT then acts as the select key to turn it back on.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest {

    @Test
    public void soundOffGatesSoundsAndIsKeptAfterARestart() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        canvas.keyPressed(Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(15, GameScreen.gameState);
        assertEquals(0, GameScreen.menuSelection);

        canvas.keyPressed(Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(2, GameScreen.gameState);
        assertFalse(GameMain.soundOn);
        GameMain.playSound((byte) 3);
        assertEquals(8, GameMain.currentSound);

        // a new process starts with sound on until record 1 is read
        GameMain.soundOn = true;
        Emulator.restart();
        assertFalse(GameMain.soundOn);

        canvas = GameMain.instance.canvas;
        canvas.keyPressed(Emulator.RIGHT);
        canvas.keyPressed(Emulator.SOFT_LEFT);
        assertEquals(1, GameScreen.menuSelection);
        Emulator.press(canvas, Emulator.RIGHT);
        canvas.keyPressed(Emulator.SOFT_LEFT);
        assertTrue(GameMain.soundOn);
    }
}
