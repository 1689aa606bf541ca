/*
 * Checks three rules without starting the emulator: which levels unlockLevel opens, which codes
 * pass isValidCode, and when two CollisionBoxes overlap.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @Test
    public void aLevelIsUnlockedUpToUnlockLevelCountedFourPerStage() {
        // At four levels per stage, stage 1 level 1 is index 5 and open; 1,2 is 6 and 2,0 is 8, so
        // both are shut.
        GameMain.unlockLevel = 5;
        assertTrue(GameMain.isUnlocked((byte) 1, (byte) 1));
        assertFalse(GameMain.isUnlocked((byte) 1, (byte) 2));
        assertFalse(GameMain.isUnlocked((byte) 2, (byte) 0));
        GameMain.unlockLevel = 0;
        assertTrue(GameMain.isUnlocked((byte) 0, (byte) 0));
    }

    @Test
    public void aValidCodeHoldsLettersAndDigitsOnly() {
        assertTrue(GameMain.isValidCode("Steg42"));
        assertTrue(GameMain.isValidCode(""));
        assertFalse(GameMain.isValidCode("steg 42"));
        assertFalse(GameMain.isValidCode("steg_"));
        // '@' and '[' sit just before 'A' and just after 'Z' in ASCII, so these probe the edges of
        // the letter range.
        assertFalse(GameMain.isValidCode("st@g"));
        assertFalse(GameMain.isValidCode("[z]"));
    }

    @Test
    public void boxesOverlapWhenACornerOfTheOtherLiesInsideEdgesIncluded() {
        // This box spans 10 to 30 on both axes, so a box ending at 9 or starting at 31 misses it,
        // while one touching 10 or 30 hits.
        CollisionBox box = new CollisionBox(10, 10, 20, 20);
        assertTrue(box.overlaps(new CollisionBox(25, 25, 10, 10)));
        assertTrue(box.overlaps(new CollisionBox(0, 0, 10, 10)));
        assertTrue(box.overlaps(new CollisionBox(30, 5, 4, 5)));
        assertFalse(box.overlaps(new CollisionBox(31, 10, 5, 5)));
        assertFalse(box.overlaps(new CollisionBox(0, 0, 9, 9)));
        // crossing without a corner inside does not count
        assertFalse(box.overlaps(new CollisionBox(15, 0, 4, 40)));
    }
}
