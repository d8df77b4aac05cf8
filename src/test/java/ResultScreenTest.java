/*
 * Checks that the result screen keeps the five highest scores for a level, highest first, in a
 * record store, and that its back command resumes the paused game. shown() waits for a new Form to
 * replace the one it last read, then joins the text of its items, so each call must follow a
 * show() that puts up a fresh form.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class ResultScreenTest extends GameTestBase {

    /**
     * Shared across calls so that shown() waits for a different form instead of reading the same
     * table twice.
     */
    private static Object lastShown;

    /** Waits for the table that show() puts on the display and reads it. */
    private static String shown() throws InterruptedException {
        // The identity check matters because each show() builds a new form, so without it the
        // previous table could be read before the new one appears.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof Form
                && Display.getDisplay(midlet).getCurrent() != lastShown, 2000);
        Form form = (Form) Display.getDisplay(midlet).getCurrent();
        lastShown = form;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            // Assumes every item on the form is a StringItem.
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void keepsTheBestFiveBestFirstAcrossOpeningsAndBackReturnsToTheGame() throws Exception {
        waitForMenu();
        // Seven scores for five places: 20 and 70 drop out, and 300 ends fifth behind 5000, 4100,
        // 1200 and 999.
        int[] scores = {300, 4100, 20, 999, 5000, 70, 1200};
        String table = null;
        for (int i = 0; i < scores.length; i++) {
            new ResultScreen(Display.getDisplay(midlet), game.canvas).show(103, scores[i]);
            table = shown();
        }
        String best = "1. 5000\n2. 4100\n3. 1200\n4. 999\n5. 300\n";
        assertEquals(best, table);
        RecordStore store = RecordStore.openRecordStore("Score103", false);
        // Exactly five records confirms that the dropped scores are not stored.
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();

        // The one-argument show() only displays the stored table and adds nothing, and the game
        // stays paused while it is up.
        new ResultScreen(Display.getDisplay(midlet), game.canvas).show(103);
        assertEquals(best, shown());
        waitFor(() -> game.paused, 2000);

        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The back command is taken as the first command on the current screen and fired through
        // the emulator directly, with no key press.
        Command back = ((CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        assertEquals("\u8fd4\u56de", back.getLabel());
        access.commandAction(back, access.getCurrent());
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == game.canvas && !game.paused, 2000);
    }
}
