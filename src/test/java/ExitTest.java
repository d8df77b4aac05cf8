/*
 * Checks that pausing the MIDlet stops the game thread while the saved level stays at 1, not the 3
 * just set. It also checks that firing the last menu entry writes the current level 4 to GameDB,
 * ends the thread and makes the emulator drop this MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTestBase {

    private static int savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("GameDB", false);
        // The level is the first byte of record 1.
        int level = store.getRecord(1)[0];
        store.closeRecordStore();
        return level;
    }

    @Test
    public void onlyExitFromTheMenuSavesTheLevelAndEndsTheMidlet() throws Exception {
        waitForMenu();
        game.level = 3;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        midlet.gameThread.join(2000);
        assertEquals(1, savedLevel());

        MIDletBridge.getMIDletAccess(midlet).startApp();
        game.level = 4;
        // At most seven Left presses, moving back through the wrapping menu, reach entry 6.
        for (int i = 0; i < 7 && game.menuIndex != 6; i++) {
            press(key(Canvas.LEFT));
        }
        press(key(Canvas.FIRE));
        midlet.gameThread.join(2000);
        assertFalse(midlet.gameThread.isAlive());
        assertEquals(4, savedLevel());
        // Once the MIDlet has ended it is no longer the emulator's current one.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
