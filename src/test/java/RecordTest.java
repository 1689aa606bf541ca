/*
 * Checks the record store GameMain keeps: how a new store is seeded, and that the preference,
 * stage-best and credit records each read back what saveRecord wrote.
 */
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GameMain's record store: record 1 the preferences, 2 to 6 each stage's bests, 7 the credit. */
public class RecordTest {

    static String seededModel;
    static int seededScore;

    @BeforeClass
    public static void start() {
        Emulator.start(Emulator.JAD);
        // Captured once before any test runs, because eachRecordReadsBackWhatWasWritten overwrites
        // score.
        seededModel = GameMain.billingModel;
        seededScore = GameMain.score;
    }

    @Test
    public void aNewStoreIsSeededWithSevenRecordsFromTheTrialModel() throws Exception {
        // Passing false opens without creating, so the store must already exist from the start
        // above.
        RecordStore store = RecordStore.openRecordStore("StegStore", false);
        assertEquals(7, store.getNumRecords());
        store.closeRecordStore();
        assertEquals("T1", seededModel);
        // T115234: (15234 - 15234) * 2 / 8372 plays
        assertEquals(0, seededScore);
    }

    @Test
    public void eachRecordReadsBackWhatWasWritten() {
        GameMain game = GameMain.instance;
        GameMain.firstRun = false;
        GameMain.playerName = "REX";
        GameMain.password = "pw";
        GameMain.unlockLevel = 9;
        GameMain.soundOn = false;
        game.saveRecord(1);
        GameMain.highScores = new int[] { 5, -2, 40, 7 };
        game.saveRecord(5);
        GameMain.score = 12;
        game.saveRecord(7);

        // Every field is moved away from its saved value, so each assert below shows a loaded
        // value and not one left over.
        GameMain.firstRun = true;
        GameMain.playerName = GameMain.password = "";
        GameMain.unlockLevel = 0;
        GameMain.soundOn = true;
        GameMain.highScores = new int[4];
        GameMain.score = 0;
        game.loadRecord(1);
        game.loadRecord(7);
        assertFalse(GameMain.firstRun);
        assertEquals("REX", GameMain.playerName);
        assertEquals("pw", GameMain.password);
        assertEquals(9, GameMain.unlockLevel);
        assertFalse(GameMain.soundOn);
        assertEquals(12, GameMain.score);
        // The best is the largest of the four saved scores, 40 here.
        assertEquals(40, game.getHighScore(5));
        // highScores was cleared above, so this passes only if the reads since then restored
        // record 5's four scores.
        assertArrayEquals(new int[] { 5, -2, 40, 7 }, GameMain.highScores);
        // a stage record of no positive score has a best of 0
        GameMain.highScores = new int[] { -1, -5, 0, -3 };
        game.saveRecord(6);
        assertEquals(0, game.getHighScore(6));
        // saveRecord reports success as a boolean; record 2 is another stage's bests.
        assertTrue(game.saveRecord(2));
    }
}
