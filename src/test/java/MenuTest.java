/*
 * Presses keys on the canvas while the game thread runs, then polls with waitFor until the loop
 * reaches the expected state. The tests cover menuIndex wrapping, help and about scrolling, the
 * credits screen, the score-table Form that pauses the game, and the pauseApp and startApp cycle.
 * Each press sleeps so that the loop sees both the press and the release.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** The title menu and its screens, through the running loop. */
public class MenuTest extends GameTestBase {

    @Before
    public void atMenu() throws Exception {
        waitForMenu();
    }

    @Test
    public void menuMovesOverSevenEntriesWithWrapAround() throws Exception {
        assertEquals(0, game.menuIndex);
        // Left from entry 0 wraps to 6 and keypad 6 from 6 wraps to 0, so the entries are 0 to 6;
        // keypad 4 moves back one.
        press(key(Canvas.LEFT));
        assertEquals(6, game.menuIndex);
        press(Canvas.KEY_NUM6);
        assertEquals(0, game.menuIndex);
        press(key(Canvas.RIGHT));
        press(key(Canvas.RIGHT));
        assertEquals(2, game.menuIndex);
        press(Canvas.KEY_NUM4);
        assertEquals(1, game.menuIndex);
    }

    private static int scroll(int state) {
        // Entry 2 leads to state 3, whose scroll is helpScroll; entry 4 leads to state 5, which
        // uses aboutScroll.
        return state == 3 ? game.helpScroll : game.aboutScroll;
    }

    /** Down until the last page, where further downs change nothing; up goes back. */
    private static void scrollsAndStopsOnTheLastPage(int state) throws Exception {
        waitFor(() -> game.state == state, 2000);
        int pages = 0;
        // Alternates Down and keypad 8 so that both scroll forward; 40 presses bound a loop that
        // never reaches lastPage.
        while (!game.lastPage) {
            press(pages % 2 == 0 ? key(Canvas.DOWN) : Canvas.KEY_NUM8);
            assertTrue(++pages < 40);
        }
        int last = scroll(state);
        assertTrue(last > 0);
        // On the last page Down keeps the scroll and Up takes it back one. Down then keypad 2
        // leaves it one below last again, so keypad 2 also scrolls up.
        press(key(Canvas.DOWN));
        assertEquals(last, scroll(state));
        press(key(Canvas.UP));
        assertEquals(last - 1, scroll(state));
        press(key(Canvas.DOWN));
        press(Canvas.KEY_NUM2);
        assertEquals(last - 1, scroll(state));
    }

    @Test
    public void helpPagesAndRightSoftGoesBack() throws Exception {
        select(2);
        scrollsAndStopsOnTheLastPage(3);
        // The right soft key returns to the menu in state 2 and resets helpScroll to 0.
        press(InputCanvas.KEY_SOFTKEY2);
        assertEquals(2, game.state);
        assertEquals(0, game.helpScroll);
    }

    @Test
    public void aboutPagesAndFiveGoesBack() throws Exception {
        select(4);
        scrollsAndStopsOnTheLastPage(5);
        press(Canvas.KEY_NUM5);
        assertEquals(2, game.state);
        assertEquals(0, game.aboutScroll);
    }

    @Test
    public void creditsOpenWithLeftSoftAndFireGoesBack() throws Exception {
        // Keypad 6 steps to entry 5; the left soft key opens it as state 6, where Fire returns to
        // the menu.
        for (int i = 0; i < 7 && game.menuIndex != 5; i++) {
            press(Canvas.KEY_NUM6);
        }
        press(InputCanvas.KEY_SOFTKEY1);
        waitFor(() -> game.state == 6, 2000);
        press(key(Canvas.FIRE));
        assertEquals(2, game.state);
    }

    @Test
    public void scoreTableCoversTheGameWhichPausesAndBackResumesIt() throws Exception {
        // Entry 3 shows the score table Form and pauses the game; an unchanged frameCount over 300
        // ms shows that the loop is idle.
        select(3);
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Form && game.paused, 2000);
        int frames = GameLoop.frameCount;
        Thread.sleep(300);
        assertEquals(frames, GameLoop.frameCount);

        // Fires the form's first command through the emulator; the canvas returns, paused clears,
        // frames advance again and the state is still 2.
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.commandAction(((CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0)).getCommand(), access.getCurrent());
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == game.canvas && !game.paused, 2000);
        waitFor(() -> GameLoop.frameCount > frames + 2, 2000);
        assertEquals(2, game.state);
    }

    @Test
    public void pauseAppStopsTheLoopAndStartAppStartsItAgain() throws Exception {
        // pauseApp ends the game thread within 2 s and frameCount stops; after startApp, frames
        // advance again on a live thread.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        midlet.gameThread.join(2000);
        assertFalse(midlet.gameThread.isAlive());
        int frames = GameLoop.frameCount;
        Thread.sleep(300);
        assertEquals(frames, GameLoop.frameCount);

        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> GameLoop.frameCount > frames + 2, 2000);
        assertTrue(midlet.gameThread.isAlive());

        // A pause followed at once by a start must end the old thread and leave a new one alive.
        Thread old = midlet.gameThread;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        old.join(1000);
        assertFalse(old.isAlive());
        assertTrue(midlet.gameThread.isAlive());
    }
}
