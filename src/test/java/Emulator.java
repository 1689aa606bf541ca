import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet from GameMain in MicroEmulator, headless and once per JVM, with a JAD, and
 * drives it the way the device does: key codes on the canvas, commands on the forms.
 */
final class Emulator {

    static final String JAD = "src/main/jad/steg.jad";

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_5 = 53, KEY_7 = 55;

    /** Starts the MIDlet (the first call in a JVM) and waits for its main menu. */
    static GameScreen start(String jad) {
        if (GameMain.instance == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, "GameMain" });
        }
        return mainMenu();
    }

    /** Starts the MIDlet again, as the device does after it has ended, on the same record store. */
    static GameScreen restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(false);
        return mainMenu();
    }

    /** Waits for the main menu and lets it be drawn. */
    static GameScreen mainMenu() {
        GameScreen canvas = GameMain.instance.canvas;
        waitFor("the main menu", () -> GameScreen.gameState == 2 && !canvas.showingSplash);
        sleep(200);
        return canvas;
    }

    /** Points the game's HTTP requests at a loopback port, as the README's start command does. */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** An account on the stand-in, and on this phone as an earlier session saved it in record 1. */
    static void signedIn(GameServerStub server, String name, String password) throws Exception {
        register(server, name, password);
        GameMain.playerName = name;
        GameMain.password = password;
        GameMain.firstRun = false;
        GameMain.instance.saveRecord(1);
    }

    /** An account on the stand-in made from another phone. */
    static void register(GameServerStub server, String name, String password) throws Exception {
        server.answer(request(name, password, 14));
    }

    /** A request as another phone sends it: name, password, type and further key, value pairs. */
    static Map<String, String> request(String name, String password, int type, String... pairs) {
        Map<String, String> request = new HashMap<String, String>();
        request.put("nam", name);
        request.put("pwd", password);
        request.put("req", String.valueOf(type));
        for (int i = 0; i < pairs.length; i += 2) {
            request.put(pairs[i], pairs[i + 1]);
        }
        return request;
    }

    /** Chooses the stage on stage select and the level on level select with key 5. */
    static GameScreen select(int stage, int level) {
        GameScreen canvas = GameMain.instance.canvas;
        GameScreen.gameState = 7;
        GameScreen.menuSelection = (byte) stage;
        canvas.keyPressed(KEY_5);
        GameScreen.menuSelection = (byte) level;
        canvas.keyPressed(KEY_5);
        return canvas;
    }

    /** Starts a level and waits until its player stands. */
    static GameScreen play(int stage, int level) {
        GameScreen canvas = select(stage, level);
        waitFor("play", () -> GameScreen.gameState == 0 && canvas.player != null && canvas.player.onGround);
        return canvas;
    }

    /** Fills the two fields of the signup or login form and chooses Done. */
    static void submit(String title, String name, String password) {
        waitFor("the form " + title, () -> title.equals(current().getTitle()));
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(password);
        command("Done");
    }

    /** Puts the player on a tile of the level and waits until it stands. */
    static Player2 standAt(GameScreen canvas, int tileX, int tileY) {
        Player2 player = canvas.player;
        player.onGround = false;
        player.spawnAt(tileX, tileY, canvas.mapInfo);
        waitFor("the player to land", () -> player.onGround);
        return player;
    }

    /** Presses and releases a key, then lets a frame be drawn, as a player's key press does. */
    static void press(GameScreen canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        sleep(150);
    }

    static void hold(GameScreen canvas, int key, long ms) {
        canvas.keyPressed(key);
        sleep(ms);
        canvas.keyReleased(key);
    }

    static Displayable current() {
        return Display.getDisplay(GameMain.instance).getCurrent();
    }

    /** Chooses the command with this label on the screen shown, as its soft key does. */
    static void command(String label) {
        Displayable screen = current();
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(screen)) {
                if (((Command) c).getLabel().equals(label)) {
                    ((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("no command " + label + " on " + screen);
    }

    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
