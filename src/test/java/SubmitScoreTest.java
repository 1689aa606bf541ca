/*
 * Completes stage 1 as REX against a server that holds two other players' scores. It checks that
 * the new best is submitted and that the stage and overall ranks come back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SubmitScoreTest {

    @Test
    public void aNewBestOnACompletedStageIsSubmittedAndItsRanksShown() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        // two other players' totals: one above on stage 1, one above over all stages
        Emulator.register(server, "ACE", "a");
        Emulator.register(server, "BEE", "b");
        // Type 17 submits a stage total; the stub keeps each name's highest total per stage.
        server.answer(Emulator.request("ACE", "a", 17, "stg", "0", "ths", "90000"));
        server.answer(Emulator.request("BEE", "b", 17, "stg", "0", "ths", "100"));
        server.answer(Emulator.request("BEE", "b", 17, "stg", "1", "ths", "95000"));
        GameScreen canvas = Emulator.start(Emulator.JAD);
        Emulator.signedIn(server, "REX", "pw");
        GameMain.unlockLevel = 4;

        Emulator.play(0, 0);
        Emulator.standAt(canvas, 61, 2);
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.waitFor("the tally", () -> GameScreen.gameState == 3);
        canvas.keyReleased(Emulator.RIGHT);
        int total = 3 * 100 + 1 * 100 + canvas.timeLeft * 20;
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(14, GameScreen.gameState);

        Emulator.waitFor("CONGRATULATIONS", () -> GameScreen.gameState == 16);
        assertEquals(total, GameMain.bestScore);
        // Only ACE's 90000 beats REX on stage 1, giving rank 2; overall, ACE's 90000 and BEE's
        // 95100 both beat REX, giving rank 3.
        assertEquals(2, GameMain.stageRank);
        assertEquals(3, GameMain.overallRank);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(7, GameScreen.gameState);
    }
}
