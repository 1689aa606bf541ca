/*
 * Opens and closes a server socket to get a local port with nothing listening, then points the
 * proxy at it. Requesting stage 2 as a signed-in player (state 13) must end in the Time Out! form,
 * whose Done returns to the main menu.
 */
import java.net.ServerSocket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NoServerTest {

    @Test
    public void aRequestWithNothingListeningEndsInTimeOutAndDoneReturnsToTheMenu() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        Emulator.proxyTo(closed.getLocalPort());
        closed.close();
        Emulator.start(Emulator.JAD);
        GameMain.playerName = "REX";
        GameMain.password = "pw";
        GameMain.firstRun = false;
        GameMain.unlockLevel = 4;

        Emulator.select(1, 0);
        assertEquals(13, GameScreen.gameState);
        Emulator.waitFor("Time Out!", () -> "Time Out!".equals(Emulator.current().getTitle()));
        Emulator.command("Done");
        assertEquals(2, GameScreen.gameState);
    }
}
