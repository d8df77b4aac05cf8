import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GMidlet once in MicroEmulator's headless mode (each test class runs in a fresh
 * JVM). Live tests drive the running loop with keys; stepped tests stop the loop and run its
 * passes one at a time.
 */
public abstract class GameTestBase {
    protected static GMidlet midlet;
    protected static GameLoop game;
    private static Image screen;

    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GMidlet"});
        midlet = (GMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameView;
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, giving the loop time to see it. */
    static void press(int keyCode) throws InterruptedException {
        game.canvas.keyPressed(keyCode);
        Thread.sleep(150);
        game.canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    static void waitForMenu() throws InterruptedException {
        waitFor(() -> game.state == 2, 10000);
    }

    /** From the title menu: selects the entry and waits until its level is in play. */
    static void playFromMenu(int entry) throws InterruptedException {
        waitForMenu();
        while (game.menuIndex != entry) {
            press(game.canvas.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
        }
        press(game.canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        waitFor(() -> game.state == 1, 20000);
    }

    /** Stops the game thread, so that tests run the loop's passes themselves. */
    static void stopLoop() throws InterruptedException {
        game.running = false;
        midlet.gameThread.join();
        screen = Image.createImage(GameLoop.screenWidth, GameLoop.screenHeight);
    }

    /** One pass of GameLoop.run: paint, then update. */
    static void step() throws Exception {
        game.canvas.paint(screen.getGraphics());
        call("updateGame");
        GameLoop.frameCount++;
    }

    static void steps(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            step();
        }
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameLoop.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
