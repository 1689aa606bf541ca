/*
 * Runs the login flow against a GameServerStub reached through the HTTP proxy settings. With REX
 * registered from another phone and no account on this one, choosing stage 2 gives state 10, where
 * SOFT_LEFT opens the Login form. A wrong password ends in Authentication Error; the right one
 * starts play and saves name and password to record 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LoginTest {

    @Test
    public void loginSavesTheAccountAndSendsTheWaitingRequestAgain() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        Emulator.register(server, "REX", "pw");
        GameScreen canvas = Emulator.start(Emulator.JAD);
        GameMain.unlockLevel = 4;
        Emulator.select(1, 0);
        assertEquals(10, GameScreen.gameState);

        // refused while this phone has no account: Authentication Error
        canvas.keyPressed(Emulator.SOFT_LEFT);
        Emulator.submit("Login", "REX", "wrong");
        Emulator.waitFor("Authentication Error", () -> GameScreen.gameState == 12);

        canvas.keyPressed(Emulator.SOFT_LEFT);
        Emulator.submit("Login", "REX", "pw");
        Emulator.waitFor("play", () -> GameScreen.gameState == 0);
        assertFalse(GameMain.firstRun);
        // Blanking both fields first makes the assertions prove that loadRecord restored them.
        GameMain.playerName = GameMain.password = "";
        GameMain.instance.loadRecord(1);
        assertEquals("REX", GameMain.playerName);
        assertEquals("pw", GameMain.password);

        // refused once this phone has an account: the login form
        GameMain.password = "changed";
        NetworkHandler.sendRequest(16);
        Emulator.waitFor("the login form", () -> "Login".equals(Emulator.current().getTitle()));
    }
}
