import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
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
    static Image screen;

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

    /** In the title menu: steps right to the entry and fires. */
    static void select(int entry) throws InterruptedException {
        for (int i = 0; i < 7 && game.menuIndex != entry; i++) {
            press(key(Canvas.RIGHT));
        }
        press(key(Canvas.FIRE));
    }

    /** From the title menu: selects the entry and waits until its level is in play. */
    static void playFromMenu(int entry) throws InterruptedException {
        waitForMenu();
        select(entry);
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

    /**
     * Stepped tests: on the first call plays New game and stops the loop, then starts level 1
     * anew with the hero at its start and no shots, keys or overlays left over. A blank screen
     * covers the canvas, or the emulator would paint it, and so move the hero, on its own.
     */
    static void freshLevel() throws Exception {
        if (game.running) {
            playFromMenu(0);
            stopLoop();
        }
        Form cover = new Form("");
        Display.getDisplay(midlet).setCurrent(cover);
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == cover && !game.canvas.isShown(), 2000);
        game.level = 1;
        call("startLevel", 1);
        game.state = 1;
        game.enemyShots.removeAllElements();
        game.heroShots.removeAllElements();
        game.bonus = null;
        game.levelComplete = false;
        game.missionFailed = false;
        game.pauseMenuOpen = false;
        game.phaseTimer = 0;
        Trap.fallTimer = 3;
        Trap.stackStartX = -1;
        InputCanvas.clearKeys();
    }

    /** Puts the hero on the floor of the given map row, at the left edge of the column. */
    static void putHero(int col, int row) {
        game.hero.posX = (short) (col * 16);
        game.hero.posY = (short) (row * 16 + 8);
    }

    static int key(int gameAction) {
        return game.canvas.getKeyCode(gameAction);
    }

    /** A key pressed and let go before the next pass. */
    static void tap(int keyCode) {
        game.canvas.keyPressed(keyCode);
        game.canvas.keyReleased(keyCode);
    }

    /** A key held down over some passes, then let go and no longer reported. */
    static void holding(int keyCode, int passes) throws Exception {
        game.canvas.keyPressed(keyCode);
        steps(passes);
        game.canvas.keyReleased(keyCode);
        InputCanvas.clearKeys();
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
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
