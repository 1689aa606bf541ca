/*
 * Opens the boss level of stage 1 (stage 0, level 3) by setting unlockLevel to 3, then waits for
 * the boss to move. The player is stood on the boss's platform to be hurt by its quake and
 * contact. Key 5 attacks until the boss loses health and then dies, and the tally must raise that
 * level's high score above 10000.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class BossTest {

    @Test
    public void bossPatrolsQuakesHurtsAndItsDeathShowsTheTallyWithTheBonus() {
        GameScreen canvas = Emulator.start(Emulator.JAD);
        GameMain.unlockLevel = 3;
        Emulator.play(0, 3);
        Enemy boss = canvas.stage.boss;
        int x = boss.x;
        Emulator.waitFor("the patrol", () -> boss.x != x);

        // on the boss's platform: its quake and its contact hurt
        Player2 player = Emulator.standAt(canvas, 3, 4);
        Emulator.waitFor("the quake", () -> boss.flashToggle);
        Emulator.waitFor("the hurt", () -> player.health < 5);

        player.health = 5;
        Emulator.waitFor("the boss in reach", () -> boss.x < 100 && boss.x > 60);
        // The loop stops at the first hit and is capped at 50 presses, so a missed boss fails the
        // assertion below instead of hanging.
        for (int i = 0; i < 50 && boss.health == 1200; i++) {
            Emulator.press(canvas, Emulator.KEY_5);
        }
        assertTrue(boss.health < 1200);

        boss.health = 1;
        Emulator.waitFor("the boss back in reach", () -> boss.x < 100 && boss.x > 60);
        for (int i = 0; i < 50 && boss.alive; i++) {
            Emulator.press(canvas, Emulator.KEY_5);
        }
        Emulator.waitFor("the tally", () -> GameScreen.gameState == 3);
        canvas.keyPressed(Emulator.KEY_5);
        assertTrue(GameMain.highScores[3] > 10000);
    }
}
