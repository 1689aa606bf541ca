/*
 * Plays stages 2 and 3, whose data come from a GameServerStub through the proxy settings. One
 * canvas and one signed-in account with unlockLevel 12 are set up once for the class and shared by
 * all three tests. Each stage test checks that the weapon picked up at column 12 hurts the first
 * enemy, then starts the boss level and checks the boss's health and movement. The last test
 * leaves a stage through a Time Out form and shows the stage is fetched again.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Stages 2 and 3 on the data that request 16 fetches from the server's stand-in. */
public class OnlineStagesTest {

    static GameScreen canvas;

    @BeforeClass
    public static void start() throws Exception {
        GameServerStub server = new GameServerStub(0);
        Emulator.proxyTo(server.port());
        canvas = Emulator.start(Emulator.JAD);
        Emulator.signedIn(server, "REX", "pw");
        GameMain.unlockLevel = 12;
    }

    /** Picks up the stage's weapon and uses it until the type 1 enemy to the right is hurt. */
    static void weaponHurtsTheWalker() {
        Player2 player = Emulator.standAt(canvas, 12, 8);
        canvas.keyPressed(Emulator.KEY_1);
        Emulator.waitFor("the stage's weapon", () -> player.heldWeapon == 1);
        canvas.keyReleased(Emulator.KEY_1);
        Emulator.waitFor("its sheet from the server", () -> WeaponController.altSprite.image != null);
        Enemy walker = canvas.stage.enemies[0];
        assertEquals(1, walker.enemyType);
        // Presses key 5 up to 60 times, stopping at the first hit, so a miss fails the assertion
        // below rather than looping forever.
        for (int i = 0; i < 60 && walker.health == 200; i++) {
            Emulator.press(canvas, Emulator.KEY_5);
        }
        assertTrue(walker.health < 200);
    }

    @Test
    public void stage2LoadsThenPlaysWithItsBoomerangAndFlyingBoss() {
        // Reaches the level through the menu keys instead of Emulator.select. The stage is then
        // requested from the server: state 13 while waiting, then 18 while the world is built.
        GameScreen.gameState = 7;
        canvas.keyPressed(Emulator.SOFT_RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        Emulator.press(canvas, Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(13, GameScreen.gameState);
        Emulator.waitFor("Creating World...", () -> GameScreen.gameState == 18);
        Emulator.waitFor("play", () -> GameScreen.gameState == 0 && canvas.player.onGround);
        // loadedStage counts from 0, so 1 here is stage 2.
        assertEquals(1, GameMain.loadedStage);
        assertEquals(30, canvas.mapInfo[0]);
        weaponHurtsTheWalker();

        Emulator.play(1, 3);
        Enemy boss = canvas.stage.boss;
        assertEquals(500, boss.health);
        int x = boss.x;
        Emulator.waitFor("its flight", () -> boss.x > x + 16);
    }

    @Test
    public void stage3PlaysWithItsProjectileAndTheBossThatAppearsOverThePlayer() {
        Emulator.play(2, 0);
        assertEquals(2, GameMain.loadedStage);
        weaponHurtsTheWalker();

        Emulator.play(2, 3);
        Enemy boss = canvas.stage.boss;
        assertNotNull(boss);
        assertEquals(700, boss.health);
        Player2 player = canvas.player;
        Emulator.waitFor("the boss over the player", () -> !boss.stuckOnWall);
        // The boss appears 8 px left of the player in world pixels, that is, the player's screen x
        // plus the camera offset.
        assertEquals(player.x - 8 + GameScreen.cameraX, boss.x);
        assertFalse(boss.stuckOnWall);
    }

    @Test
    public void aStageLeftForTheMainMenuIsFetchedAgain() {
        Emulator.play(1, 0);
        // a Time Out form's Done returns to the main menu, which drops the stage's images
        NetworkHandler.handleStatusResponse(new byte[0], 17);
        Emulator.waitFor("Time Out!", () -> "Time Out!".equals(Emulator.current().getTitle()));
        Emulator.command("Done");
        Emulator.waitFor("the main menu", () -> Emulator.current() == canvas);
        // The pause lets the main menu be drawn before keys are sent, as Emulator.mainMenu does.
        Emulator.sleep(200);

        canvas.keyPressed(Emulator.KEY_5);
        Emulator.press(canvas, Emulator.RIGHT);
        canvas.keyPressed(Emulator.KEY_5);
        canvas.keyPressed(Emulator.KEY_5);
        // State 13 shows the stage is requested from the server again rather than reused.
        assertEquals(13, GameScreen.gameState);
        Emulator.waitFor("play", () -> GameScreen.gameState == 0 && canvas.player.onGround);
    }
}
