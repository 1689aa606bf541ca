/*
 * Checks SpriteAnimation against a blank 80 x 40 sheet: how sequences are numbered, where frames
 * sit on the sheet, how paint steps and wraps a looping sequence, and that a sequence played a set
 * number of times stops on its last frame.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SpriteAnimationTest {

    static Image sheet;

    @BeforeClass
    public static void start() {
        Emulator.start(Emulator.JAD);
        // four columns of 20 x 20 frames in two rows
        sheet = Image.createImage(80, 40);
    }

    @Test
    public void sequencesAreNumberedInOrderAndPlayFromStartToEndThenWrap() {
        SpriteAnimation sprite = new SpriteAnimation(20, 20, sheet);
        assertEquals(0, sprite.addSequence(0, 0, 1, 0));
        int walk = sprite.addSequence(2, 5, 4, 200);
        assertEquals(1, walk);
        sprite.setSequence(walk);
        assertEquals(2, sprite.getCurrentFrame());
        // Frames count along rows of four: frame 2 is column 2 of row 0, and frame 5 is column 1
        // of row 1.
        assertArrayEquals(new int[] { 40, 0 }, sprite.getFramePosition(2));
        assertArrayEquals(new int[] { 20, 20 }, sprite.getFramePosition(5));

        int[] frames = new int[5];
        for (int i = 0; i < frames.length; i++) {
            Emulator.sleep(60);
            sprite.paint(sheet.getGraphics(), 0, 0, 20, 20);
            frames[i] = sprite.getCurrentFrame();
        }
        // Each paint moved one frame on, through 3, 4 and 5 and back to the start frame 2.
        assertArrayEquals(new int[] { 3, 4, 5, 2, 3 }, frames);
        // The one wrap from 5 back to 2 counts as one loop.
        assertEquals(1, sprite.getLoopCount());
    }

    @Test
    public void theFirstSequenceOfANewSpriteStartsAtItsOwnFrameAndPace() {
        SpriteAnimation sprite = new SpriteAnimation(20, 20, sheet);
        // Here the sequence is the sprite's first, with no still sequence added before it.
        int walk = sprite.addSequence(2, 5, 4, 800);
        sprite.setSequence(walk);
        assertEquals(2, sprite.getCurrentFrame());
        sprite.paint(sheet.getGraphics(), 0, 0, 20, 20);
        assertEquals(2, sprite.getCurrentFrame());
    }

    @Test
    public void aLimitedSequenceFreezesAfterItsLoops() {
        SpriteAnimation sprite = new SpriteAnimation(20, 20, sheet);
        sprite.addSequence(0, 0, 1, 0);
        int shot = sprite.addSequence(1, 2, 2, 100);
        sprite.playSequence(shot, 1);
        for (int i = 0; i < 6; i++) {
            Emulator.sleep(60);
            sprite.paint(sheet.getGraphics(), 0, 0, 20, 20);
        }
        // Frame 2 is the sequence's end, where it stays after its one run.
        assertEquals(2, sprite.getCurrentFrame());
    }
}
