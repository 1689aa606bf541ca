/*
 * Quits twice, once from the main menu and once from the pause menu during play. Each time it
 * checks that the MIDlet has ended and that the unlockLevel set just before quitting is the value
 * read back after a restart.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class QuitTest {

    @Test
    public void quitFromMainMenuOrPauseMenuSavesPreferencesAndEnds() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        GameMain unsaved = GameMain.instance;
        GameMain.unlockLevel = 2;
        Emulator.press(canvas, Emulator.LEFT);
        canvas.keyPressed(Emulator.KEY_5);
        assertNull(MIDletBridge.getMIDletContext(unsaved));

        GameMain.unlockLevel = 0;
        // Zeroing first means the 2 asserted next can only come from storage written on quit.
        Emulator.restart();
        assertEquals(2, GameMain.unlockLevel);

        canvas = Emulator.play(0, 0);
        GameMain playing = GameMain.instance;
        GameMain.unlockLevel = 3;
        canvas.keyPressed(Emulator.SOFT_LEFT);
        canvas.keyPressed(Emulator.DOWN);
        canvas.keyPressed(Emulator.DOWN);
        canvas.keyPressed(Emulator.KEY_5);
        assertNull(MIDletBridge.getMIDletContext(playing));

        GameMain.unlockLevel = 0;
        Emulator.restart();
        assertEquals(3, GameMain.unlockLevel);
    }
}
