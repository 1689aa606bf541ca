import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Stage 1 in play, on the level data bundled in GameMain.resetGameData. */
public class PlayTest {

    static GameScreen canvas;

    @BeforeClass
    public static void start() {
        canvas = Emulator.start(Emulator.JAD);
    }

    @Test
    public void playerSpawnsWalksAgainstWallsAndTheCameraFollows() {
        Player2 player = Emulator.play(0, 0).player;
        // spawn tile (0, 0) of level 1, landed on the floor of row 2
        assertEquals(3, player.x + GameScreen.cameraX);
        assertEquals(12, player.y + GameScreen.cameraY);

        Emulator.hold(canvas, Emulator.RIGHT, 2000);
        // the camera has scrolled, and the wall at column 8 stopped the walk
        assertTrue(GameScreen.cameraX > 0);
        assertEquals(111, player.x + GameScreen.cameraX);

        int timeLeft = canvas.timeLeft;
        assertTrue(timeLeft < 600);
        canvas.keyPressed(Emulator.SOFT_LEFT);
        Emulator.sleep(1200);
        assertEquals(timeLeft, canvas.timeLeft);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(0, GameScreen.gameState);
    }

    @Test
    public void pickupsRaiseHealthMaxHealthCoinsAndLives() {
        GameMain.unlockLevel = 1;
        Emulator.play(0, 1);
        Player2 player = canvas.player;
        player.health = 3;
        Emulator.standAt(canvas, 6, 9);
        Emulator.waitFor("the health pickup", () -> player.health == 4);

        Emulator.standAt(canvas, 42, 1);
        Emulator.waitFor("the shield pickup", () -> player.maxHealth == 6 && player.health == 6);

        Emulator.standAt(canvas, 4, 1);
        Emulator.waitFor("the coin", () -> player.coins == 1);

        Emulator.standAt(canvas, 2, 10);
        Emulator.waitFor("the 1UP", () -> player.lives == 4);
    }

    @Test
    public void weaponPickupSwitchesTheWeaponThatKillsEnemiesAndCountsThem() {
        Emulator.play(0, 0);
        Player2 player = Emulator.standAt(canvas, 44, 6);
        assertEquals(0, player.heldWeapon);
        canvas.keyPressed(Emulator.KEY_1);
        Emulator.waitFor("the weapon", () -> player.heldWeapon == 1);
        canvas.keyReleased(Emulator.KEY_1);

        // the type 1 enemy that walks the platform of row 6 at column 4
        Emulator.standAt(canvas, 7, 4);
        Emulator.press(canvas, Emulator.LEFT);
        Enemy enemy = canvas.stage.enemies[0];
        for (int i = 0; i < 100 && enemy.alive; i++) {
            Emulator.press(canvas, Emulator.KEY_5);
        }
        assertFalse(enemy.alive);
        assertEquals(1, canvas.stage.enemy1Kills);

        // FIRE attacks as 5 does, and letting go of it ends the action
        int fire = canvas.getKeyCode(Canvas.FIRE);
        canvas.keyPressed(fire);
        assertTrue(player.actionHeld);
        canvas.keyReleased(fire);
        assertFalse(player.actionHeld);
    }

    @Test
    public void enemyContactAndBulletsHurtUnlessBurrowed() {
        // burrowed on the wall top above, then put down in row 6: the walker comes within reach
        // and passes over
        Emulator.play(0, 0);
        Player2 burrower = Emulator.standAt(canvas, 7, 4);
        canvas.keyPressed(Emulator.DOWN);
        assertTrue(burrower.burrowed);
        Emulator.standAt(canvas, 6, 4);
        Enemy walker = canvas.stage.enemies[0];
        Emulator.waitFor("the walker within reach", () -> walker.x >= 100);
        assertEquals(5, burrower.health);

        Emulator.play(0, 0);
        Player2 player = Emulator.standAt(canvas, 6, 4);
        Emulator.waitFor("the walker's contact", () -> player.health < 5);

        // the turret at column 12 of row 5 wakes and fires at a player 34 px away in its row
        Emulator.play(0, 0);
        Player2 target = Emulator.standAt(canvas, 14, 4);
        Emulator.waitFor("a bullet", () -> target.health < 5);
    }

    @Test
    public void keyThreeTwiceGrapplesOnTile15AboveOrTile40ToTheSide() {
        Emulator.play(0, 0);
        Player2 player = Emulator.standAt(canvas, 13, 8);
        int feet = player.y + GameScreen.cameraY;
        Emulator.press(canvas, Emulator.KEY_3);
        Emulator.press(canvas, Emulator.KEY_3);
        Emulator.waitFor("the hook on the platform tile above", () -> player.stuck);
        Emulator.waitFor("the pull up", () -> player.y + GameScreen.cameraY < feet - 16);

        Emulator.play(0, 0);
        Player2 swinging = Emulator.standAt(canvas, 30, 1);
        Emulator.press(canvas, Emulator.KEY_3);
        Emulator.press(canvas, Emulator.KEY_3);
        Emulator.waitFor("the hook on tile 40 to the right", () -> swinging.stuck && swinging.whipRight);
    }

    @Test
    public void keySevenOnAHelpTileShowsItsTextAndAgainReturnsToPlay() {
        Emulator.play(0, 0);
        Player2 player = canvas.player;
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.waitFor("the first help tile", () -> player.onHelpTile);
        canvas.keyReleased(Emulator.RIGHT);

        canvas.keyPressed(Emulator.KEY_7);
        assertEquals(17, GameScreen.gameState);
        // tile index 67 carries the level's first help text
        assertEquals(67, player.getHelpTile());
        canvas.keyPressed(Emulator.KEY_7);
        assertEquals(0, GameScreen.gameState);
    }
}
