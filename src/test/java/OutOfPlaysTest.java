import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The plays model (Billing-Model L1) with no plays left: L115234 gives (15234 - 15234) * 2 / 8372. */
public class OutOfPlaysTest {

    /** The colour at the credit's place, x 12 and y 173, as the screen is drawn. */
    static int creditPixel(GameScreen canvas) {
        Image frame = Image.createImage(176, 220);
        canvas.paint(frame.getGraphics());
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, 12, 173, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void selectScreensShowTheCreditAndStartingALevelShowsTheServersMessage() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        GameScreen canvas = Emulator.start("src/test/resources/plays.jad");
        assertEquals("L1", GameMain.billingModel);
        assertEquals(0, GameMain.score);
        // every stage is open under this model
        assertEquals(20, GameMain.unlockLevel);
        Emulator.signedIn(server, "REX", "pw");

        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(0xFFFFFF, creditPixel(canvas));
        Emulator.press(canvas, Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(0xFFFFFF, creditPixel(canvas));

        canvas.keyPressed(Emulator.KEY_5);
        Emulator.waitFor("the server's message", () -> Emulator.current() instanceof Form);
        assertEquals("You have no plays left.", ((StringItem) ((Form) Emulator.current()).get(0)).getText());
        Emulator.command("Done");
        assertEquals(2, GameScreen.gameState);
    }
}
