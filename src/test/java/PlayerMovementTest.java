import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Player2 against a map of 16 px tiles: 1 to 13 are walls, up to 15 floors, 38 and 39 kill. */
public class PlayerMovementTest {

    static final int[] DIMS = { 8, 8 };

    byte[] tiles;
    Player2 player;

    @Before
    public void setUp() {
        GameScreen.cameraX = 0;
        GameScreen.cameraY = 0;
        tiles = new byte[64];
        for (int col = 0; col < 8; col++) {
            tiles[7 * 8 + col] = 1;
        }
        player = new Player2(0, 0, 20, 20, null, null);
    }

    private void run(int updates) {
        for (int i = 0; i < updates; i++) {
            player.update(tiles, DIMS, 0, 0);
        }
    }

    @Test
    public void fallsFourPixelsAnUpdateAndLandsOnTheFloor() {
        player.x = 20;
        player.y = 0;
        run(1);
        assertEquals(4, player.y);
        assertFalse(player.onGround);
        run(40);
        assertTrue(player.onGround);
        // feet on the top of row 7
        assertEquals(7 * 16 - 20, player.y);

        // put on row 6 as spawnAt puts it, its feet 4 px into the floor: lifted onto it
        player.y = 6 * 16;
        run(10);
        assertTrue(player.onGround);
        assertEquals(7 * 16 - 20, player.y);
    }

    @Test
    public void wallsStopTheWalkFromEitherSide() {
        tiles[6 * 8 + 5] = 3;
        tiles[5 * 8 + 5] = 3;
        tiles[6 * 8 + 0] = 3;
        tiles[5 * 8 + 0] = 3;
        player.x = 40;
        player.y = 0;
        run(40);
        player.setRightHeld(true);
        run(10);
        assertEquals(2, player.mode);
        // the probe is 12 px of the 20 px box, from x + 2
        assertEquals(64, player.x);
        player.setRightHeld(false);
        player.setLeftHeld(true);
        run(20);
        assertEquals(1, player.mode);
        assertEquals(16, player.x);
    }

    private int apexOfAJump() {
        player.x = 40;
        player.y = 84;
        run(40);
        int apex = player.y;
        player.setJumpHeld(true);
        for (int i = 0; i < 6; i++) {
            run(1);
            apex = Math.min(apex, player.y);
        }
        return apex;
    }

    @Test
    public void aJumpRisesThreeUpdatesUnlessACeilingStopsIt() {
        // from y 92 on the floor: 8 px up and 4 px down an update
        assertEquals(76, apexOfAJump());
        for (int col = 0; col < 8; col++) {
            tiles[4 * 8 + col] = 2;
        }
        player = new Player2(0, 0, 20, 20, null, null);
        assertEquals(80, apexOfAJump());
    }

    @Test
    public void tile38Kills() {
        tiles[7 * 8 + 2] = 38;
        tiles[7 * 8 + 3] = 38;
        tiles[6 * 8 + 2] = 38;
        player.x = 33;
        player.y = 0;
        run(40);
        assertEquals(0, player.health);
        assertFalse(player.alive);
    }
}
