/*
 * Walks a first registration against GameServerStub. Choosing an open stage that needs server data
 * leads to the registration text and then the Signup form. The form's own checks run before
 * anything is sent, and a taken name comes back as the server's message. A good name is sent along
 * with the waiting stage request, whose world then loads.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest {

    static String alert(String title) {
        // Polls until the current screen is an Alert with exactly this title, then returns its
        // text.
        Emulator.waitFor(title, () -> Emulator.current() instanceof Alert && title.equals(Emulator.current().getTitle()));
        return ((Alert) Emulator.current()).getString();
    }

    /** The error's message, once OK has taken it away. */
    static String error() {
        String message = alert("Error");
        Emulator.command("OK");
        return message;
    }

    @Test
    public void registrationChecksTheFormThenSendsTheWaitingRequest() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        // Registers TAKEN with a password other than pw, so the stub refuses a later signup as
        // taken.
        Emulator.register(server, "TAKEN", "other");
        GameScreen canvas = Emulator.start(Emulator.JAD);
        GameMain.unlockLevel = 4;

        canvas.keyPressed(Emulator.KEY_5);
        Emulator.press(canvas, Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(10, GameScreen.gameState);
        // 16 is the request type the stub answers with a stage's data.
        assertEquals(16, NetworkHandler.pendingRequest);

        canvas.keyPressed(Emulator.SOFT_RIGHT);
        Emulator.waitFor("the registration text", () -> Emulator.current() instanceof Form);
        String text = ((StringItem) ((Form) Emulator.current()).get(0)).getText();
        assertTrue(text, text.contains("play stages 2 and 3 for FREE"));
        Emulator.command("Done");

        // the signup form asks for the mobile number too (MSISDN: form)
        Emulator.waitFor("the signup form", () -> "Signup".equals(Emulator.current().getTitle()));
        assertEquals(3, ((Form) Emulator.current()).size());
        Emulator.submit("Signup", "", "pw");
        assertEquals("Please enter a name.", error());
        Emulator.submit("Signup", "rex", "");
        assertEquals("Enter a valid password.", error());
        Emulator.submit("Signup", "rex-1", "pw");
        assertEquals("Only letters and numbers are allowed in the name.", error());

        // Lower-case taken is sent and comes back as TAKEN in the message, so the name is
        // upper-cased before sending.
        Emulator.submit("Signup", "taken", "pw");
        alert("Please Wait");
        assertEquals("The name TAKEN is taken. Please choose another.", error());
        // the number goes once, as the MSISDN property chooses it
        String request = GameMain.requestBuffer.toString();
        assertEquals(request.indexOf("mob="), request.lastIndexOf("mob="));

        Emulator.submit("Signup", "rex", "pw");
        alert("Please Wait");
        Emulator.waitFor("the stage's data", () -> GameScreen.gameState == 18);
        Emulator.waitFor("play", () -> GameScreen.gameState == 0);
        assertEquals("REX", GameMain.playerName);
        assertFalse(GameMain.firstRun);
        // 30 is the stub's level width in tiles, so the loaded world came from the stub's reply.
        assertEquals(30, canvas.mapInfo[0]);
    }
}
