/*
 * Checks the About screen reached from the main menu with RIGHT twice and key 5. It must be a Form
 * titled ABOUT whose first item starts with the version line and the line Ch 1. Its Done command
 * must bring back the same canvas in main menu state 2.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest {

    @Test
    public void aboutShowsVersionAndPlayerGroupAndDoneReturnsToTheMenu() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        canvas.keyPressed(Emulator.RIGHT);
        canvas.keyPressed(Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);

        // Key presses reach the canvas at once, but the form is shown through the Display, so the
        // test polls for it.
        Emulator.waitFor("the about form", () -> Emulator.current() instanceof Form);
        Form about = (Form) Emulator.current();
        assertEquals("ABOUT", about.getTitle());
        String text = ((StringItem) about.get(0)).getText();
        assertTrue(text, text.startsWith("Ver: 1.0.0\n Ch 1\n"));

        Emulator.command("Done");
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas);
        assertEquals(2, GameScreen.gameState);
    }
}
