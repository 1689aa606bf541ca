import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stages 4 and 5, the trial's paid stages. */
public class PaidStagesTest {

    static GameScreen canvas;

    @BeforeClass
    public static void start() {
        canvas = Emulator.start(Emulator.JAD);
        GameMain.unlockLevel = 20;
    }

    @Test
    public void unpaidStagesAreRefusedWithTheServersMessage() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        Emulator.signedIn(server, "REX", "pw");
        Emulator.select(4, 0);
        Emulator.waitFor("the refusal", () -> Emulator.current() instanceof Form);
        String text = ((StringItem) ((Form) Emulator.current()).get(0)).getText();
        assertEquals("Stage 5 must be purchased before it can be played.", text);
        Emulator.command("Done");
        assertEquals(2, GameScreen.gameState);
        server.stop();
    }

    @Test
    public void paidStagesRunTheirWeaponsAndBossesAndStage5EndsInTheCredits() throws Exception {
        GameServerStub paid = new GameServerStub(0) {
            @Override
            protected boolean paid(String name) {
                return true;
            }
        };
        Emulator.proxyTo(paid.port());
        Emulator.signedIn(paid, "REX", "pw");

        // stage 4's weapon flies out and back; its boss drops onto the player's column
        Emulator.play(3, 3);
        Player2 player = Emulator.standAt(canvas, 12, 8);
        canvas.keyPressed(Emulator.KEY_1);
        Emulator.waitFor("the weapon", () -> player.heldWeapon == 1);
        canvas.keyReleased(Emulator.KEY_1);
        Enemy boss = canvas.stage.boss;
        assertEquals(700, boss.health);
        Emulator.waitFor("the drop", () -> !boss.stuckOnWall && boss.y >= 120);
        assertTrue(Math.abs(boss.x + 10 - (player.x + 10 + GameScreen.cameraX)) <= 12);

        // stage 5's boss strikes the player's column after its patrol
        Emulator.play(4, 3);
        Enemy last = canvas.stage.boss;
        assertEquals(400, last.health);
        Emulator.waitFor("the strike", () -> last.pendingAttack);
        last.health = 1;
        // the strike is the moment it can be hurt: the weapon thrown into it at its height
        last.y = canvas.player.y + GameScreen.cameraY;
        last.x = canvas.player.x + GameScreen.cameraX + 24;
        for (int i = 0; i < 20 && last.alive; i++) {
            Emulator.press(canvas, Emulator.KEY_5);
        }
        Emulator.waitFor("the tally", () -> GameScreen.gameState == 3);
        canvas.keyPressed(Emulator.KEY_5);
        Emulator.waitFor("the ranks", () -> GameScreen.gameState == 16);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(19, GameScreen.gameState);
        // the credits roll 370 frames; here from their last one
        canvas.creditY = -259;
        Emulator.mainMenu();
        paid.stop();
    }
}
