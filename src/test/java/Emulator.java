import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet from GameMain in MicroEmulator, headless and once per JVM, with the given
 * JAD, and drives its canvas the way the device does.
 */
final class Emulator {

    static final String JAD = "src/main/jad/steg.jad";

    static GameScreen start(String jad) {
        if (GameMain.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, "GameMain" });
        }
        return GameMain.instance.canvas;
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
