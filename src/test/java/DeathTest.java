/*
 * Covers three ways the player dies in level 1 of stage 1: tiles 38, falling below the screen and
 * the timer running out. The tests share one canvas, started once for the class. Each test calls
 * Emulator.play to begin the level afresh.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DeathTest {

    static GameScreen canvas;

    @BeforeClass
    public static void start() {
        canvas = Emulator.start(Emulator.JAD);
    }

    @Test
    public void deathRespawnsAtTheLastCheckpointWithALifeLess() {
        Emulator.play(0, 0);
        // tile 41 at column 9 of row 9 is a checkpoint; the tiles 38 past the wall to its right kill
        Player2 player = Emulator.standAt(canvas, 8, 9);
        assertEquals(8, player.checkpointX);
        canvas.keyPressed(Emulator.UP);
        canvas.keyPressed(Emulator.RIGHT);
        Emulator.waitFor("the death", () -> !player.alive);
        canvas.keyReleased(Emulator.RIGHT);
        canvas.keyReleased(Emulator.UP);
        Emulator.waitFor("the respawn", () -> player.alive && player.onGround);
        assertEquals(2, player.lives);
        assertEquals(5, player.health);
        // The respawn position is compared in world pixels by adding the camera offset back:
        // checkpoint column 8 times 16 px plus 3 gives 131.
        assertEquals(8 * 16 + 3, player.x + GameScreen.cameraX);
    }

    @Test
    public void fallingOffTheBottomKills() {
        Emulator.play(0, 0);
        Player2 player = canvas.player;
        player.y = GameScreen.screenHeight + 12;
        Emulator.waitFor("the death", () -> !player.alive);
    }

    @Test
    public void runningOutOfTimeEndsTheGameAndFiveGoesToStageSelect() {
        Emulator.play(0, 0);
        // One unit of time left runs out almost at once, and the resulting game over, state 9,
        // leaves no lives.
        canvas.timeLeft = 1;
        Emulator.waitFor("game over", () -> GameScreen.gameState == 9);
        assertEquals(0, canvas.player.lives);
        canvas.keyPressed(Emulator.KEY_5);
        assertEquals(7, GameScreen.gameState);
    }
}
