import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class that holds an image which it uses to show animations.
 */

public final class SpriteAnimation {

    /** The number of sequences that have been added */
    private int frameCount = 0;

    /** The height of the frames contained in the image in pixels */
    private int frameHeight = 0;
    /** The width of the frames contained in the image in pixels */
    private int frameWidth = 0;

    /** The current frame to draw */
    private int currentFrame = 0;
    /** The time the last frame was drawn */
    private long lastFrameTime = 0;
    /** The amount of time we should delay before advancing to the next frame */
    private long frameDelay = 0;
    /** The current sequence of frames being played */
    private int currentSequence = 0;
    /** The number of columns of images in the sprite image */
    private int columnsPerRow = 0;
	
    /** The number of loops through the current sequence. A loop is a complete sequence */
    private int loopCount = 0;
    /** The maximum number of loops to run before freezing the last frame of the sequence */
    private int maxLoops = 1000;

    /** The sprite image to use */
    Image image = null;

    /** The start frames of all the sequences that have been added */
    private int[] startFrames;
    /** The end frames of all the sequences that have been added */
    private int[] endFrames;

    /** The durations of all the sequences that have been added */
    private int[] durations;

    /** The number of frames in the sequence */
    private int[] frameCounts;

    public SpriteAnimation(int frameW, int frameH, Image myImage) {
        frameHeight = frameH;
        frameWidth  = frameW;
        startFrames = new int[1];
        endFrames = new int[1];
        frameCounts = new int[1];
        durations = new int[1];
        if (myImage != null) {
            image = myImage;
            columnsPerRow = image.getWidth() / frameW;
        }
    }

    /**
     * Paints the current frame of the current sequence, looping through frames as necessary.
     * @param g The graphics canvas
     * @param x The x position to place the frame at
     * @param y The y position to place the frame at
     * @param w The width of the region to draw into
     * @param h The height of the region to draw into
     */
    public final void paint(Graphics g, int x, int y, int w, int h) {
        // Image is null
        if (image == null) return;
        // Draw the current frame
        if ( (frameCounts[currentSequence] <= 1) || (loopCount >= maxLoops) ) {
            loopCount ++;
        } else {
            // If enough time has elapse, increment frames
            if ( (System.currentTimeMillis() - lastFrameTime) > frameDelay) {
                lastFrameTime = System.currentTimeMillis();
                if ( currentFrame < endFrames[currentSequence] ) {
                    currentFrame ++;
                    if (currentFrame == endFrames[currentSequence]) {
                            loopCount ++;
                    }
                } else {
                    currentFrame = startFrames[currentSequence];
                }
            }
        }
        // A frozen sequence stays at its limit; otherwise the count wraps to 1.
        if (loopCount > 999)
            loopCount = (maxLoops < 1000) ? maxLoops : 1;
        int[] framePos = getFramePosition(currentFrame);
        g.setClip(x, y, w, h);
        g.drawImage(image,x - framePos[0],y - framePos[1],20);
    }
    
    /**
     * Just paints the given frame, don't increment or anything
     */
    public final void paintFrame(Graphics g, int x, int y, int w, int h, int frame) {
        if (image != null) {
            int[] framePos = getFramePosition(frame);
            g.setClip(x, y, w, h);
            g.drawImage(image,x - framePos[0],y - framePos[1],20);
        }
    }
	
    /**
     * Returns a two entry array representing the x and y coordinates
     * within an image of the given frame
     */
    public final int[] getFramePosition(int frame) {
        int[] pos = {0,0};
        pos[0] = (frame % columnsPerRow) * frameWidth;
        pos[1] = (frame / columnsPerRow) * frameHeight;
        return pos;
    }

    /**
     * Adds a sequence to the list of sprite sequences that can be played back
     *  - startFrame: The start frame of the sequence (first frame to be shown)
     *  - endFrame: The end frame of the sequence
     *  - loops: The number of frames the duration is divided over
     *  - duration: A number representing the amount of time in milliseconds
     *               it takes to play through the sequence a single time
     *  @return the index of the added sprite sequence
     */
    public final int addSequence(int startFrame, int endFrame, int loops, int duration) {
        int[] temp = new int[frameCount + 1];
        System.arraycopy(startFrames, 0, temp, 0, startFrames.length);
        temp[frameCount] = startFrame;
        startFrames = temp; temp = null;
        temp = new int[frameCount + 1];
        System.arraycopy(endFrames, 0, temp, 0, endFrames.length);
        temp[frameCount] = endFrame;
        endFrames = temp; temp = null;
        temp = new int[frameCount + 1];
        System.arraycopy(frameCounts, 0, temp, 0, frameCounts.length);
        temp[frameCount] = loops;
        frameCounts = temp; temp = null;
        temp = new int[frameCount + 1];
        System.arraycopy(durations, 0, temp, 0, durations.length);
        temp[frameCount] = duration;
        durations = temp; temp = null;
        // A new sprite is already on sequence 0, so setSequence(0) keeps it: start it here.
        if (frameCount == 0) {
            lastFrameTime = System.currentTimeMillis();
            currentFrame = startFrame;
            frameDelay = duration / loops;
        }
        return frameCount ++;
    }

    /**
     * Switches to the given sequence and restarts it
     */
    public final void setSequence(int index) {
        if ( (currentSequence < -1) || (currentSequence >= frameCount) )
            return;
        if (currentSequence != index) {
            lastFrameTime = System.currentTimeMillis();
            currentSequence = index;
            currentFrame    = startFrames[currentSequence];
            frameDelay      = (durations[currentSequence] / frameCounts[currentSequence]);
            loopCount = 0;
            maxLoops = 1000;
        }
    }

    /**
     * Switches to the given sequence and limits the number of loops it plays
     */
    public final void playSequence(int index, int numLoops) {
        setSequence(index);
        maxLoops = numLoops;
    }
    
    /**
     * Return the current sequence index
     */
    public final int getSequence() {
        return currentSequence;
    }
    /**
     * Return the loopCount
     */
    public final int getLoopCount() {
        return loopCount;
    }
    /**
     * Return the current frame
     */
    public final int getCurrentFrame() {
        return currentFrame;
    }
    
    public final int getStartFrame(int index) {
        return startFrames[index];
    }

	public final void loadImage(String path, int frameWidth, int frameHeight) {
		try {
			image = Image.createImage(path);
			columnsPerRow = image.getWidth() / frameWidth;
		} catch (Exception e) {}	
	}
	
	public final void loadImageBytes(byte[] data, int frameWidth, int frameHeight) {
		try {
			image = Image.createImage(data, 0, data.length);
			columnsPerRow = image.getWidth() / frameWidth;
		} catch (Exception e) {}	
	}
}
